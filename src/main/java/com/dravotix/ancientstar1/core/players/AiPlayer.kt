/*
 * Runs one turn of a computer-controlled player: diplomacy, scouting, ship construction,
 * colonization and military movement. takeTurn is the entry point; it updates per-contact war and
 * alliance opinions, proposes relation changes, sends scouts and marks stars to avoid. It then
 * calls buildShips, doColonization and moveMilitaryShips in that order, and finally picks
 * research. All decisions are read from and written back through the PlayerController: queues,
 * ship selections, fleet sends, star orders and the persistent AiData kept in the game's ais map.
 * Strength estimates (strength, localStrength, militaryShips) are shared helpers used by both
 * diplomacy and fleet planning.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.construction.AQueueableConstruction
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.game.construction.NonrepeatableConstruction
import com.dravotix.ancientstar1.core.map.ColonyController
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.ShipGroupController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.Star_Packer
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log
import kotlin.math.min
import kotlin.math.max

/**
 * Holds no mutable state of its own; everything it remembers between turns lives in the player's
 * aiData.
 */
object AiPlayer {

    /**
     * Marks colonizable stars, sends idle colony ships to the nearest unclaimed marked stars, then
     * queues new colony ships on the cheapest colonies. It must run after buildShips, because
     * buildShips cancels the queueable entries of focused colonies, and colony-ship orders queued
     * here would be lost.
     */
    @JvmStatic
    fun doColonization(player: PlayerController) {
        // A star qualifies when it has been scouted and belongs to nobody; marks are added to a
        // set, so repeated calls do not duplicate them.
        player.stars().filter { it.isScouted && !it.isOwn && !it.isOthers }.forEach { star -> star.perspective.colonizeMarks.add(star.star) }

        val colonyShips = player.fleets().filter {
            it.isOwn && it.ships.containsKey(ShipType.ColonyShip)
        }
        // colonize-marked stars that no colony ship is already heading to
        val targets = player.stars()
            .filter {
                it.perspective.colonizeMarks.contains(it.star) && !colonyShips.filter { it.isMoving }.map { it.destination }.contains(it)
            }
            .toMutableSet()
        // Stars where a stationary fleet of a war enemy sits are treated as blocked for colony
        // ship routes.
        val enemyFleets = player.fleets().filter { !it.isMoving && player.effectiveRelationsWith(it.owner) == RelationType.War }
        val enemyBases = enemyFleets.map { it.atStar }

        // Each idle colony fleet peels off one colony ship per target. The loop continues with the
        // fleet send returns, and stops when no colony ship is left, no target remains, no safe
        // path exists or send returns null.
        colonyShips.filter { !it.isMoving }.forEach { ship ->
            var current: FleetController = ship
            while (current.ships.containsKey(ShipType.ColonyShip) && targets.isNotEmpty()) {
                // Unreachable targets give null paths and are dropped; so are paths that pass any
                // enemy base.
                val paths = targets.map { current.pathTo(it) }.filterNotNull().filter { !it.waypoints.any { it in enemyBases } }
                val closest = paths.minByOrNull { it.turns } ?: break
                val dest = closest.waypoints.last()
                // Removing the destination keeps two ships from being sent to the same star in
                // this call.
                targets.remove(dest)
                // Clears every group's selection first so only a single colony ship goes out with
                // the send.
                current.ships.values.forEach { it.selected = 0 }
                current.ships[ShipType.ColonyShip]!!.selected = 1
                current = current.send(dest) ?: break
            }
        }

        // Assumes every own star has a colony with known population and limits; the double-bang
        // operators throw otherwise.
        val ownColonies = player.stars().filter { it.isOwn }.map { it.colony!! }
        // Fill ratio of the empire: population plus three times workable factories, over the same
        // measure at the limits. Factories count only when intel on the colony is at least Own.
        val populationFrac = ownColonies.map { (if (it.intelLevel >= IntelLevel.Own) it.colony.workableFactories else 0f) * 3f + it.population!! }.sum() /
                ownColonies.map { it.factoryLimit!! * 3 + it.populationLimit!! }.sum()
        // Easy players order new colony ships only when none exist or are queued and the empire is
        // at least 80% filled.
        if (player.player.aiData.difficulty == AiDifficulty.Easy) {
            if (colonyShips.isNotEmpty()) return
            if (ownColonies.any { queuedColonyShips(it) > 0 }) return
            if (populationFrac < 0.8f) return
        }

        val totalCapacity = targets.size
        // Wanted colony ships scale with the military fleet: with 30 military ships that is 15 at
        // peace but only 1 at war (1.5 truncated).
        val desiredShips = player.fleets().filter { it.isOwn }.map { militaryShips(it) }.flatten().sumOf { it.count }.let { (it * (if (isAtWar(player)) 0.05f else 0.5f)).toInt() }
        val count = minOf(totalCapacity, desiredShips)
        // Already queued colony ships count toward the goal; if the result is zero or negative,
        // repeat below runs no iterations.
        val shipsToOrder = ownColonies.sumOf { queuedColonyShips(it) }.let { count - it }

        // Weight estimates how long a colony needs to build one more colony ship on top of those
        // already queued. Cost times (queued + 1) divided by industry potential; the lowest weight
        // wins.
        val preferredColonies = ownColonies.associateWith { ConstructionType.COLONY_SHIP.cost * (queuedColonyShips(it) + 1) / it.industryPotential }.toMutableMap()
        // Greedy choice: each order goes to the currently lightest colony. With cost 100 and
        // potentials 10 and 20, the weights start at 10 and 5. The second colony gets the first
        // ship and rises to 10, so the next ship goes to the first one on map order.
        repeat(shipsToOrder) {
            val chosen = preferredColonies.minByOrNull { it.value }!!
            val weight = chosen.value
            chosen.key.enqueue(ConstructionType.COLONY_SHIP, 1)
            // each queued colony ship makes the colony less preferred
            preferredColonies[chosen.key] = ConstructionType.COLONY_SHIP.cost / chosen.key.industryPotential + weight
        }
    }

