/*
 * Turns a pathfinding result of stars with arrival times into StarControllers with whole-turn
 * timings.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.players.Player
import kotlin.math.ceil

class Path(path: List<Pair<Star, Float>>, player: Player, cheats: Cheats) {
    val waypoints = ArrayList(path.map {
        StarController(it.first, player, cheats)
    })
    val time: Float
    val turns: Int
    val timedWaypoints: ArrayList<Pair<StarController, Int>>
    init {
        // The path must not be empty, or maxOf throws NoSuchElementException.
        time = path.maxOf { it.second }
        // Rounds up: times 0.4 and 1.7 give turns 2 and timed turns 1 and 2.
        turns = ceil(time).toInt()
        timedWaypoints = ArrayList(path.map {
            StarController(it.first, player, cheats) to ceil(it.second).toInt()
        })
    }
}
