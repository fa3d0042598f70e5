/*
 * Models a single unit that travels from star to star, with routes found as if it were a Cruiser.
 * makeWaypoints fills the route. move and moveToNext return new instances rather than changing
 * this one. moveToNext applies the owner's speedBoost for the next leg and sets speed to 0 at a
 * stop.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.Vector2

class Infiltrator(
    val owner: Player,
    val atStar: Star?,
    val position: Vector2,
    val speed: Float,
    val nextDestination: Star?,
    val finalDestination: Star
) {
    var waypoints = listOf<Star>()
        private set

    fun makeWaypoints() {
        val types = listOf(ShipType.Cruiser)
        // In flight, the route starts with nextDestination, followed by the path found from it.
        waypoints =
            if (atStar != null)
                owner.pathFind(atStar, finalDestination, types)!!.map { it.first }
            else {
                val firstStar = listOf(nextDestination!!)

                val path = owner.pathFind(nextDestination, finalDestination, types)!!
                    .map { it.first }

                firstStar + path
            }
    }

    /**
     * A mid-flight step: atStar is null and the route is carried over.
     */
    fun move(position: Vector2): Infiltrator {
        return Infiltrator(
            owner, null, position, speed,
            nextDestination, finalDestination
        ).apply { waypoints = this@Infiltrator.waypoints }
    }

    fun moveToNext(): Infiltrator {
        // Reaching the final star ends the trip, with zero speed and no next destination.
        if (nextDestination == finalDestination)
            return Infiltrator(
                owner, finalDestination, finalDestination.position,
                0f, null, finalDestination
            )

        // Drops the star just reached, so the first remaining entry is the next leg's target.
        val waypoints = waypoints.drop(1)
        val next = waypoints.firstOrNull()

        // If no waypoint follows, the unit stops at nextDestination with zero speed.
        return if (next != null)
            Infiltrator(
                owner, nextDestination!!, nextDestination.position,
                owner.speedBoost(nextDestination, next, listOf(ShipType.Cruiser)),
                next, finalDestination
            ).apply { this.waypoints = waypoints }
        else
            Infiltrator(
                owner, nextDestination!!, nextDestination.position,
                0f, null, finalDestination
            )
    }
}
