/*
 * Presents an infiltrator to a viewing player as a list of waypoints, each with an arrival time.
 * It fills the route if it is empty and shows non-owners only the first stop. Times come from
 * straight-line distance divided by speed.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.players.Player

class InfiltratorController(
    val unit: Infiltrator,
    val perspective: Player,
    val cheats: Cheats
) {
    val inOrbit = unit.atStar != null
    val waypoints get(): ArrayList<Waypoint> {
        val allWaypoints = unit.waypoints
        val player = unit.owner
        if (allWaypoints.isEmpty())
            unit.makeWaypoints()

        val waypointsToUse = if (player == perspective)
            unit.waypoints
        else if (unit.waypoints.any())
            listOf(unit.waypoints.first())
        else
            listOf()

        // The first leg uses the unit's current speed; later legs use speedBoost between
        // consecutive stars.
        var previousSpeed = unit.speed
        var previousPosition = unit.position
        var previousStar: Star? = null
        var timeElapsed = 0f

        return ArrayList(waypointsToUse.map {
            if (previousStar != null) {
                previousSpeed = player.speedBoost(previousStar!!, it, listOf(ShipType.Cruiser))
            }
            val position = it.position
            // Example: a distance of 10 at speed 2 gives 5; a next leg of 6 at speed 3 gives 7.
            timeElapsed += (position - previousPosition).length() / previousSpeed
            previousPosition = position
            previousStar = it

            Waypoint(StarController(it, perspective, cheats), timeElapsed)
        })
    }
}