    /**
     * True when relations with any known contact are effectively at war.
     */
    @JvmStatic
    fun isAtWar(player: PlayerController): Boolean {
        return player.contacts.any { player.effectiveRelationsWith(it) == RelationType.War }
    }

    /**
     * Distributes defending fleets by expected threat, sends troop transports and surplus warships
     * against war enemies, and sets invade and bombard orders on enemy colonies.
     */
    @JvmStatic
    fun moveMilitaryShips(player: PlayerController) {
        val ownStars = player.stars().filter { it.isOwn }
        val otherStars = player.stars().filter { it.isOthers }
        // Every foreign star is treated as if it launched a one-destroyer, one-cruiser,
        // one-battleship fleet, so potential threats count even where no real fleet is seen.
        val dummyAttackForces = otherStars.map { it.hypotheticalFleet(Pair(ShipType.Destroyer, 1), Pair(ShipType.Cruiser, 1), Pair(ShipType.Battleship, 1)) }
        val allFleets = player.fleets() + dummyAttackForces
        // For each foreign or hypothetical fleet, keeps only its fastest route to an own star;
        // attackers with no such route are filtered out.
        val attackPaths = allFleets
            .filter { !it.isOwn }
            .map { attacker -> Pair(attacker, ownStars.map { attacker.pathTo(it) }.filterNotNull().filter {
                // the path may only lead through colonies of the attacker's allies
                it.waypoints.all { s -> s.isOwn || s.colony.let { colony -> colony == null || player.effectiveRelations(colony.owner!!, attacker.owner) == RelationType.Alliance } }
            }.minByOrNull { it.turns }) }
            .filter { it.second != null }
        val attackers = attackPaths.map { it.first.owner }.distinct()
        // weigh attackers by danger level
        val attackWeights = attackers.associateWith {
            when (it.player.type) {
                PlayerType.LocalAI -> player.intelligenceAbout(it).starships.toFloat()
                else -> (player.intelligenceAbout(it).population * (if (player.effectiveRelationsWith(it) == RelationType.War) 2f else if (player.effectiveRelationsWith(it) == RelationType.Alliance) 0.5f else if (attackPaths.any { a -> a.first.owner == it }) 0.5f else 1f))
            }
        }
        // Clamping the total to at least 1 keeps the divisions below finite when all weights are
        // zero.
        val totalWeight = attackWeights.values.sum().let { max(1f, it) }
        // threat per own star: attacker strength divided by the turns until its arrival, at least one
        val desired = attackPaths
            .map { (attacker, path) ->
                val (target, arrival) = path!!.timedWaypoints.first { it.first.isOwn }
                // Example: an attacker weighted 10 of a total 20 with 6 ships arriving in 3 turns
                // adds 10 × 6 / 20 / 3 = 1 threat to its first own star.
                Pair(target, attacker.ships.values.map { attackWeights[attacker.owner]!! * it.count / totalWeight / (if (arrival < 1) 1 else arrival) }.sum())
            }
            .groupBy { it.first }
            .map { Pair(it.key, it.value.map { it.second }.sum()) }
        val totalDesired = desired.map { it.second }.sum()
        // Ships already committed to attacking hostile stars are not counted as defenders.
        val totalMilitaryShips = player.fleets().filter { it.isOwn && !isAttackFleet(it, player) }.sumOf { militaryShips(it).sumOf { it.count } }
        // A fleet counts as stationed at its destination while moving, or at its current star
        // otherwise, as long as that star is own.
        val stationedFleets = player.fleets()
            .filter { it.isOwn && (if (it.isMoving) it.destination else it.atStar).isOwn }
            .map { Pair(it, if (it.isMoving) it.destination else it.atStar) }
        // Each star's share of the defenders, proportional to its threat, minus the ships already
        // there or on the way; a positive value is a shortfall.
        val militaryFleetsAssignments = desired
            .associate { assignment -> Pair(assignment.first, assignment.second * totalMilitaryShips / totalDesired - stationedFleets.filter { it.second == assignment.first }.sumOf { militaryShips(it.first).sumOf { it.count } }.toFloat()) }
        // Only fleets whose own star has no shortfall may be pulled away, so a threatened star
        // does not lose its defenders.
        val availableMilitary = player.fleets().filter { it.isOwn && it.inOrbit && !isAttackFleet(it, player) && militaryShips(it).isNotEmpty() && (militaryFleetsAssignments[it.atStar] ?: 0f) <= 0f }.toMutableSet()

        // Largest shortfalls are filled first, each with the closest reachable available fleets.
        militaryFleetsAssignments.entries
            .sortedByDescending { it.value }
            .forEach { assignment ->
                val star = assignment.key
                var remaining = ceil(assignment.value).toInt()
                while (remaining > 0 && availableMilitary.isNotEmpty()) {
                    val closest = availableMilitary.filter { it.pathTo(star) != null }.minByOrNull { it.pathTo(star)!!.turns } ?: break
                    availableMilitary.remove(closest)
                    // A fleet already sitting at the target is just taken out of the pool; no
                    // ships are sent.
                    if (!closest.isMoving && closest.atStar == star) {
                        continue
                    }
                    closest.ships.forEach { (_, g) -> g.selected = 0 }
                    // Selects military groups in map order until the shortfall is covered, leaving
                    // colony ships and transports behind.
                    militaryShips(closest).forEach { g ->
                        g.selected = minOf(remaining, g.count)
                        remaining -= g.selected
                    }
                    // The fleet that send returns rejoins the pool if it still holds military
                    // ships, so one large fleet can cover several stars.
                    closest.send(star)?.let {
                        if (militaryShips(it).isNotEmpty()) {
                            availableMilitary.add(it)
                        }
                    }
                }
            }

        // Troop transports are split only among attackers we are at war with, in proportion to
        // their threat weight.
        val warWeights = attackWeights.entries.filter { player.effectiveRelationsWith(it.key) == RelationType.War }
        var warWeight = warWeights.map { it.value }.sum()
        val dummyTransports = player.stars().filter { it.isOwn }.map { it.hypotheticalFleet(Pair(ShipType.TroopTransport, 1)) }
        val availableTransports = player.fleets().filter { it.isOwn && it.ships.containsKey(ShipType.TroopTransport) && !isAttackFleet(it, player) }.toMutableSet()
        var totalTroops = availableTransports.sumOf { it.ships[ShipType.TroopTransport]!!.count }
        // Ascending weight order with ceil rounding: 10 troops and weights 1 and 3 give the first
        // enemy ceil(10 × 1 / 4) = 3. The second then gets ceil(7 × 3 / 3) = 7.
        warWeights.sortedBy { it.value }.forEach { enemy ->
            var desiredTroops = ceil(totalTroops * enemy.value / warWeight).toInt()
            totalTroops -= desiredTroops
            warWeight -= enemy.value
            // The target is the enemy colony closest to any own star, measured with one
            // hypothetical transport per own star. Unreachable stars rank last, and an enemy with
            // no known colony is skipped.
            val target = player.stars().filter { it.isOthers && it.colony!!.owner == enemy.key }.let { if (it.size > 1) it.minByOrNull { s -> dummyTransports.filter { d -> d.pathTo(s) != null }.minOfOrNull { d -> d.pathTo(s)!!.turns } ?: Int.MAX_VALUE } else it.firstOrNull() } ?: return@forEach
            while (desiredTroops > 0 && availableTransports.isNotEmpty()) {
                val closest = availableTransports
                    .filter { it.pathTo(target) != null }
                    .minByOrNull { it.pathTo(target)!!.turns } ?: break
                val ships = closest.ships
                availableTransports.remove(closest)
                val transports = ships[ShipType.TroopTransport]!!
                // Transports already at the target count fully toward the need and are not moved.
                if (!closest.isMoving && closest.atStar == target) {
                    desiredTroops -= transports.count
                    continue
                }
                ships.forEach { (_, g) -> g.selected = 0 }
                // Only transports are selected, capped at the remaining need.
                transports.selected = minOf(desiredTroops, transports.count)
                desiredTroops -= transports.selected
                closest.send(target)?.let {
                    if (it.ships.containsKey(ShipType.TroopTransport)) {
                        availableTransports.add(it)
                    }
                }
            }
        }

        // Any orbiting non-attack fleet may strike, including those just sent above if they are
        // still in orbit.
        val leftoverMilitary = player.fleets().filter { it.isOwn && it.inOrbit && !isAttackFleet(it, player) }
        // Moving war-enemy fleets, grouped by the first own star on their route.
        val incomingMilitary = player.fleets()
            .filter {
                it.isMoving
                && warWeights.any { w -> w.key == it.owner }
                && it.waypoints.any { it.star.isOwn }
            }
            .groupBy { it.waypoints.first { it.star.isOwn }.star }
        leftoverMilitary.forEach { fleet ->
            val strength = militaryShips(fleet).sumOf { it.count }
            val incoming = incomingMilitary[fleet.atStar]?.flatMap { it.ships.values }?.sumOf { it.count } ?: 0
            var surplus = strength - incoming
            // keep a small garrison against the incoming fleets, send the rest to attack
            if (surplus <= 2) return@forEach
            fleet.ships.forEach { (_, g) -> g.selected = 0 }
            militaryShips(fleet).forEach { g ->
                g.selected = minOf(surplus, g.count)
                surplus -= g.selected
            }
            // The strike goes to the nearest reachable colony of a war enemy; nothing is sent when
            // none is reachable.
            val interest = player.stars().filter { it.isOthers && warWeights.any { w -> w.key == it.colony!!.owner } }
                .filter { s -> fleet.pathTo(s) != null }
                .minByOrNull { s -> fleet.pathTo(s)!!.turns }
            fleet.send(interest ?: return@forEach)
        }

        // Invade and bombard orders on enemy colonies follow isHostile, and are cleared when it is
        // false.
        player.stars().filter { it.isOthers && warWeights.any { w -> w.key == it.colony!!.owner } }.forEach { otherStar ->
            val hostile = isHostile(otherStar, player)
            if (hostile) otherStar.perspective.invadeOrders.add(otherStar.star.colony!!) else otherStar.perspective.invadeOrders.remove(otherStar.star.colony)
            otherStar.setBombardOrder(hostile)
        }
    }

