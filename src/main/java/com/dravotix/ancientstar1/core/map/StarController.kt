/*
 * Shows a star as one player sees it, hiding size, trait and colony details until that player has
 * scouted it. Vision is fixed when the controller is built: owning the colony or seeing the
 * position counts, and a colony controller exists only if the star is also scouted. Avoid and
 * bombard orders go into the perspective player's sets, and equality depends only on star and
 * perspective.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerType

class StarController (
        val star: Star,
        val perspective: Player,
        val cheats: Cheats
) {
    val colony: ColonyController?
    val inVision: Boolean

    init {
        // Computed once here, so a later change in what the player sees needs a new controller.
        inVision = star.colony?.owner == perspective || perspective.canSee(star.position)
        // the colony is only exposed once the star is scouted and in vision
        colony =
            star.colony?.run { takeIf { isScouted && inVision }?.let { ColonyController(this, perspective, cheats) } }
    }

    val size get() = when {
        isScouted -> star.size
        else -> null
    }

    fun hypotheticalFleet(
        vararg ships: Pair<ShipType, Int>
    ): FleetController {
        // Uses the star's colony owner, so it throws if the star has no colony.
        return FleetController(Fleet.spawn(star.colony!!.owner, ships.toList(), star), perspective, cheats)
    }

    val trait get() = when {
        isScouted -> star.trait
        else -> null
    }

    val espionage get() =
        Espionage(
            star.espionage.getOrPut(perspective) {
                SpyNetwork(star, perspective)
            },
            perspective
        )

    val isScouted: Boolean get() {
        // && binds before ||, so the cheat applies only to a local human perspective.
        return perspective.scoutedStars.contains(star) || perspective.type == PlayerType.LocalHuman && cheats.knowAllStart
    }

    val isOthers
            get() = star.colony != null && isScouted && inVision && star.colony!!.owner != perspective

    val isOwn
            get() = star.colony?.let { colony -> colony.owner == perspective } ?: false

    fun setAvoid(avoid: Boolean) {
        perspective.run { if (avoid) avoidPoints.add(star) else avoidPoints.remove(star) }
    }

    fun setBombardOrder(bombard: Boolean) {
        perspective.run { if (bombard) bombardOrders.add(star.colony!!) else bombardOrders.remove(star.colony) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as StarController
        if (star != other.star) return false
        return perspective == other.perspective
    }

    override fun hashCode(): Int {
        return star.hashCode() * 31 + perspective.hashCode()
    }
}
