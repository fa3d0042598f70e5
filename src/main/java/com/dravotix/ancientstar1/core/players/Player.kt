/*
 * Holds one empire's state (treasury, research progress, inventions, pending orders) and the
 * figures derived from it each turn. calculateDerivatives recomputes research, taxes, expenses,
 * net income, supply return and scanner circles from the colonies on game.starMap. preprocessTurn
 * copies those results into temp fields and clears the turn logs, and processTurn then applies
 * them to money and the selected tech. Stat multipliers raise a base to tech or meta bonus levels.
 * pathFind runs an A* search that updateInfiltration uses to issue infiltrator orders.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.ancientstar1.core.events.ADiplomacyEvent
import com.dravotix.ancientstar1.core.events.AStarEvent
import com.dravotix.ancientstar1.core.events.IPlayerEvent
import com.dravotix.ancientstar1.core.events.InventionEvent
import com.dravotix.ancientstar1.core.events.ResearchEvent
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.Invention
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.shipSpeed
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.Infiltrator
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.metaprogression.MetaGame
import com.dravotix.ancientstar1.core.util.Circle
import com.dravotix.ancientstar1.core.util.IDerivativeProcessor
import com.dravotix.ancientstar1.core.util.Derivative
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.core.util.get
import com.dravotix.ancientstar1.core.util.same
import com.dravotix.ancientstar1.players.PlayerViewData
import kotlin.math.pow

class Player(
    val name: String,
    val color: PlayerColor,
    val type: PlayerType,
    var modifiers: PlayerModifiers
) : IDerivativeProcessor {
    /**
     * Builds a grey Neutral player with default modifiers; calculateDerivatives gives Neutral
     * players a scanner that covers the whole map.
     */
    constructor(name: String) : this(name, PlayerColor.Grey, PlayerType.Neutral, PlayerModifiers())

    /**
     * Raises base to the player's meta level for this bonus, e.g. 1.1 at level 2 gives 1.21. A type
     * missing from bonusLevels throws.
     */
    fun bonus(base: Float, type: MetaBonusType): Float = base.pow(metagame.bonusLevels[type]!!)

    /**
     * Raises base to the tech's level, e.g. 1.2 at level 3 gives 1.728; a tech with no entry in
     * techs throws.
     */
    fun bonus(base: Float, technology: Technology): Float = base.pow(techs[technology]!!.level)

    /**
     * Must be assigned before calculateDerivatives, pathFind or updateInfiltration runs;
     * processTurn takes its game as a parameter instead.
     */
    lateinit var game: GameData
    var lastAliveTurn: Int = 0

    var money = 0f
    /**
     * Snapshots taken in preprocessTurn and spent in processTurn, so changes to the derived values
     * between those two calls do not affect the turn.
     */
    var tempIncome = 0f
    var tempResearchPoints = 0f

    val scoutedStars = HashSet<Star>()
    val techs = HashMap<Technology, ResearchProgress>()
    val inventions = HashSet<Invention>()

    //Logs of what's happened during this turn
    val mapEvents = ArrayList<AStarEvent>()
    val diplomacyEvents = ArrayList<ADiplomacyEvent>()
    val contacts = HashSet<Player>()

    //List of the agreements proposed this turn
    val relationProposals = HashMap<Player, RelationType>()

    /**
     * Replaced on every processTurn, and is empty when research did not complete.
     */
    var researchEvents = ArrayList<IPlayerEvent>()

    var aiData: AiData = AiData()

    var customData: PlayerViewData? = null

    var selectedTech = Technology.Chemistry

    val fleetOrders = HashMap<Star, HashSet<Fleet>>()
    /**
     * Pending infiltrator orders per target star, filled and trimmed by updateInfiltration.
     */
    val infiltrationOrders = HashMap<Star, ArrayList<Infiltrator>>()
    /**
     * Active infiltrators marked for recall; updateInfiltration unmarks these before it creates
     * new orders.
     */
    val infiltrationCancellation = HashSet<Infiltrator>()
    val colonizeMarks = HashSet<Star>()
    val bombardOrders = HashSet<Colony>()
    val invadeOrders = HashSet<Colony>()
    val rallyPoints = HashSet<Star>()
    /**
     * pathFind never routes through these stars unless one is the destination.
     */
    val avoidPoints = HashSet<Star>()
    /**
     * Merged into relationProposals at the end of processTurn; putAll overwrites any proposal
     * already held for the same player.
     */
    val nextRelationProposals = HashMap<Player, RelationType>()
    var defaultRally = true

    /**
     * Written by calculateDerivatives; the remaining derived values below follow the same pattern.
     */
    var researchPoints by Derivative(0f)

    var netIncome by Derivative(0f)

    var taxes by Derivative(0f)

    var expenses by Derivative(0f)

    var stimulusFactor by Derivative(0f)

    var supplyReturn by Derivative(0f)

    var scanners: Iterable<Circle> by Derivative<Iterable<Circle>>(ArrayList())

    /**
     * The stat getters dereference Chemistry, Mathematics, Physics and Sociology with !!, so these
     * entries must exist; selectedTech is still Chemistry at this point.
     */
    init {
        techs[selectedTech] = ResearchProgress()
        techs[Technology.Mathematics] = ResearchProgress()
        techs[Technology.Physics] = ResearchProgress()
        techs[Technology.Sociology] = ResearchProgress()
    }

    override fun calculateDerivatives() {
        val colonies = game.starMap.filter { it.colony?.owner == this }.map { it.colony!! }

        val researchPoints = colonies.fold(0f) { sum, colony -> sum + (colony.passiveResearch + colony.activeResearch) }

        val expenses = colonies.fold(0f) { sum, colony -> sum + colony.supplyExpanseCapacity }

        // Each colony pays 0.1 per population plus workable factory, times 2.5 on a Gems star,
        // e.g. population 10 and 4 factories give 1.4, or 3.5 on Gems.
        val taxes = colonies.fold(0f) { sum, colony -> sum + 0.1f * (colony.population + colony.workableFactories) * when(colony.star.trait) { TraitType.Gems -> 2.5f else -> 1f } }

        //When the treasury can't cover all expenses, only the affordable part is spent
        val netIncome =
            if (money + taxes - expenses >= 0f) {
                // Fully covered: with Mathematics level 2, stimulusTech is 1.4, so stimulusFactor
                // is 2.4.
                this.expenses = expenses
                stimulusFactor = stimulusTech + 1f
                taxes - expenses
            } else {
                // Shortfall: spending is capped at money plus taxes, and stimulus scales with the
                // covered fraction, e.g. money 2, taxes 3, expenses 10, stimulusTech 1.4 give 5 *
                // 1.4 / 10 + 1 = 1.7; a positive treasury is drained to zero.
                this.expenses = money + taxes
                stimulusFactor = (money + taxes) * stimulusTech / expenses + 1f
                if (money > 0) -money else 0f
            }

        val supplyReturn = colonies.fold(0f) { sum, colony -> sum + colony.supplyReturn }

        this.researchPoints = researchPoints
        this.taxes = taxes
        this.netIncome = netIncome
        this.supplyReturn = supplyReturn

        // Allied colonies see within 1.35 of their star, and allied fleets within 0.75 of their
        // position.
        var scanners = game.starMap.filter { s -> s.colony.let { it != null && game.areAllied(this, it.owner) } }.map { s -> Circle(s.position, 1.35f) }
        // The circle of radius Float.MAX_VALUE at the origin contains every point, so canSee is
        // always true for these players.
        if ((type == PlayerType.LocalHuman && game.cheats.seeAllStart) || type == PlayerType.Neutral)
            scanners += Circle(Vector2(0f, 0f), Float.MAX_VALUE)
        scanners += game.fleets.filter { game.areAllied(this, it.owner) }.map { Circle(it.position, 0.75f) }
        this.scanners = scanners
    }

    /**
     * A point must lie strictly inside a circle; the test uses the circles from the last
     * calculateDerivatives call.
     */
    fun canSee(point: Vector2): Boolean {
        return scanners.any {(point - it.center).length() < it.radius}
    }

    //Quick multipliers for various stats
    val productionFactor get() = bonus(bonus(1.01f, MetaBonusType.IndustryBonus) * 1.2f, Technology.Chemistry) * modifiers.production
    val researchFactor get() = bonus(1.2f, Technology.Sociology) * bonus(1.1f, MetaBonusType.ResearchBonus) * modifiers.research
    /**
     * A tech level of 0 gives 1 whatever the meta level, e.g. Mathematics level 2 with no defense
     * bonus gives 1.2^2 = 1.44.
     */
    val shipHull get() = bonus(bonus(1.01f, MetaBonusType.DefenseBonus) * 1.2f, Technology.Mathematics)
    val shipWeapons get() = bonus(bonus(1.01f, MetaBonusType.AttackBonus) * 1.2f, Technology.Physics)
    /**
     * Grows 0.1 per Chemistry level and reaches the cap of 2 at level 5.
     */
    val shipRange: Float get() {
        val value = 1.5f + 0.1f * techs[Technology.Chemistry]!!.level
        return if (value > 2f) 2f else value
    }
    val colonyHull get() = shipHull * bonus(1.2f, Technology.Chemistry) * bonus(1.1f, MetaBonusType.BombardDefenseBonus)
    /**
     * e.g. Physics 1 and FriendlySpeedBonus 2 give 1.2 * 1.2 = 1.44.
     */
    val shipSpeedBoost get() = (1f + 0.2f * techs[Technology.Physics]!!.level) * (1f + 0.1f * metagame.bonusLevels[MetaBonusType.FriendlySpeedBonus]!!)
    val stimulusTech get() = 1f + 0.2f * techs[Technology.Mathematics]!!.level
    val factoryLimitFactor get() = bonus(1.1f, MetaBonusType.FactoriesBonus)

    /**
     * Travel time: the straight distance divided by the leg's speed factor times the ship speed
     * for the departure star's type.
     */
    fun pathCost(fromStar: Star, fromPosition: Vector2, toStar: Star, ships: Iterable<ShipType>): Float =
        (toStar.position - fromPosition).length() / (shipSpeedFactor(fromStar, toStar) * shipSpeed(fromStar.type, ships))

    // A* search over the stars in range, avoiding marked stars unless they are the destination
    fun pathFind(fromStar: Star, toStar: Star, ships: Collection<ShipType>): List<Pair<Star, Float>>? {
        val prev = HashMap<Star, Star>()
        val visited = HashSet<Star>()
        val todo = HashMap<Star, Float>()
        // The heuristic is the straight distance over the speed factor alone, without the
        // shipSpeed term that pathCost includes.
        todo[fromStar] = (toStar.position - fromStar.position).length() / shipSpeedFactor(fromStar, toStar)
        val cost = HashMap<Star, Float>()
        cost[fromStar] = 0f
        val stars = game.starMap.filter { !avoidPoints.contains(it) || it == toStar }
        while (todo.isNotEmpty()) {
            // Expands the lowest priority; ties are resolved by the HashMap's iteration order.
            val current = todo.minBy { it.value }.key
            todo.remove(current)
            if (current == toStar) break
            visited += current
            // Neighbours lie within shipRange, widened by 1.1^FriendlySpeedBonus when same() holds
            // for this player and both stars' owners.
            for (star in stars.filter { (it.position - current.position).length() <= shipRange * (if (same(this, it.colony?.owner, current.colony?.owner)) 1f * bonus(1.1f, MetaBonusType.FriendlySpeedBonus) else 1f) }) {
                if (star in visited) continue
                val calculatedCost = cost[current]!! + pathCost(current, current.position, star, ships)
                // Relaxes a neighbour when it is unseen or reached more cheaply, and re-queues it
                // with its cost plus the heuristic.
                if (star !in cost || calculatedCost < cost[star]!!) {
                    prev[star] = current
                    cost[star] = calculatedCost
                    todo[star] = calculatedCost + (toStar.position - star.position).length() / shipSpeedFactor(star, toStar)
                }
            }
        }
        // Walks prev back from the goal; the start star is left out, and each returned star
        // carries its cumulative cost.
        val path = ArrayList<Star>()
        path.add(toStar)
        var current = toStar
        while (current != fromStar) {
            // Without a predecessor the goal was never reached, so no route exists.
            current = prev[current] ?: return null
            if (current != fromStar) path.add(current)
        }
        return path.reversed().map { Pair(it, cost[it]!!) }
    }

    fun preprocessTurn() {
        tempResearchPoints = researchPoints
        tempIncome = supplyReturn + netIncome
        mapEvents.clear()
        diplomacyEvents.clear()
        // Per-turn reset of the metagame's resetLevels, done alongside the event logs.
        metagame.resetLevels.clear()
    }

    fun processTurn(game: GameData) {
        // Snapshotted before investing so that inventions unlocked by this turn's research can be
        // found by difference.
        val oldInventions = this.effectiveInventions.toSet()

        money += tempIncome

        // When invest returns true, the turn reports a ResearchEvent plus one InventionEvent for
        // each newly effective invention.
        researchEvents = if (techs[selectedTech]!!.invest(tempResearchPoints)) {
            val newInventions = this.effectiveInventions.filter { it !in oldInventions }
            ArrayList(listOf<IPlayerEvent>(ResearchEvent(selectedTech)) + newInventions.map { InventionEvent(it) })
        } else {
            ArrayList()
        }

        this.relationProposals.putAll(this.nextRelationProposals)

        // The game mode's hook runs last, after money, research and proposals are updated.
        game.mode.onPlayerProcessingEnd(game, this)
    }

    /**
     * Base factor 0.4, multiplied between stars that same() ties to this player, e.g. a boost of
     * 1.44 gives 0.576.
     */
    fun shipSpeedFactor(fromStar: Star, toStar: Star): Float = 0.4f * when {
        same(this, fromStar.colony?.owner, toStar.colony?.owner) -> shipSpeedBoost
        else -> 1f
    }

    fun speedBoost(fromStar: Star, toStar: Star, ships: List<ShipType>): Float =
        shipSpeedFactor(fromStar, toStar) * shipSpeed(fromStar.type, ships)

    fun updateInfiltration(network: SpyNetwork) {
        val location = network.location

        val infiltrators = infiltrationOrders.get(location, ArrayList())

        val myInfiltrators =
                game.infiltrators.filter { it.finalDestination == location && it !in infiltrationCancellation }

        //Add more infiltrators if needed, reusing cancelled ones first
        for (i in infiltrators.size + myInfiltrators.size until network.targetNetworks) {
            val uncancelledInfiltrator =
                    game.infiltrators.filter { it.finalDestination == location && it in infiltrationCancellation }
            if (uncancelledInfiltrator.isNotEmpty())
                infiltrationCancellation.remove(uncancelledInfiltrator.first())
            else {
                val myColonies = game.starMap.filter { it.colony?.owner == this }
                // Bases are picked round-robin over owned colonies; with none, no order is added.
                if (myColonies.isEmpty()) break
                // i starts at the existing count, so new orders continue the rotation through the
                // colonies.
                val base = myColonies[i % myColonies.size]
                val shipTypes = listOf(ShipType.Cruiser)
                val path = pathFind(base, location, shipTypes)
                if (path != null) {
                    // The infiltrator leaves from its base toward the first hop, at the speed for
                    // that leg.
                    infiltrationOrders.getOrPut(location) { ArrayList() }.add(Infiltrator(this, base, base.position, speedBoost(base, path.first().first, shipTypes), path.first().first, network.location))
                }
            }
        }

        //Drop pending orders or cancel active infiltrators if there are too many
        for (i in network.targetNetworks until infiltrators.size + myInfiltrators.size) {
            if (infiltrators.isNotEmpty()) {
                infiltrators.removeAt(0)
            } else {
                val infiltrator =
                        game.infiltrators.first { it.finalDestination == location && it !in infiltrationCancellation }
                infiltrationCancellation.add(infiltrator)
            }
        }
    }

    val lockedInventions get() = inventions.filter { !it.unlocked(techs) }
    /**
     * Keeps only the highest-level unlocked invention in each group.
     */
    val effectiveInventions get() = inventions.filter { it.unlocked(techs) }.groupBy { it.group }.map { it.value.maxBy { it.level } }

    /**
     * Returns the bonus of the highest-level unlocked invention in the group, or default when none
     * is unlocked.
     */
    fun bonus(group: InventionType, default: Float): Float =
        inventions.filter { it.group == group && it.unlocked(techs) }.maxByOrNull { it.level }?.bonus ?: default

    /**
     * The bonus functions read bonusLevels with !!, so every MetaBonusType they use needs an entry
     * here.
     */
    var metagame: MetaGame = MetaGame()
}