    /**
     * Gives build focus to colonies within a share of total industry and rebuilds their queues
     * around troop ships and a fixed warship pattern.
     */
    @JvmStatic
    fun buildShips(player: PlayerController) {
        val colonies = player.stars().filter { it.isOwn }.map { it.colony!! }
        // Boolean keys sort false before true. Colonies without nonrepeatable entries come first;
        // among ties, those already holding a small cruiser, then battleship, destroyer,
        // colony-ship and troop-ship order come earlier.
        val buildPriority = colonies.sortedWith(compareBy<ColonyController>
        { it.queue.any { it is NonrepeatableConstruction } }
            .thenBy {
                it.queue.none { it.type == ConstructionType.CRUISER
                        && ((it as AQueueableConstruction).orderedAmount <= 50) }
            }
            .thenBy {
                it.queue.none { it.type == ConstructionType.BATTLESHIP
                        && ((it as AQueueableConstruction).orderedAmount <= 200) }
            }
            .thenBy {
                it.queue.none { it.type == ConstructionType.DESTROYER
                        && ((it as AQueueableConstruction).orderedAmount <= 50) }
            }
            .thenBy {
                it.queue.none { it.type == ConstructionType.COLONY_SHIP
                        && ((it as AQueueableConstruction).orderedAmount <= 1) }
            }
            .thenBy {
                it.queue.none { it.type == ConstructionType.TROOP_SHIP
                        && ((it as AQueueableConstruction).orderedAmount <= 50) }
            }
        )
        val industry = colonies.map { it.industryPotential }.sum()
        var budget = industry * (if (player.player.aiData.difficulty == AiDifficulty.Easy) 0.25f else 0.5f)
        // colonies get build focus until the budget is used up; colonies with nonrepeatable constructions always do
        val sorted = buildPriority.map {
            // The check comes before the subtraction, so the colony that drives the budget
            // negative still gets focus. Budget 10 with potentials 6, 6, 6 gives focus to the
            // first two (10 → 4 → -2) and not the third.
            if (!(budget >= 0f || it.queue.any { it is NonrepeatableConstruction })) { it.buildFocus = false; return@map null }
            budget -= it.industryPotential
            it.buildFocus = true
            it
        }.filterNotNull()

        val ships = player.fleets().filter { it.isOwn }
        // At war: a tenth of all military ships, floored, minus transports already built and troop
        // ships already queued; at peace none are wanted.
        val desiredTroopShips = if (!isAtWar(player)) 0 else
            floor(0.1f * ships.sumOf { militaryShips(it).sumOf { it.count } }).toInt() - ships.sumOf { it.ships[ShipType.TroopTransport]?.count ?: 0 } - colonies.sumOf { it.queue.filter { it.type == ConstructionType.TROOP_SHIP }.sumOf { (it as AQueueableConstruction).orderedAmount } }

        sorted.forEach { colony ->
            val queue = colony.queue
            val nonrepeatables = queue.filterIsInstance<NonrepeatableConstruction>()
            // Each focused colony gets an equal share, rounded up, of what is still missing; the
            // troop ships it already ordered are queued again below.
            val amount = ceil(desiredTroopShips / sorted.size.toFloat()).toInt()
            // Cancels from the end while any queueable entry remains, so nonrepeatable entries may
            // go too; they were captured in nonrepeatables beforehand and are re-queued right after.
            while (colony.queue.isNotEmpty() && colony.queue.any { it is AQueueableConstruction }) {
                colony.cancelLast()
            }
            // Restores the saved nonrepeatable entries first, so they stay ahead of the repeating
            // ship orders.
            nonrepeatables.forEach { colony.enqueue(it.type, it.orderedAmount) }
            colony.enqueue(ConstructionType.TROOP_SHIP, amount)
            // The repeating warship pattern per focused colony is cruiser, destroyer, battleship,
            // cruiser, destroyer.
            colony.enqueue(ConstructionType.CRUISER, 1)
            colony.enqueue(ConstructionType.DESTROYER, 1)
            colony.enqueue(ConstructionType.BATTLESHIP, 1)
            colony.enqueue(ConstructionType.CRUISER, 1)
            colony.enqueue(ConstructionType.DESTROYER, 1)
        }
    }

