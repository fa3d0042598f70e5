package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.core.util.get

/**
 * A group of ships at rest or travelling between stars.
 * @param owner The player who controls the ships.
 * @param ships A map of how many of each type of ship there is.
 * @param atStar If the fleet is currently sitting at a star, it is here, otherwise it is null.
 * @param position The position of the fleet.
 * @param startStar If travelling, this is the star the fleet was at before most recently travelling.
 * @param nextDestination If travelling, this is the star the fleet will arrive at next.
 * @param finalDestination If travelling, this is the destination.
 */
class Fleet(
    val owner: Player,
    val ships: Map<ShipType, Int>,
    val atStar: Star?,
    val position: Vector2,
    val startStar: Star,
    val nextDestination: Star?,
    var finalDestination: Star?
) {

    /**
     * The ordered sequence of stars the fleet will pass through on its way to [finalDestination].
     */
    var waypoints: List<Star> = emptyList()

    /**
     * @return true if the Fleet is empty of all ships, otherwise false.
     */
    fun isEmpty() = ships.values.sum() <= 0

    /**
     * Re-calculates the [waypoints] based on the current info stored in the fleet.
     */
    fun makeWaypoints() {
        // At a star, waypoints are the first elements of the path pairs. If pathFind returns null,
        // the list is empty. finalDestination must be set or this throws.
        waypoints = if (atStar != null) {
            val path = owner.pathFind(atStar, finalDestination!!, ships.keys)
            path?.map { it.first } ?: emptyList()
        } else {
            // In transit, nextDestination must be non-null, and it heads the list. This is what
            // lets moveToNext drop the head.
            val next = nextDestination!!
            val path = owner.pathFind(next, finalDestination!!, ships.keys)

            // The next destination comes first, followed by the path from it to the final destination.
            listOf(next) + (path?.map { it.first }?: emptyList())
        }
    }

    /**
     * Create a copy of this fleet with a new [position] but otherwise identical.
     * The copied fleet will not calculate its own NEW waypoints,
     * but rather will use the existing [waypoints].
     * @return A fleet at a new position.
     */
    fun move(vector: Vector2) =
            Fleet(owner, ships, null, vector, startStar, nextDestination, finalDestination).apply {
                // The moved fleet shares this fleet's waypoints list and has no atStar.
                waypoints = this@Fleet.waypoints
            }

    /**
     * Create a Fleet which has just arrived at [nextDestination],
     * with its path to final destination updated appropriately.
     * @return A copy of this fleet which advances along its move.
     */
    fun moveToNext(): Fleet {
        // On reaching the final destination, the fleet parks there with both destinations cleared.
        // If both are null, finalDestination!! throws.
        return if (nextDestination == finalDestination) {
            Fleet(
                owner,
                ships,
                finalDestination,
                finalDestination!!.position,
                finalDestination!!,
                null,
                null
            )
        } else {
            // Drops the star just reached. With waypoints [B, C, D] and next B, the fleet arrives
            // at B with next C and waypoints [C, D].
            val list = waypoints.drop(1)
            // If nothing remains, the fleet stops at nextDestination with its destinations
            // cleared.
            list.firstOrNull()?.let {
                Fleet(
                    owner,
                    ships,
                    nextDestination,
                    nextDestination!!.position,
                    nextDestination!!,
                    it,
                    finalDestination
                ).apply {
                    waypoints = list
                }
            } ?: Fleet(
                owner,
                ships,
                nextDestination,
                nextDestination!!.position,
                nextDestination!!,
                null,
                null
            )
        }
    }

    /**
     * Merges two fleets so that [ships] includes a merged map, containing the total
     * number of each ship type by adding the maps. All other members are taken from this fleet.
     * @param other The other fleet to merge with this one.
     * @return The combined fleet.
     */
    operator fun plus(other: Fleet): Fleet {
        // Each require throws IllegalArgumentException on mismatch.
        require(other.owner == owner) { "Can't merge fleets of different owners" }
        require(other.position == position) { "Can't merge fleets at different locations" }

        // Set plus keeps this fleet's types first, then the other's new ones. The LinkedHashMap
        // keeps that order.
        val types = ships.keys + other.ships.keys

        val map = LinkedHashMap<ShipType, Int>()

        types.forEach {
            // {A:2} + {A:1, B:3} gives {A:3, B:3}.
            map[it] = ships.get(it, 0) + other.ships.get(it, 0)
        }

        // The other fleet's atStar and destinations are discarded. The merged map goes through
        // minimizeShips.
        return Fleet(
            owner,
            minimizeShips(map),
            atStar,
            position,
            startStar,
            nextDestination,
            finalDestination
        )
    }

    /**
     * Creates a new fleet which is based on this one, but has [amount] fewer ships of [type].
     * The purpose is to separate some number of the ships from this fleet.
     * @param type The type of unit to remove.
     * @param amount The number to remove
     * @return A new instance of a fleet mirroring this one.
     */
    fun remove(type: ShipType, amount: Int): Fleet {
        val map = LinkedHashMap<ShipType, Int>()
        ships.forEach {
            // A type not in this fleet is ignored, since only existing keys are visited. {A:5,
            // B:2}.remove(A, 3) gives {A:2, B:2} before minimizeShips.
            map[it.key] = if (it.key == type) it.value - amount else it.value
        }
        // Only the remaining fleet is returned. The separated ships are not represented in it.
        return Fleet(
            owner,
            minimizeShips(map),
            atStar,
            position,
            startStar,
            nextDestination,
            finalDestination
        )
    }

    companion object {
        /**
         * Zero and negative counts are dropped. For example, {Cruiser=2, Battleship=0} becomes
         * {Cruiser=2}. The same map is returned when nothing needs dropping.
         */
        fun minimizeShips(ships: Map<ShipType, Int>): Map<ShipType, Int> =
            if (ships.values.any { it <= 0 }) ships.filter { it.value > 0 }
            else ships

        fun spawn(owner: Player, packs: List<Pair<ShipType, Int>>, atStar: Star): Fleet {
            // With duplicate ship types in `packs`, toMap keeps the last pair; counts are not
            // summed.
            val ships = minimizeShips(packs.toMap())
            return Fleet(owner, ships, atStar, atStar.position, atStar, null, null)
        }
    }
}
