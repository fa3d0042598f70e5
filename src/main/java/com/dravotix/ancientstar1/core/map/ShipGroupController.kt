/*
 * Tracks how many ships of one type are selected. The count is clamped between zero and the
 * fleet's current count.
 */
package com.dravotix.ancientstar1.core.map

class ShipGroupController(
    val type: ShipType,
    val fleet: Fleet
) {
    val count get() = fleet.ships[type]!!
    var selected: Int = count
        set(value) {
            field = value.coerceIn(0, count)
        }
}