    /**
     * Order in which a ship type is picked to be sent out as a single scout.
     */
    @JvmField
    val scoutShipPriority = arrayOf(
        ShipType.Cruiser,
        ShipType.Destroyer,
        ShipType.Battleship,
    )

    /**
     * A fleet is on the attack when it sits at a hostile star, or when any star on its route is
     * hostile.
     */
    @JvmStatic
    fun isAttackFleet(fleet: FleetController, player: PlayerController): Boolean {
        return if (fleet.isMoving) fleet.waypoints.any { isHostile(it.star, player) } else isHostile(fleet.atStar, player)
    }

    /**
     * Only a foreign star whose colony owner is effectively at war with the player counts; own and
     * unowned stars never do.
     */
    @JvmStatic
    fun isHostile(star: StarController, player: PlayerController): Boolean {
        return star.isOthers && player.effectiveRelationsWith(star.colony!!.owner!!) == RelationType.War
    }

    // rough estimate of an enemy's strength at a star
    @JvmStatic
    fun localStrength(player: PlayerController, star: StarController, enemy: PlayerInfo): Float {
        val fleets = player.fleets().filter { it.owner == enemy }
        val ships = fleets.map { fleet ->
            fleet.ships.map { it.value.count * when (it.key) {
                ShipType.Cruiser -> 40f
                ShipType.Battleship -> 80f
                ShipType.Destroyer -> 40f
                ShipType.ColonyShip, ShipType.TroopTransport -> 0f
            } }.sum() / (fleet.pathTo(star)?.let { it.turns + 1 } ?: Int.MAX_VALUE)
        }.sum()
        // An enemy-owned colony adds population (or star size, or 10 when both are unknown) times
        // 12 times the player's production factor.
        val planet = if (star.colony?.owner == enemy) {
            (star.colony!!.population ?: (star.size?.toFloat() ?: 10f)) * 4f * 3f * player.player.productionFactor
        } else 0f
        return ships + planet
    }

