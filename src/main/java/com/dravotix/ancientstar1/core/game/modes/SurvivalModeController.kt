/*
 * Provides survival-mode end-of-game data. The description parameter is 15% of the star count
 * rounded down, and the leaderboard ranks main players by total colony population. Both are
 * computed from the game state each time they are read.
 */
package com.dravotix.ancientstar1.core.game.modes

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo

import kotlin.math.floor

class SurvivalModeController(val game: GameData, val perspective: Player?) : IGameModeController {
    override val modeDescriptionId = "survival_mode_end_description"
    /**
     * For example, 47 stars give floor(7.05), which is 7.
     */
    override val modeDescriptionParams get() = arrayOf(floor(game.starMap.size * 0.15f).toInt().toString())
    override val messages = emptyList<Pair<String, Int>>()
    override val tasks = emptyList<TaskInfo>()

    fun population(player: Player) =
        game.starMap.filter { it.colony?.owner == player }.fold(0f) { sum, star -> sum + star.colony!!.population }
    val leaderboard get() = game.mainPlayers.map { it to population(it) }
        .sortedByDescending { it -> it.second }
        .map { PlayerInfo(it.first, perspective ?: it.first) }
}
