/*
 * Wraps one fleet as seen by a given player, for selecting ships and giving orders. The init block
 * creates a ShipGroupController for each ship type, and those selection counts drive send. send
 * splits the fleet into a selected part and a remainder, then routes the selected part. For a
 * fleet in orbit, the result goes into the owner's fleetOrders for that star; a moving fleet is
 * retargeted in place. After a send that takes effect, this controller is invalid, and any ships
 * left behind are reached through the controller it returns.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo

class FleetController(
    val fleet: Fleet,
    val perspective: Player,
    val cheats: Cheats
) {
    companion object {
        /**
         * Keeps at most one order per final destination by merging a new order into any order
         * already headed to the same star. Orders with a null destination count as equal, so the
         * ships that stay put merge into one order. The existing order is removed before the
         * merged fleet is added, so the set never holds both.
         */
        fun addOrder(fleet: Fleet, orders: HashSet<Fleet>) {
            val existing = orders.firstOrNull {
                it.finalDestination == fleet.finalDestination
            }
            if (existing != null) {
                orders.remove(existing)
                orders.add(existing + fleet)
            } else
                orders.add(fleet)
        }
    }

    val ships = LinkedHashMap<ShipType, ShipGroupController>()
    /**
     * Computed once at construction, unlike the getters below, so it does not follow later changes
     * to the fleet.
     */
    val inOrbit = fleet.atStar != null
    /**
     * Throws when the fleet is not orbiting; check inOrbit first.
     */
    val atStar get() = StarController(fleet.atStar!!, perspective, cheats)
    /**
     * Throws when the fleet has no destination; check isMoving first.
     */
    val destination get() = StarController(fleet.finalDestination!!, perspective, cheats)
    val owner get() = PlayerInfo(fleet.owner, perspective)
    val isOwn get() = fleet.owner == perspective
    val isMoving get() = fleet.finalDestination != null
    val waypoints
        get(): ArrayList<Waypoint> {
            // Builds waypoints on first use, but only for a moving fleet.
            if (fleet.finalDestination != null && fleet.waypoints.isEmpty())
                fleet.makeWaypoints()

            // Other players see only the next stop, never the whole route.
            val waypointsToUse = if (isOwn)
                fleet.waypoints
            else if (fleet.waypoints.any())
                listOf(fleet.waypoints.first())
            else
                listOf()

            var previousStar = fleet.startStar
            var previousPosition = fleet.position
            var timeElapsed = 0f

            return ArrayList(waypointsToUse.map {
                // Times are cumulative: leg costs of 1.5 and 2 give waypoint times 1.5 and 3.5.
                timeElapsed += fleet.owner.pathCost(
                    previousStar, previousPosition,
                    it, fleet.ships.keys
                )
                previousPosition = it.position
                previousStar = it

                Waypoint(StarController(it, perspective, cheats), timeElapsed)
            })
        }
    /**
     * Cleared by a send that takes effect; further sends through this controller then throw.
     */
    var valid = true
    init {
        fleet.ships.forEach {
            ships[it.key] = ShipGroupController(it.key, fleet)
        }
    }

    /**
     * A moving fleet is routed from its final destination, so the path measures an extension of
     * its current route. Returns null when no route exists for these ship types.
     */
    fun pathTo(destination: StarController): Path? {
        val from = if (inOrbit) fleet.atStar!! else fleet.finalDestination!!
        val types = fleet.ships.keys
        val findPath = fleet.owner.pathFind(from, destination.star, types)
        return findPath?.let {
            Path(it, perspective, cheats)
        }
    }

    fun send(star: StarController): FleetController? {
        if (!valid) throw IllegalStateException("Fleet controller is no longer valid")
        if (!isOwn) return this

        // With nothing selected, the call does nothing and this controller stays valid.
        if (ships.values.all { it.selected == 0 }) return this
        // A fleet in flight can only be redirected whole; a partial selection is ignored.
        if (!inOrbit && ships.values.any { it.selected != it.count }) return this
        if (pathTo(star) == null) return this

        val selectedFleet = Fleet(
            fleet.owner,
            Fleet.minimizeShips(ships.mapValues { it.value.selected }),
            fleet.atStar, fleet.position, fleet.startStar,
            fleet.nextDestination, fleet.finalDestination
        )

        // The remainder holds count minus selected for each type, so selecting all ships leaves it
        // empty.
        val unselectedFleet = Fleet(
            fleet.owner,
            Fleet.minimizeShips(
                ships.map { it.key to it.value.count - it.value.selected }.toMap()
            ),
            fleet.atStar, fleet.position, fleet.startStar,
            fleet.nextDestination, fleet.finalDestination
        )
        val perspective = star.perspective
        val target = star.star
        // A new route is built only when the target differs from the current final destination.
        val tempOrder = if (target != selectedFleet.finalDestination) {
            val waypoints = if (selectedFleet.atStar != null) {
                val atStar = selectedFleet.atStar!!
                val types = selectedFleet.ships.keys
                perspective.pathFind(atStar, target, types)!!.map { it.first }
            } else {
                val next = selectedFleet.nextDestination!!
                val types = selectedFleet.ships.keys
                val firstStar = listOf(next)
                // pathTo checked the route from the final destination; this one starts at the next
                // destination, so it is checked again here.
                val path = perspective.pathFind(next, target, types)?.map { it.first } ?: return this
                firstStar + path
            }

            // Sending ships to the star they already orbit becomes a stay order with no
            // destination.
            if (target != selectedFleet.atStar) {
                Fleet(
                    selectedFleet.owner,
                    selectedFleet.ships,
                    selectedFleet.atStar,
                    selectedFleet.position,
                    selectedFleet.startStar,
                    waypoints.first(),
                    target
                ).apply {
                    this.waypoints = waypoints
                }

            } else
                Fleet(
                    selectedFleet.owner,
                    selectedFleet.ships,
                    selectedFleet.atStar,
                    selectedFleet.position,
                    selectedFleet.startStar,
                    null, null
                )
        } else
            selectedFleet

        // An order that leaves the final destination unchanged is a no-op. For example, ships
        // orbiting a star with no orders that are sent to that same star.
        if (tempOrder.finalDestination == fleet.finalDestination) return this

        val player = fleet.owner
        if (inOrbit) {
            val orbitStar = fleet.atStar!!
            // The set is taken from the map and changed in place, so the entry only needs
            // inserting when it is new.
            val orders = player.fleetOrders[orbitStar] ?: HashSet()
            // The whole fleet is taken out of the orders and replaced by its selected part and its
            // remainder.
            orders.remove(fleet)

            addOrder(tempOrder, orders)
            if (!unselectedFleet.isEmpty())
                addOrder(unselectedFleet, orders)

            // If the only order left is to stay, the star needs no entry.
            if (orders.isEmpty() || (
                        orders.size == 1 && orders.first().finalDestination == null
                        ))
                player.fleetOrders.remove(orbitStar)
            else if (!player.fleetOrders.contains(orbitStar))
                player.fleetOrders[orbitStar] = orders
        } else {
            // A fleet in flight is not split (see above), so it is retargeted in place.
            fleet.finalDestination = tempOrder.finalDestination
            fleet.waypoints = tempOrder.waypoints
        }
        valid = false

        if (!unselectedFleet.isEmpty())
            // The caller continues with the ships left behind; null means every ship was sent.
            return FleetController(unselectedFleet, this.perspective, cheats)

        return null
    }
}