    /**
     * Returns every group except colony ships and troop transports, in a new list the caller may
     * change.
     */
    @JvmStatic
    fun militaryShips(fleet: FleetController): ArrayList<ShipGroupController> {
        return fleet.ships.filter { it.key != ShipType.ColonyShip && it.key != ShipType.TroopTransport }.values.let { ArrayList(it) }
    }

    /**
     * Sums the ordered amounts of every colony-ship entry in the queue, or 0 if there are none.
     */
    @JvmStatic
    fun queuedColonyShips(colony: ColonyController): Int {
        return colony.queue.sumOf { if (it.type == ConstructionType.COLONY_SHIP) (it as AQueueableConstruction).orderedAmount else 0 }
    }

    /**
     * Rebuilds intelligence on every main player from this player's view, then scores the one
     * asked for as starships × 40 plus population × 12 × production factor. The info must belong
     * to a main player, or the lookup throws.
     */
    @JvmStatic
    fun strength(info: PlayerInfo, player: PlayerController): Float {
        val mainPlayer = player.player
        val gameController = player.gameController
        val playerInfos = gameController.data.mainPlayers.associate { PlayerInfo(it, mainPlayer) to PlayerIntelligence(it, gameController.data, mainPlayer) }
        val intel = playerInfos[info]!!
        return intel.starships * 40f + (intel.population * 4f * 3f * mainPlayer.productionFactor)
    }

