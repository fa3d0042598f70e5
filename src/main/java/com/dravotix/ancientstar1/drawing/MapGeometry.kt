/*
 * Places fleets and shapes on the map. visualPosition moves a travelling fleet that is within
 * 0.108 map units of its star or first waypoint out through moveAway, so it is drawn apart from
 * that star; rectAround gives square bounds and size weighs fleets.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.RectF
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.util.Vector2

fun moveAway(position: Vector2, destination: Vector2, controller: StarController): Vector2 {
    val fleetToDestination = (destination - position).unit()
    val fleetToStar = controller.star.position - position
    // When the star lies behind the heading (dot product at most zero), the fleet steps forward by
    // 0.108 minus its star distance, otherwise back; a distance of 0.03 gives a 0.078 step.
    return position + fleetToDestination * (0.108f - fleetToStar.length()) * (if (fleetToDestination.x * fleetToStar.x + fleetToDestination.y * fleetToStar.y <= 0) 1.0f else -1.0f)
}

fun rectAround(center: Vector2, radius: Float): RectF {
    return RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius)
}

@JvmName("rectAroundOf") fun Vector2.rectAround(radius: Float) = rectAround(this, radius)

fun visualPosition(fleet: FleetController): Vector2 {
    var position = fleet.fleet.position
    // Fleets that are not moving, or have no waypoints, keep their true position.
    if (!fleet.isMoving || !fleet.waypoints.any()) return position

    if (fleet.inOrbit && (fleet.fleet.position - fleet.atStar.star.position).length() < 0.108f) {
        position = moveAway(position, fleet.waypoints.first().star.star.position, fleet.atStar)
    }
    else if ((position - fleet.waypoints.first().star.star.position).length() < 0.108f) {
        position = moveAway(position, fleet.waypoints.first().star.star.position, fleet.waypoints.first().star)
    }

    return position
}

// Battleships count double.
fun size(fleet: FleetController): Int {
    // Three battleships and two other ships give 8.
    return fleet.ships.map { it.value.count * if (it.key == ShipType.Battleship) 2 else 1 }
        .sum()
}
