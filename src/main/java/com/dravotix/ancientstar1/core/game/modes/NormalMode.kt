/*
 * The normal game mode sets up the starting map, decides when the game ends and keeps a score for
 * each player. build gives each main player a homeworld colony, one cruiser and inventions, then
 * adds guardians. Each turn adds research to the scores map. NormalModeController reads this map
 * for scores and ranking, and NormalMode_Packer saves and restores it.
 */
package com.dravotix.ancientstar1.core.game.modes

import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.addGuardians
import com.dravotix.ancientstar1.core.game.dealInventions
import com.dravotix.ancientstar1.core.gamecreation.GameMap
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.util.get

class NormalMode : IGameMode {
    /**
     * Running score for each player. A player with no entry counts as 0 in the ranking and in the
     * controller.
     */
    val scores = mutableMapOf<Player, Float>()

    override fun build(data: GameData, map: GameMap) {
        data.mainPlayers.forEachIndexed{ index, player ->
            val star = data.starMap.first { it.position == map.homeworlds[index] }
            // A Pleasant star passes 1.5 times its size as the third Colony argument; for example,
            // size 10 gives 15. Factories start at the colony's factory limit.
            star.colony = Colony(player, star, star.size * if(star.trait == TraitType.Pleasant) 1.5f else 1f).apply { factories = factoryLimit }
            data.addShips(Fleet(player, mapOf(ShipType.Cruiser to 1), star, star.position, star, null, null))

            dealInventions(player, data.random)
        }
        addGuardians(data, map)
    }

    override fun hook(data: GameData) {
    }

    override fun onNewTurn(game: GameController) {
    }

    override fun controller(data: GameData, player: Player?) = NormalModeController(this, data, player)

    override fun getModePlayers() = emptyList<Player>()

    override fun ended(data: GameData): Boolean {
        val remainingPlayers = data.starMap.mapNotNull { it.colony?.owner }.distinct()
        // The game ends at once when no remaining colony owner is a local human, whatever other
        // players remain.
        if (remainingPlayers.none { it.type == PlayerType.LocalHuman }) return true
        // The game also ends when some remaining player is allied with all the others
        if (remainingPlayers.size > 1 && remainingPlayers.any { p -> remainingPlayers.all { data.areAllied(p, it) } }) return true
        // One surviving owner also ends the game.
        if (remainingPlayers.size == 1) return true

        // Otherwise only the quickEndNormal cheat ends the game, and only from turn 1 onward.
        return data.cheats.quickEndNormal && data.turn >= 1
    }

    override fun onPlayerProcessingEnd(game: GameData, player: Player) {
        dealInventions(player, game.random)
    }

    override fun onTurnProcessingBegin(game: GameData) {
        game.mainPlayers.forEach {
            // Adds research points divided by the research modifier to the previous score, which
            // starts at 0. For example, 30 points with modifier 1.5 add 20.
            scores[it] = it.researchPoints / it.modifiers.research + scores.get(it, 0f)
        }
    }

    // Players that still own colonies rank ahead of eliminated ones, each group by descending score
    fun playerRanking(data: GameData) = run {
        val remainingPlayers = data.starMap.mapNotNull { it.colony?.owner }.distinct()
        val ranking = data.mainPlayers.sortedByDescending { scores.get(it, 0f) }
        ranking.filter { it in remainingPlayers } + ranking.filter { it !in remainingPlayers }
    }
}