    /** Plays the turn of the AI player [info] in [game]. */
    fun takeTurn(game: GameController, info: PlayerInfo) {
        // Ensures an AiData entry exists before the controller reads player.aiData.
        game.ais.getOrPut(info.player) { AiData() }
        val controller = game.makePlayerController(info)
        val currentGame = controller.gameController
        val player = controller.player
        // nothing to do until the player owns a star
        if (controller.stars().none { it.isOwn }) return

        val mode = controller.mode
        val self = controller.self
        val contacts = controller.contacts
        // Outside normal mode, diplomacy is skipped and every contact is offered an alliance each
        // turn.
        if (mode !is NormalModeController) {
            for (contact in contacts) {
                controller.propose(contact, RelationType.Alliance)
            }
        } else {
            val aiData = player.aiData
            val ownStars = controller.stars().filter { it.isOwn }
            // Stars where a fleet of a player we are at war with is in orbit.
            val besieged = controller.fleets()
                .filter { it.inOrbit && controller.atWarWith(it.owner) }
                .map { it.atStar }
                .toSet()
            // a free star can be reached from an own star without passing hostile ones
            val canExpand = ownStars.isNotEmpty() && controller.stars().any { star ->
                !star.isOwn && ((!star.isScouted || star.inVision && star.colony == null) && !besieged.contains(star)) &&
                    ownStars.map { it.hypotheticalFleet(Pair(ShipType.Cruiser, 1)) }.any { fleet ->
                        val path = fleet.pathTo(star)
                        path != null && path.waypoints.none { AiPlayer.isHostile(it, controller) }
                    }
            }
            val strength = AiPlayer.strength(self, controller)
            val strengths = contacts.associateWith { AiPlayer.strength(it, controller) }
            val enemies = contacts.filter { controller.atWarWith(it) }
            // Each enemy plus every contact allied with it; distinct below counts each only once
            // in enemyStrength.
            val enemySides = enemies.flatMap { enemy ->
                contacts.filter { controller.effectiveRelations(it, enemy) == RelationType.Alliance } + enemy
            }
            var enemyStrength = 0.0f
            for (enemy in enemySides.distinct()) {
                enemyStrength += strengths[enemy]!!
            }
            controller.log(
                "expand? $canExpand, $strength " + strengths.entries.joinToString(
                    transform = { "${it.key.name}=${it.value}" }
                )
            )
            for (contact in contacts) {
                val opinions = aiData.opinions
                val relationCountdown = aiData.relationCountdown
                if (!opinions.containsKey(contact)) {
                    opinions[contact] = AiContactOpinion()
                }
                val opinion = opinions[contact]!!
                val theirStrength = strengths[contact]!!
                // Opinions are updated at most once per turn; turnUpdated is set to turn + 1 after
                // the update.
                if (opinion.turnUpdated < currentGame.data.turn + 1) {
                    // each move is (target weight, rate towards it)
                    val warMoves = buildList<Pair<Float, Float>> {
                        // Easy players need twice the enemy's local strength, others 1.5 times,
                        // before weighing an attack on one of their stars.
                        val factor = if (aiData.difficulty == AiDifficulty.Easy) 2.0f else 1.5f
                        if (controller.effectiveRelationsWith(contact) == RelationType.Peace) {
                            val theirStars = controller.stars().filter { it.colony?.owner == contact }
                            for (star in theirStars) {
                                if (AiPlayer.localStrength(controller, star, contact) * factor <= AiPlayer.localStrength(controller, star, self)) {
                                    val size = star.size
                                    val colony = star.colony
                                    val defaultValue = size?.toFloat() ?: 10.0f
                                    val population = colony?.population ?: defaultValue
                                    val factories = colony?.factories ?: defaultValue
                                    val troops = colony?.troops ?: defaultValue
                                    // Damage needed to reduce the colony: the player's colony hull
                                    // times population, factories and troops, each defaulting to
                                    // star size or 10.
                                    val colonyHull = player.colonyHull * (population + factories + troops)
                                    var damagePerTurn = 0.0f
                                    for (fleet in controller.fleets().filter { it.isOwn }) {
                                        val path = fleet.pathTo(star)
                                        damagePerTurn += if (path != null) {
                                            var damage = 0.0f
                                            for ((type, group) in fleet.ships) {
                                                val count = group.count.toFloat()
                                                // bombing power of one ship of each type
                                                val rate = when (type) {
                                                    ShipType.Cruiser -> 0.1f
                                                    ShipType.Destroyer -> player.bonus(InventionType.DestroyerBombs, 1.0f) * 0.1f
                                                    ShipType.Battleship -> 0.5f
                                                    else -> 0.0f
                                                }
                                                damage = rate * count + damage
                                            }
                                            // Bombing power reaching the colony per turn is
                                            // discounted by travel time: 4 battleships 1 turn away
                                            // give 0.5 × 4 / 2 = 1.
                                            damage / (path.turns + 1)
                                        } else {
                                            0.0f
                                        }
                                    }
                                    // If own fleets could reduce the colony within 10 turns, one
                                    // war move is added and the remaining stars are not checked.
                                    if ((if (damagePerTurn > 0.0f) colonyHull / damagePerTurn else Float.POSITIVE_INFINITY) < 10.0f) {
                                        add(Pair(0.25f, 0.2f))
                                        break
                                    }
                                }
                            }
                        }
                        if (!canExpand && ownStars.isNotEmpty() && strength > theirStrength) {
                            // With no room to expand and more strength than the contact: strengths
                            // 100 and 60 give a target of (1 - 0.6) × 0.1 = 0.04.
                            add(Pair((1.0f - theirStrength / strength) * 0.1f, 0.5f))
                        }
                        val alliesAtWarWithThem = contacts.filter {
                            controller.isAlliedWith(it) && controller.effectiveRelations(it, contact) == RelationType.War
                        }
                        // Each ally already at war with the contact pulls toward war by our
                        // strength × 0.2 over that ally's strength; the rate grows by 0.2 per ally
                        // and is capped at 1 below.
                        val allySupport = alliesAtWarWithThem.map { strength * 0.2f / strengths[it]!! }
                        if (allySupport.isNotEmpty()) {
                            add(Pair(allySupport.sum(), allySupport.size * 0.2f))
                        }
                        if (controller.offeredRelationsFrom(contact) == RelationType.War || contacts.none { controller.atWarWith(it) }) {
                            // The target is highest when strengths are even: 80 against 100 gives
                            // 0.8 × 0.2 = 0.16.
                            add(Pair(min(strength / theirStrength, theirStrength / strength) * 0.2f, 0.1f))
                        }
                        // This pull toward -0.2 is always present, so maxOf never sees an empty
                        // list and weights fall back when nothing else pushes.
                        add(Pair(-0.2f, 1.0f))
                        controller.log(
                            contact.name + ": w=" + joinToString(
                                transform = { "${it.first}@${it.second}" }
                            )
                        )
                    }
                    // The new weight is the largest result of moving the old weight toward each
                    // target, with rates capped at 1.
                    opinion.warWeight = warMoves.maxOf {
                        Star_Packer.increase(opinion.warWeight, it.first, it.second.coerceAtMost(1.0f))
                    }

                    val allianceMoves = buildList<Pair<Float, Float>> {
                        val excluded = arrayOf(contact, self)
                        // Strength of our allies, leaving out the contact and ourselves.
                        val alliedStrength = strengths.entries
                            .filter { it.key !in excluded && controller.isAlliedWith(it.key) }
                            .fold(0.0f) { total, entry -> entry.value + total }
                        val ourSide = strength + alliedStrength
                        val theirAllies = strengths.entries
                            .filter { it.key !in excluded && controller.effectiveRelations(it.key, contact) == RelationType.Alliance }
                            .fold(0.0f) { total, entry -> entry.value + total }
                        // With no room to expand and facing more than twice our side's strength,
                        // an alliance is favored.
                        if (!canExpand && ourSide * 2.0f < theirStrength + theirAllies) {
                            add(Pair(0.1f, 0.5f))
                        }
                        if (contacts.any { controller.atWarWith(it) }) {
                            // While at war, contacts we are not fighting become more attractive as
                            // allies when our side is weaker than all enemy sides combined.
                            if (!controller.atWarWith(contact) && ourSide < enemyStrength) {
                                add(Pair(theirStrength * 0.2f / strength, 0.35f))
                            }
                        }
                        val alliesAlliedWithThem = contacts.filter {
                            controller.isAlliedWith(it) && controller.effectiveRelations(it, contact) == RelationType.Alliance
                        }
                        // Each of our allies already allied with the contact adds its strength ×
                        // 0.2 over ours.
                        val support = alliesAlliedWithThem.map { strengths[it]!! * 0.2f / strength }
                        if (support.isNotEmpty()) {
                            add(Pair(support.sum(), support.size * 0.2f))
                        }
                        if (controller.offeredRelationsFrom(contact) == RelationType.Alliance &&
                            controller.effectiveRelationsWith(contact) == RelationType.Peace
                        ) {
                            add(Pair(min(strength / theirStrength, theirStrength / strength) * 0.2f, 0.1f))
                        }
                        add(Pair(-0.2f, 1.0f))
                        controller.log(
                            contact.name + ": a=" + joinToString(
                                transform = { "${it.first}@${it.second}" }
                            )
                        )
                    }
                    opinion.allianceWeight = allianceMoves.maxOf {
                        Star_Packer.increase(opinion.allianceWeight, it.first, it.second.coerceAtMost(1.0f))
                    }
                    opinion.turnUpdated = currentGame.data.turn + 1
                    controller.log(contact.name + "> w=" + opinion.warWeight + " a=" + opinion.allianceWeight)

                    if (!relationCountdown.containsKey(contact)) {
                        relationCountdown[contact] = 0
                    }
                    relationCountdown[contact] = relationCountdown[contact]!! - 1
                    // War wins ties with alliance when both are non-negative. w = 0.1 and a = 0.3
                    // give Alliance; w = -0.1 and a = -0.05 give Peace.
                    val desired = if (opinion.warWeight >= 0.0f && opinion.warWeight >= opinion.allianceWeight) {
                        RelationType.War
                    } else if (opinion.allianceWeight >= 0.0f) {
                        RelationType.Alliance
                    } else {
                        RelationType.Peace
                    }
                    // A new contact starts at 0 and drops to -1, so it can be proposed to at once.
                    // After a proposal, the next waits 5 updates after an alliance or 3 otherwise,
                    // and identical proposals are never repeated.
                    if (relationCountdown[contact]!! <= 0 && controller.proposedRelationsWith(contact) != desired) {
                        controller.propose(contact, desired)
                        relationCountdown[contact] = if (desired == RelationType.Alliance) 5 else 3
                    }
                }
            }
        }

        val hostileFleets = controller.fleets().asSequence()
            .filter { isAttackFleet(it, controller) }
        for (star in controller.stars()) {
            // Stars with an attack fleet in orbit are marked to avoid; the lazy sequence is
            // re-evaluated for each star.
            star.setAvoid(hostileFleets.filter { it.inOrbit }.map { it.atStar }.indexOf(star) >= 0)
        }

        val ownFleets = controller.fleets().filter { it.isOwn }
        // Every star on an own fleet's route counts as claimed, so scouts are not sent where a
        // fleet is already going.
        val targeted = ownFleets.flatMap { it.waypoints }.map { it.star }.toMutableSet()
        val guarded = controller.fleets()
            .filter { !it.isMoving && controller.effectiveRelationsWith(it.owner) == RelationType.War }
            .map { it.atStar }
            .toSet()
        val unexplored = controller.stars()
            .filter { !it.isScouted && !targeted.contains(it) && !guarded.contains(it) }
            .toMutableSet()
        // how many scouts each idle fleet may send out
        val scouts = if (AiPlayer.isAtWar(controller)) {
            ownFleets.filter { !it.isMoving }.map { fleet ->
                Pair(fleet, floor(AiPlayer.militaryShips(fleet).sumOf { it.count } * 0.1).toInt())
            }
        } else {
            ownFleets.filter { !it.isMoving }.map { fleet ->
                Pair(fleet, AiPlayer.militaryShips(fleet).sumOf { it.count })
            }
        }
        var scoutBudget = if (player.aiData.difficulty == AiDifficulty.Easy) {
            val ownStarCount = controller.stars().count { it.isOwn }
            // Easy players keep at most 2 + floor(log base 3 of own stars) fleets scouting; 10 own
            // stars allow 4. Fleets already routed through unscouted stars use up part of that.
            val limit = 2 + floor(log(ownStarCount.toFloat(), 3.0f)).toInt()
            val scouting = ownFleets.count { fleet -> fleet.waypoints.any { !it.star.isScouted } }
            limit - scouting
        } else {
            Int.MAX_VALUE
        }
        for ((fleet, scoutCount) in scouts) {
            var current = fleet
            var sent = 0
            while (sent < scoutCount && unexplored.isNotEmpty() && scoutBudget > 0) {
                // The nearest unexplored star whose route avoids guarded and claimed stars.
                val path = unexplored.map { current.pathTo(it) }
                    .filter { it != null && it.waypoints.none { star -> guarded.contains(star) || targeted.contains(star) } }
                    .minByOrNull { it!!.turns } ?: break
                val waypoints = path.waypoints
                val target = waypoints.last()
                val shipType = AiPlayer.scoutShipPriority.firstOrNull { current.ships.containsKey(it) } ?: break
                for ((type, group) in current.ships) {
                    // Exactly one ship of the first type in scoutShipPriority that the fleet holds
                    // is selected; the fleet stops scouting when it has none.
                    group.selected = if (type == shipType) 1 else 0
                }
                val split = current.send(target)
                if (split != null) {
                    // Further scouts come from the fleet send returns; if it returns null, the
                    // same fleet is used again.
                    current = split
                }
                sent++
                scoutBudget--
                unexplored.remove(target)
                // The whole route is claimed so later scouts pick other directions.
                targeted.addAll(waypoints)
            }
        }

        // Order matters: buildShips rebuilds focused queues, doColonization then adds colony ships
        // to them, and moveMilitaryShips plans with the fleets left after scouting.
        AiPlayer.buildShips(controller)
        AiPlayer.doColonization(controller)
        AiPlayer.moveMilitaryShips(controller)
        val technologies = arrayOf(Technology.Chemistry, Technology.Mathematics, Technology.Physics, Technology.Sociology)
        // Research goes to whichever of the four technologies has the lowest level; ties go to the
        // earlier one in the array.
        player.selectedTech = technologies.minBy { controller.info(it).level }
    }
}
