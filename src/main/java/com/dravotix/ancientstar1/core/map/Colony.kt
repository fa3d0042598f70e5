/*
 * Models one player's colony on a star and projects its next-turn values. calculateDerivatives
 * runs once per invalidation. It derives industry, growth, research and supply, and fills
 * constructionProgress with any factory construction followed by every queued order. processTurn
 * then commits the projected population, stockpile and troops. It turns completions into factories
 * or fleets, rebuilds the queue from each item's build state and invalidates, so
 * calculateDerivatives must run between turns for processTurn to read current projections.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.events.ShipsBuiltEvent
import com.dravotix.ancientstar1.core.game.DevelopmentPolicy
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.construction.AConstructionProgress
import com.dravotix.ancientstar1.core.game.construction.AQueueableConstruction
import com.dravotix.ancientstar1.core.game.construction.BuildOutcome
import com.dravotix.ancientstar1.core.game.construction.ConstructionOrder
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.game.construction.Cost
import com.dravotix.ancientstar1.core.game.construction.FactoryConstruction
import com.dravotix.ancientstar1.core.game.construction.Investment
import com.dravotix.ancientstar1.core.game.construction.NonrepeatableConstruction
import com.dravotix.ancientstar1.core.game.construction.RepeatableConstruction
import com.dravotix.ancientstar1.core.game.construction.Resources
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.IDerivativeProcessor
import com.dravotix.ancientstar1.core.util.Derivative

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.math.floor
import kotlin.math.pow

class Colony (
    val owner: Player,
    val star: Star,
    public var population: Float
) : IDerivativeProcessor {
    /**
     * Starts true so the first calculateDerivatives call computes. Later calls return early until
     * invalidateDerivatives sets it again, so changes to the fields below need that call before
     * new projections appear.
     */
    private var needsRecalculation: Boolean = true

    var factories = 0f
    var stockpile = 0f
    var troops = 0f
    /**
     * When true, queued orders are paid from resources and factories are sized for the whole next
     * population. When false, the queue gets no completions and factories are sized for a third of
     * it.
     */
    var buildFocus = true
    var developFocus = DevelopmentPolicy.Optimal
    /**
     * Multiplies industry and active research by owner.stimulusFactor and enables
     * supplyExpanseCapacity and supplyReturn.
     */
    var stimulate = true
    /**
     * Rebuilt by processTurn from each item's build state, with neighbouring orders of the same
     * type merged.
     */
    var queue = ArrayList<ConstructionOrder>()

    /**
     * Cleared every processTurn and refilled with only the ships built that turn.
     */
    public val sendToRally = HashMap<ShipType, Int>()
    public var rallyTo: Star? = null
    public var doesRally: Boolean? = null
    public var reinforcePopulation = false
    public var reinforceTroops = false
    public var securityInfluence = 0f

    /**
     * Written twice per recalculation: first the clamped growth, then reduced by the population
     * that queued construction consumed.
     */
    public var nextPopulation by Derivative(0f)

    public var nextTroops by Derivative(0f)

    /**
     * Cleared on every recalculation; the factory construction, if any, comes first, then all
     * queued items in queue order.
     */
    public val constructionProgress by Derivative(ArrayList<AConstructionProgress>())

    public var nextStockpile by Derivative(0f)

    public var industryPotential by Derivative(0f)

    /**
     * Industry actually spent. When the queue stops unfinished, newPoints is zeroed, so this
     * equals industryPotential and the leftovers go to the stockpile.
     */
    public var industryPoints by Derivative(0f)

    public var passiveResearch by Derivative(0f)

    public var activeResearch by Derivative(0f)

    public var supplyReturn by Derivative(0f)

    /**
     * Colony size scaled by 1.1 per two bonus levels. Example: level 2, size 10 gives 11. The !!
     * throws if bonusLevels lacks the ColonySizeBonus key. Also caps troops.
     */
    public val capacity: Float get() {
        return 1.1f.pow(owner.metagame.bonusLevels[MetaBonusType.ColonySizeBonus]!! * 0.5f) * star.size
    }

    /**
     * The same size formula as capacity, times owner.factoryLimitFactor.
     */
    public val factoryLimit: Float get() {
        return owner.factoryLimitFactor * (1.1f.pow(owner.metagame.bonusLevels[MetaBonusType.ColonySizeBonus]!! * 0.5f) * star.size)
    }

    /**
     * Pleasant stars hold 1.5 times as much. Example: level 0, size 10 gives 15.
     */
    public val populationLimit: Float get() {
        return 1.1f.pow(owner.metagame.bonusLevels[MetaBonusType.ColonySizeBonus]!! * 0.5f) * (star.size * (if (star.trait == TraitType.Pleasant) 1.5f else 1f))
    }

    /**
     * Quarter-weighted workable factories and population, times stimulusTech. Example:
     * stimulusTech 1, 8 workable factories, population 4 gives 3.
     */
    public val supplyExpanseCapacity: Float get() {
        if (!stimulate) return 0f
        return owner.stimulusTech * (workableFactories * 0.25f + population * 0.25f)
    }

    /**
     * Factories beyond what the population can staff do not count. Example: factor 2, population 3
     * staffs 6, so 10 factories give 6.
     */
    public val workableFactories: Float get() {
        val staffable = owner.factoryLimitFactor * population
        return if (factories > staffable) staffable else factories
    }

    override fun calculateDerivatives() {
        if (!needsRecalculation) return
        needsRecalculation = false

        //Calculate potential industry
        val stimFactor = if (stimulate) owner.stimulusFactor else 1f
        // Rich stars double output, and each workable factory counts as three population. Example:
        // productionFactor 1, population 4, 6 workable gives 22.
        val baseIndustry = owner.productionFactor * (if (star.trait == TraitType.Rich) 2f else 1f) * (population + 3 * workableFactories)
        industryPotential = baseIndustry * stimFactor

        //Compute construction
        val totalPoints = stockpile + industryPotential
        // Tracks what remains of the stockpile and of the new points as construction spends them.
        var investment = Investment(stockpile, industryPotential)

        //Population and troop growth
        val minimumGrowth = 1.1f.pow(owner.metagame.bonusLevels[MetaBonusType.ColonySizeBonus]!! * 0.5f) * 0.1f
        // Logistic growth with a floor, doubled on Pleasant stars. Example: population 5, limit 10
        // gives 0.5 * 0.5 = 0.25, above the 0.1 floor at level 0.
        val growth = maxOf(minimumGrowth, (1 - population / populationLimit) * (population * 0.1f)) * (if (star.trait == TraitType.Pleasant) 2f else 1f)
        nextPopulation = owner.bonus(InventionType.PopGrowth, 1f) * growth + population
        nextPopulation = if (nextPopulation > populationLimit) populationLimit else nextPopulation

        // Troops grow by a tenth of all factories, staffed or not, and are capped at capacity.
        val troopGrowth = owner.bonus(InventionType.TroopGrowth, 1f) * (factories * 0.1f) + troops
        nextTroops = if (troopGrowth > capacity) capacity else troopGrowth

        constructionProgress.clear()

        // Target factory count. Without buildFocus, the workforce target is raised to a tenth of
        // the factory count totalPoints could afford plus the workers the existing factories
        // already need, then capped at nextPopulation.
        var buildFactories = (if (developFocus == DevelopmentPolicy.Optimal) { //Factories for the expected workforce
            val factoryLimitFactor = owner.factoryLimitFactor
            var workingFactories: Float
            if (buildFocus) {
                workingFactories = nextPopulation
            } else {
                workingFactories = nextPopulation / 3
                //Replacement/expansion
                val replacement = (totalPoints / ConstructionType.FACTORY.cost / owner.bonus(InventionType.FactoryCost, 1f) / 10) + factories / owner.factoryLimitFactor
                if (workingFactories < replacement) workingFactories = replacement
                if (workingFactories > nextPopulation) workingFactories = nextPopulation
            }

            factoryLimitFactor * workingFactories
        } else if (developFocus == DevelopmentPolicy.Full) { //All allowed factories are built
            factoryLimit
        } else { //Don't build any new factories
            0f
        })
        // Applies to the Optimal targets too.
        if (buildFactories > factoryLimit) buildFactories = factoryLimit

        // Stays true only if factory construction finished; queued orders are built only while it
        // holds.
        var completed = true
        if (buildFactories > factories) { //Factory construction
            val ctr = FactoryConstruction(factories, buildFactories - factories, owner.bonus(InventionType.FactoryCost, 1f))
            val limit = ctr.limit
            if (limit > 0f) {
                // All available points are offered to factories before any queued order.
                ctr.investment = totalPoints
                ctr.completions += ctr.projectedCompletions(ctr.investment)
                ctr.buildState = if (ctr.completions >= limit) BuildOutcome.Built else BuildOutcome.Unfinished

                val cost = ctr.cumulativeCostFor(ctr.completions + ctr.builtCount) - ctr.cumulativeCostFor(ctr.builtCount)
                // If the cost exceeds the stockpile, the stockpile is emptied and the rest comes
                // from new points. Example: stockpile 30, potential 50, cost 40 gives
                // Investment(0, 40); with cost 20 it gives Investment(10, 50).
                val overBuild = cost > stockpile

                investment = if (overBuild) {
                    Investment(0f, totalPoints - cost)
                } else {
                    Investment(stockpile - cost, industryPotential)
                }

                constructionProgress.add(ctr)
                completed = ctr.buildState == BuildOutcome.Built
            }
        }
        //Add all queued ships to construction process
        val queuedConstruction: List<AQueueableConstruction> = queue.map { order ->
            val bonus = if (order.type == ConstructionType.COLONY_SHIP) owner.bonus(InventionType.ColonyShipPop, 1f) else 1f
            // Only colony ships get the ColonyShipPop bonus; cyclic types become repeating orders.
            if (order.type.cyclic) RepeatableConstruction(order, bonus) else NonrepeatableConstruction(order, bonus)
        }
        if (buildFocus) {
            //One unit of population and troops is kept out of construction
            var newPop = nextPopulation - 1
            if (newPop < 0) newPop = 0f
            var newTroops = nextTroops - 1
            if (newTroops < 0) newTroops = 0f
            val resources = Resources()
            resources.stockpile = investment.stockpile
            resources.industry = investment.newPoints
            resources.population = newPop
            resources.troops = newTroops
            // Usually 1, or the whole projected value when it is below 1. Example: nextPopulation
            // 0.6 gives newPop 0 and reserves 0.6. It is added back after construction.
            val reservedPopulation = nextPopulation - resources.population
            val reservedTroops = nextTroops - resources.troops

            var eventualConstruction: List<AQueueableConstruction> = queuedConstruction
            // Each pass buys count copies of the whole remaining queue. Only blocked items carry
            // into the next pass. The reduce below needs a non-empty list, which the condition
            // ensures.
            while (completed && eventualConstruction.isNotEmpty()) {
                val queueCost = eventualConstruction.map { it.totalCost }.reduce { i1, i2 -> i1 + i2 }
                // How many copies of the queue's industry cost fit in the points, at least 1.
                // Example: 10 stockpile plus 50 industry over cost 20 gives 3.
                val countTest = floor((resources.stockpile + resources.industry) / queueCost.industry).toInt()
                val count = if (countTest < 1) 1 else countTest

                val finished = mutableSetOf<AQueueableConstruction>()
                for (ctr: AQueueableConstruction in eventualConstruction) {
                    val baseCost = ctr.cost
                    // A non-repeating order builds only what is left of it, however often the
                    // queue fits.
                    val amount = if (ctr is NonrepeatableConstruction) ctr.remainingAmount else ctr.orderedAmount * count
                    var maxAffordable = ctr.buildLimit(resources)
                    if (maxAffordable > amount) maxAffordable = amount
                    // Copies affordable by points alone, so a lower maxAffordable means population
                    // or troops ran short.
                    var maxAllowed = floor((resources.industry + resources.stockpile) / baseCost.industry).toInt()
                    if (maxAllowed > amount) maxAllowed = amount

                    //Pay from the stockpile first, the rest from industry
                    val totalCost = baseCost * maxAffordable
                    var stockCost = totalCost.industry
                    if (stockCost > resources.stockpile) stockCost = resources.stockpile
                    resources.stockpile -= stockCost
                    resources.industry -= totalCost.industry - stockCost
                    resources.population -= totalCost.population
                    resources.troops -= totalCost.troops
                    ctr.completions += maxAffordable
                    ctr.investment += totalCost.industry

                    // Blocked items do not stop the pass; later items still spend what remains.
                    if (maxAffordable < maxAllowed) { //Lacking resources
                        ctr.buildState = BuildOutcome.Blocked
                    } else if (maxAffordable < amount) { //Out of points, the rest goes into this item
                        // All remaining points are recorded on this item. Because completed turns
                        // false, those same points also become nextStockpile below.
                        ctr.investment = resources.stockpile + resources.industry + ctr.investment
                        ctr.buildState = BuildOutcome.Unfinished
                        completed = false
                        break
                    } else {
                        ctr.buildState = BuildOutcome.Built
                        finished.add(ctr)
                    }
                }
                // A pass that finishes nothing (every item blocked) would repeat unchanged.
                if (finished.isEmpty()) break

                // Built items drop out, so the next pass recounts copies over the blocked items
                // only.
                val nextPass = mutableListOf<AQueueableConstruction>()
                for (ctr: AQueueableConstruction in eventualConstruction) {
                    if (!finished.contains(ctr)) {
                        nextPass.add(ctr)
                    }
                }
                eventualConstruction = nextPass
            }
            // Every queued item is listed, including ones the loop never reached.
            constructionProgress.addAll(queuedConstruction)

            investment = Investment(resources.stockpile, resources.industry)
            nextPopulation = reservedPopulation + resources.population
            nextTroops = reservedTroops + resources.troops
        } else constructionProgress.addAll(queuedConstruction)
        // With the queue finished, leftover new points are not carried over; only the stockpile
        // remainder is.
        if (!completed) { //Unspent points go to the stockpile
            nextStockpile = investment.stockpile + investment.newPoints
            investment = Investment(0f, 0f)
        } else {
            nextStockpile = investment.stockpile
        }

        industryPoints = industryPotential - investment.newPoints

        //Compute research
        val poorPoints = if (industryPotential > 0f) (investment.newPoints / industryPotential) else 0f
        val researchFactor = owner.researchFactor
        val computedPassiveResearch = (population * (1f - poorPoints) + (if (star.trait == TraitType.Ancient) 50f else 0f) + (if (star.trait == TraitType.Ruins) 10f else 0f)) * researchFactor
        passiveResearch = computedPassiveResearch

        //Active research and supply
        val staffableFactories = owner.factoryLimitFactor * population
        // Spent industry staffs factories in proportion, and idle ones, capped at a third of the
        // unspent share, do active research at weight 3. Example: factor 2, population 5 staffs
        // 10; with poorPoints 0.2 and 12 factories, 8 are used and min(4, 0.667) remain.
        val usedFactories = minOf(factories, (1f - poorPoints) * staffableFactories)
        val remainingFactories = minOf(factories - usedFactories, staffableFactories * poorPoints / 3f)
        activeResearch = (remainingFactories * 3f + population) * (owner.researchFactor * poorPoints * stimFactor)
        val supplyPotential = (usedFactories + remainingFactories) * 0.25f + population * 0.25f
        // Quarter-weighted workable factories not put to use, times stimulusTech; zero without
        // stimulus.
        supplyReturn = if (stimulate) supplyExpanseCapacity - owner.stimulusTech * supplyPotential else 0f
    }

    /**
     * processTurn calls this; callers changing queue or focus fields must call it too.
     */
    fun invalidateDerivatives() {
        needsRecalculation = true
    }

    /**
     * Expects calculateDerivatives to have run since the last turn. The star parameter shadows the
     * property: new fleets use the parameter, while the ShipsBuiltEvent uses this.star.
     */
    fun processTurn(game: GameData, star: Star) {
        population = nextPopulation
        stockpile = nextStockpile
        troops = nextTroops

        val builtShips = LinkedHashMap<ShipType, Int>()

        //Construction
        for (construct: AConstructionProgress in constructionProgress) {
            val completed = construct.hasCompletions()
            val type = construct.type
            if (completed && construct is FactoryConstruction) {
                // Factory construction adds its completions directly; any other non-queueable
                // progress is ignored.
                factories += construct.completions
            } else if (completed && construct is AQueueableConstruction) { //Ships
                // Only the five ship construction types map to ships; any other queued type
                // throws.
                val shipType = when (type) {
                    ConstructionType.COLONY_SHIP -> ShipType.ColonyShip
                    ConstructionType.TROOP_SHIP -> ShipType.TroopTransport
                    ConstructionType.BATTLESHIP -> ShipType.Battleship
                    ConstructionType.DESTROYER -> ShipType.Destroyer
                    ConstructionType.CRUISER -> ShipType.Cruiser
                    else -> throw Exception("Unsupported ship type $type")
                }

                game.addShips(Fleet(owner, mapOf(Pair(shipType, construct.completions)), star, star.position, star, null, null))
                // Tallies ships per type for sendToRally and the event.
                builtShips[shipType] = (builtShips[shipType] ?: 0) + construct.completions
            }
        }

        //Refresh queue
        var processedResources = false
        var nextPassProcessedResources: MutableList<ConstructionOrder> = mutableListOf()
        var nextPassOrders: MutableList<ConstructionOrder> = mutableListOf()

        for (construct: AQueueableConstruction in constructionProgress.filterIsInstance<AQueueableConstruction>()) {
            val state = construct.buildState
            val type = construct.type
            when (state) {
                BuildOutcome.Built -> {
                    // A non-repeating order that met its amount is dropped; one built short keeps
                    // the rest.
                    if (construct is NonrepeatableConstruction && construct.completions >= construct.orderedAmount) continue
                    // Requeues the unfinished part of the current cycle, or a full cycle when
                    // completions are an exact multiple. Example: ordered 4, done 6 gives 2; done
                    // 8 gives 4.
                    val order = construct.orderedAmount - (construct.completions % construct.orderedAmount)
                    nextPassProcessedResources.add(ConstructionOrder(type, order))
                }
                BuildOutcome.Blocked -> {
                    if (processedResources) {
                        val order = construct.orderedAmount - (construct.completions % construct.orderedAmount)
                        nextPassProcessedResources.add(ConstructionOrder(type, order))
                    } else {
                        val order = construct.orderedAmount - (construct.completions % construct.orderedAmount)
                        nextPassOrders.add(ConstructionOrder(type, order))
                    }
                }
                BuildOutcome.Unfinished -> {
                    // The rest of the cycle stays in front and, for repeating orders, the completed
                    // part is requeued at the back. Example: ordered 5, done 2 gives 3 in front and
                    // 2 behind.
                    val ordersLeft = construct.orderedAmount - construct.completions % construct.orderedAmount
                    nextPassProcessedResources.add(ConstructionOrder(type, ordersLeft))

                    val ordersDone = construct.orderedAmount - ordersLeft
                    if (construct !is NonrepeatableConstruction) nextPassOrders.add(ConstructionOrder(type, ordersDone))
                    processedResources = true
                }
            }
        }

        queue.clear()
        // Front orders then back orders. Zero amounts are skipped, and an order of the same type
        // as the last is merged into it. Example: Destroyer 3 then Destroyer 2 become Destroyer 5.
        for (order in nextPassProcessedResources + nextPassOrders) {
            val amount = order.amount
            val type = order.type
            if (amount <= 0) continue

            val last = queue.lastOrNull()
            if (last != null && last.type == type) {
                queue[queue.lastIndex] = ConstructionOrder(type, last.amount + order.amount)
            } else {
                queue.add(order)
            }
        }

        //Rally
        sendToRally.clear()
        // The event is raised only when at least one ship was built.
        if (builtShips.isNotEmpty()) {
            sendToRally.putAll(builtShips)
            owner.mapEvents.add(ShipsBuiltEvent(this.star, builtShips))
        }

        // Forces the next calculateDerivatives to recompute from the committed values.
        invalidateDerivatives()
    }
}
