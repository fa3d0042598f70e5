package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.game.construction.ConstructionOrder
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo

/**
 * The API for accessing colony information as seen from a particular player's perspective.
 * @property colony The true colony object (not necessarily one that [perspective] can see).
 * @property perspective The player whose view of the colony is exposed.
 * @property cheats A set of cheats enabled.
 */
class ColonyController(
    val colony: Colony,
    val perspective: Player,
    val cheats: Cheats
) {

    /**
     * Computed once when the controller is built, so later ownership or scanner changes are not
     * reflected. Conditions are tried in order and the first match wins; the >= checks below rely
     * on IntelLevel's ordering.
     */
    val intelLevel = when {
        // Ownership is checked first, so an owned colony gets Own even if other conditions also
        // hold.
        colony.owner == perspective -> IntelLevel.Own
        // If one of this player's scanners is centered on the colony's star
        perspective.scanners.any { colony.star.position == it.center } -> IntelLevel.Presence
        // If this player has spies on the enemy colony or cheats are enabled
        getEspionage().network.spies > 0 || cheats.knowAllStart -> IntelLevel.Presence
        // If this player sees the enemy colony
        perspective.canSee(colony.star.position) -> IntelLevel.Vision
        else -> IntelLevel.None
    }

    /**
     * Cancels the most recently-queued item from this colony, if there is one.
     */
    fun cancelLast() {
        // An empty queue or a non-owner makes this a no-op.
        if (colony.queue.size > 0 && intelLevel >= IntelLevel.Own) {
            colony.queue.removeLast()
            // Every queue or focus mutation in this class is followed by invalidateDerivatives().
            colony.invalidateDerivatives()
        }
    }

    /**
     * Enqueues something to be built at the end of the queue.
     * @param type The name of what to build.
     * @param amount The number to enqueue.
     */
    fun enqueue(type: ConstructionType, amount: Int) {
        // Non-positive amounts and non-owners are silently ignored.
        if (amount <= 0 || intelLevel < IntelLevel.Own) return
        var amountToAdd = amount

        // Only the last order merges. If it holds 3 of the same type and 2 more are enqueued, it
        // becomes one order of 5. An earlier order of that type stays separate.
        if (colony.queue.size > 0 && colony.queue.last().type == type) {
            // Add to the end of the existing order
            amountToAdd += colony.queue.last().amount
            colony.queue.removeLast()
        }

        colony.queue.add(
            ConstructionOrder(
                type,
                amountToAdd
            )
        )

        colony.invalidateDerivatives()
    }

    /**
     * This is the rate at which the colony can generate research, if it were to ignore
     * construction and other projects.
     */
    val activeResearch: Float
        get() {
            // Non-owners get 0f rather than null.
            return if (intelLevel >= IntelLevel.Own) {
                colony.activeResearch
            } else 0f
        }

    /**
     * Whether or not the colony is automated to build factories for economic growth.
     */
    var buildFocus: Boolean?
        get() =
            if (intelLevel >= IntelLevel.Own) {
                colony.buildFocus
            } else null
        set(value) {
            // Non-owners are silently ignored. An owner passing null throws at value!!, after
            // invalidateDerivatives() has already run.
            if (intelLevel >= IntelLevel.Own) {
                colony.invalidateDerivatives()
                colony.buildFocus = value!!
            }
        }

    /**
     * Reading this mutates the star: on first access a SpyNetwork for this player is created and
     * stored, so intelLevel's check can add an entry. Each call returns a new Espionage wrapper.
     */
    fun getEspionage(): Espionage {
        val espionage = colony.star.espionage
        val networkMaybe = espionage[perspective]
        val networkObj = if (networkMaybe == null) {
            val newSpyNetwork = SpyNetwork(colony.star, perspective)
            espionage[perspective] = newSpyNetwork
            newSpyNetwork
        } else {
            networkMaybe
        }
        return Espionage(
            networkObj,
            perspective
        )
    }

    /**
     * Factories increase the rate at which industry is generated each turn.
     */
    val factories get() = if (intelLevel >= IntelLevel.Presence) colony.factories else null

    /**
     * Factories will not be built beyond this limit due to limitations in the population.
     */
    val factoryLimit get() = if (intelLevel >= IntelLevel.Presence) colony.factoryLimit else null

    /**
     * Industry accumulates each turn and can be used to work on the construction queue.
     */
    val industryPoints get() = if (intelLevel >= IntelLevel.Own) colony.industryPoints else 0f

    /**
     * The industry potential of this colony.
     */
    val industryPotential get() = if (intelLevel >= IntelLevel.Presence) colony.industryPotential else 0f

    /**
     * Returns the amount of population forecasted for the next turn.
     */
    val nextPopulation get() = if (intelLevel >= IntelLevel.Own) colony.nextPopulation else null

    /**
     * The player who controls the colony.
     */
    val owner get() = if (intelLevel >= IntelLevel.Vision) PlayerInfo(colony.owner, perspective) else null

    /**
     * The research this colony generates passively.
     */
    val passiveResearch get() = if (intelLevel >= IntelLevel.Own) colony.passiveResearch else 0f

    /**
     * The current number of colonists living here.
     */
    val population get() = if (intelLevel >= IntelLevel.Presence) colony.population else null

    /**
     * The maximum population of this colony.
     */
    val populationLimit get() = if (intelLevel >= IntelLevel.Presence) colony.populationLimit else null

    /**
     * All items which are being built. The one being built is the front of the list.
     */
    val queue get() = if (intelLevel >= IntelLevel.Own) colony.constructionProgress else listOf()

    /**
     * Units produced by this colony will automatically be ordered to be sent on a long travel here.
     */
    val rallyTo get() =
        if (intelLevel >= IntelLevel.Own && colony.rallyTo != null) {
            // The rally star is viewed with this controller's perspective and cheats.
            StarController(colony.rallyTo!!, perspective, cheats)
        } else null

    /**
     * Whether units produced by this colony automatically reinforce population.
     */
    val reinforcePopulation get() = if (intelLevel >= IntelLevel.Own) colony.reinforcePopulation else null

    /**
     * Whether units produced by this colony automatically reinforce troops.
     */
    val reinforceTroops get() = if (intelLevel >= IntelLevel.Own) colony.reinforceTroops else null

    /**
     * All colonies have a StarController besides their colonyController.
     * @return the star object that this colony sits on, wrapped in a StarController.
     */
    val star get() = StarController(colony.star, perspective, cheats)

    /**
     * Whether or not the Colony is automated to use additional industry to grow population
     */
    val stimulate get() = if (intelLevel >= IntelLevel.Own) colony.stimulate else null

    /**
     * The change in supply expanse caused by stimulating population growth; zero when not stimulating.
     */
    val supplyExpanse get() =
        if (intelLevel >= IntelLevel.Own && colony.stimulate)
            (-colony.supplyExpanseCapacity) * (colony.owner.stimulusFactor - 1) / colony.owner.stimulusTech
        else 0f

    /**
     * The troops stationed at this colony.
     */
    val troops get() = if (intelLevel >= IntelLevel.Presence) colony.troops else null
}
