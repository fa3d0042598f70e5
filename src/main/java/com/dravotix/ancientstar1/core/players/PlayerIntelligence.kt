/*
 * Summarizes a player's strength for an observer: colony population and starship count, both
 * computed once at construction, plus alliances and wars.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.map.ShipType

class PlayerIntelligence(val player: Player, val game: GameData, val perspective: Player) {

    val population = game.starMap.map { star ->
        if (star.colony?.owner == player) star.colony!!.population else 0f
    }.sum()

    // Battleships count as two starships
    val starships = game.fleets.filter { it.owner == player }.map {
        // Example: 3 battleships and 4 other ships give 3*2 + 4 = 10.
        it.ships.map { entry ->
            entry.value * (if (entry.key == ShipType.Battleship) 2 else 1)
        }.sum()
    }.sum()

    val alliances: List<PlayerInfo> get() {
        // Only the player's contacts are checked, and the list is rebuilt on every access.
        return player.contacts.filter { game.areAllied(player, it) }.map { PlayerInfo(it, perspective) }
    }

    val wars: List<PlayerInfo> get() {
        return player.contacts.filter { game.atWar(player, it) }.map { PlayerInfo(it, perspective) }
    }
}
