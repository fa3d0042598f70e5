/*
 * Holds the state of a running game (stars, main players, a guardian player, fleets, infiltrators
 * and the pairwise relation table) and advances it one turn at a time. initialize runs once before
 * play. processTurn then runs fixed phases: mode hook and upkeep, fleet movement, battles at
 * contested stars, espionage and infiltrator travel, colonization and reinforcement, merging,
 * player turns, relation updates with their events, and rally dispatch. Players hold the orders
 * and proposals each phase consumes and clears, and between phases the fleets set is emptied and
 * refilled through a shared backFleets buffer.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.events.ColonizationEvent
import com.dravotix.ancientstar1.core.events.FirstContactFleetEvent
import com.dravotix.ancientstar1.core.events.FirstContactStarEvent
import com.dravotix.ancientstar1.core.events.RelationChangeEvent
import com.dravotix.ancientstar1.core.events.RelationPropositionEvent
import com.dravotix.ancientstar1.core.events.ScoutEvent
import com.dravotix.ancientstar1.core.game.modes.IGameMode
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.Infiltrator
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.core.util.UnorderedPair
import com.dravotix.ancientstar1.core.util.ex
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.random.Random

/**
 * Fleets and infiltrators live here between turns, while orders issued during a turn stay on the
 * owning Player until processTurn folds them in.
 */
class GameData(val starMap: List<Star>, val mainPlayers: List<Player>) {
    var turn = 0
    val fleets = hashSetOf<Fleet>()
    val infiltrators = hashSetOf<Infiltrator>()
    /**
     * Built with a reference to this game object while the constructor is still running.
     */
    var globalNews = GlobalNews(this)
    var mode: IGameMode = NormalMode()
    /**
     * Pairs missing from this map count as Peace (see effectiveRelations and updateRelations).
     */
    val relations = mutableMapOf<UnorderedPair<Player>, RelationType>()
    /**
     * Every technology of the guardian player starts at level 15.
     */
    val guardians = Player("Ancient guardians").apply { techs.values.forEach { it.level = 15 } }
    val random = Random.Default
    var cheats = Cheats()
    /**
     * Only the players of the mode set at construction get this back-reference; players added by a
     * later mode are not covered here.
     */
    init { getAllPlayers().forEach { it.game = this } }

    /**
     * Folds a newly created fleet into existing state so a player keeps at most one group per star
     * where possible. Empty fleets are ignored.
     */
    fun addShips(fleet: Fleet) {
        val player = fleet.owner
        val location = fleet.atStar
        if (fleet.isEmpty()) return
        if (location != null) {
            // If the owner already queued orders at this star, the ships join that turn's orders
            // instead of the standing fleets, because processTurn replaces standing fleets with
            // those orders.
            val orders = player.fleetOrders[location]?.firstOrNull { it.finalDestination == null }
            if (orders != null) {
                // The matching staying order is swapped for the combined fleet rather than the
                // ships being added alongside it.
                player.fleetOrders[location]!!.remove(orders)
                player.fleetOrders[location]!!.add(orders + fleet)
                return
            } else if (player.fleetOrders.containsKey(location)) {
                // All queued orders here have destinations, so the new ships are queued as their
                // own staying entry.
                player.fleetOrders[location]!!.add(fleet)
                return
            }
        }
        // Fleets in transit (atStar null) are never merged here, only fleets parked at the same
        // star.
        val sameGroupFleet = fleets.firstOrNull { it.owner == player && it.atStar == location && it.atStar != null }
        if (sameGroupFleet != null) {
            fleets.remove(sameGroupFleet)
            fleets += sameGroupFleet + fleet
            return
        }
        fleets += fleet
    }

    /**
     * A player always counts as allied with itself, which updateRelations relies on.
     */
    fun areAllied(player1: Player, player2: Player): Boolean =
        player1 == player2 || UnorderedPair(player1, player2).let { relations[it] == RelationType.Alliance }

    fun atWar(player1: Player, player2: Player): Boolean {
        if (player1 == player2) return false
        val relation = relations[UnorderedPair(player1, player2)]
        // A Neutral player is at war with everyone else regardless of the relation table.
        if (relation == RelationType.War || player1.type == PlayerType.Neutral || player2.type == PlayerType.Neutral)
            return true
        return false
    }

    fun checkNewContacts() {
        // Each main player first looks at visible colonies and then visible fleets.
        // establishContact is called inside the filters, so only owners contacted for the first
        // time this call pass through.
        for (player in mainPlayers) {
            // colonies:
            val ownersSeenByPlayer = starMap.asSequence()
                .filter { player.canSee(it.position) }
                .mapNotNull { it.colony }
                .distinctBy { it.owner }
                .filter { colony ->
                    establishContact(player, colony.owner) {
                        // distinctBy runs before the filter, so for each owner only the first
                        // visible colony in starMap order can produce the event.
                        player.mapEvents += FirstContactStarEvent(colony.star, colony.owner)
                    }
                }
                .map { Triple(player, it.owner, it.star.position) }
                .toList()
            // fleets:
            val fleetsInView = fleets.filter { player.canSee(it.position) }
            // Several visible fleets of one owner yield a single entry, because after the first
            // contact the rest fail establishContact.
            val nearbyOwners =
                fleetsInView.filter { other ->
                    establishContact(player, other.owner) {
                        player.diplomacyEvents += FirstContactFleetEvent(other.owner, other)
                    }
                }
                    .map { Triple(player, it.owner, it.position) }
            // the contacted side also meets the observer through its allied colonies or fleets nearby:
            for ((spying, other, position) in ownersSeenByPlayer + nearbyOwners) {
                // Contact is one-directional, so the observed owner meets the observer only if the
                // observer or an ally has a colony within 1.35 or a fleet within 0.75 of where the
                // sighting happened.
                val starBase = starMap.firstOrNull {
                    val colony = it.colony
                    colony != null && areAllied(colony.owner, spying) && (it.position - position).length() <= 1.35f
                }
                if (starBase != null) {
                    establishContact(other, spying) { other.mapEvents += FirstContactStarEvent(starBase, spying) }
                    // A nearby allied colony takes priority, and then no fleet-based contact is
                    // attempted.
                    continue
                }
                val allyFleet =
                    fleets.firstOrNull { areAllied(it.owner, spying) && (it.position - position).length() <= 0.75f }
                if (allyFleet != null) {
                    establishContact(other, spying) { other.diplomacyEvents += FirstContactFleetEvent(spying, allyFleet) }
                }
            }
        }
    }

    fun effectiveRelations(player1: Player, player2: Player): RelationType {
        val relations = relations[UnorderedPair(player1, player2)]
        // A missing entry reads as Peace, matching the default used for proposals.
        return relations ?: RelationType.Peace
    }

    /**
     * Returns true only the first time player records other, and only then runs then. Neither
     * player itself nor non-main players such as guardians are ever added.
     */
    fun establishContact(player: Player, other: Player, then: () -> Unit): Boolean {
        if (player == other || other in player.contacts || other !in mainPlayers) return false
        if (other !in player.contacts) {
            player.contacts += other
            // Both the current and next proposals toward the new contact start at Peace.
            player.relationProposals[other] = RelationType.Peace
            player.nextRelationProposals[other] = RelationType.Peace
            then()
            return true
        }
        return false
    }

    /**
     * Builds a fresh list on each call, so a change to mode is reflected immediately.
     */
    fun getAllPlayers() = ArrayList(mainPlayers + guardians + mode.modePlayers)

    fun initialize() {
        // Every colony owner has its own colony stars marked as scouted before the first contact
        // check.
        starMap.mapNotNull { it.colony }.forEach { it.owner.scoutedStars.add(it.star) }
        checkNewContacts()
        // Diplomacy events from the initial contact check are discarded, while the map events it
        // produced are kept.
        mainPlayers.forEach { it.diplomacyEvents.clear() }
    }

    fun processTurn() {
        // The mode hook sees the turn counter before it is incremented.
        mode.onTurnProcessingBegin(this)
        turn++
        getAllPlayers().forEach { player -> player.preprocessTurn() }
        starMap.forEach { star -> star.colony?.processTurn(this, star) }

        // Move fleets:
        val backFleets = mutableListOf<Fleet>()
        // Fleets standing at a star where their owner gave new orders are replaced by those orders
        fleets.removeIf {
            // Fleets in transit have a null atStar and stay. Fleets parked where their owner
            // queued orders are dropped because the orders already contain those ships.
            it.owner.fleetOrders.containsKey(it.atStar)
        }
        // Taken after the removal, so a fleet stopped at a star on its way and given new orders
        // there moves only as those orders, not a second time as itself.
        val fleetsWithOrders = fleets.filter { it.finalDestination != null }
        // Includes every queued order, even staying ones, which skip movement and are put straight
        // back.
        val movedFleets = (
                fleetsWithOrders
                        + getAllPlayers().flatMap { it.fleetOrders.values.flatten() }
                )
        // Only fleets still parked when movement starts can block an arrival. Fleets under this
        // turn's orders never block.
        val stayingFleets = fleets.filter { it.finalDestination == null }.groupBy { it.atStar }
        for (fleet0 in movedFleets) {
            var fleet = fleet0
            if (fleet.finalDestination == null) {
                backFleets += fleet
                continue
            } else fleets -= fleet
            val player = fleet.owner
            fleet.makeWaypoints()
            // A turn's movement budget is 1.0. Each leg costs distance / speed. Example: speed 2,
            // leg 1.5 → arrive, progress 1 - 0.75 = 0.25; next leg 3 > 0.25 * 2, so move 0.5
            // toward it and stop.
            var progress = 1f
            while (true) {
                val start = fleet.startStar
                val position = fleet.position
                // Written as a negation so a NaN progress also ends the loop.
                if (!(progress > 0f)) break
                val next = fleet.nextDestination
                if (next != null) {
                    val vector = next.position - position
                    // Speed depends on the type of the star the current leg starts from and on
                    // which ship types are present, then scales by the owner's factor for that
                    // leg.
                    val basicSpeed = shipSpeed(start.type, fleet.ships.keys)
                    val speed = basicSpeed * fleet.owner.shipSpeedFactor(start, next)
                    if (vector.length() < progress * speed) {
                        fleet = fleet.moveToNext()
                        // The first arrival at a star scouts it and emits a ScoutEvent, even if
                        // the fleet is then blocked there.
                        if (player.scoutedStars.add(next)) {
                            player.mapEvents += ScoutEvent(next)
                        }
                        val otherFleets = stayingFleets[next]
                        val blockedByEnemy = otherFleets?.takeIf { it.isNotEmpty() }?.any {
                            atWar(player, it.owner)
                        } ?: false
                        // A parked fleet of a player at war with the mover (Neutral owners
                        // included) stops it at that star, and the rest of its budget is lost.
                        if (blockedByEnemy) break
                        progress -= vector.length() / speed
                    } else {
                        val net = vector.unit() * progress * speed
                        fleet = fleet.move(position + net)
                        break
                    }
                } else break
            }
            // Both moved fleets and staying orders return through backFleets, so fleets never
            // changes while movedFleets is being iterated.
            backFleets += fleet
        }
        // Orders are consumed exactly once, and this must happen after movement since movedFleets
        // reads them.
        getAllPlayers().forEach { it.fleetOrders.clear() }
        fleets.addAll(backFleets)
        backFleets.clear()

        // Make fleets battle:
        val fleetsByPosition = fleets.groupBy { it.atStar }
        // A battle site is any star where fleets plus the colony owner involve more than one
        // owner. Whether allied sides actually fight is left to CombatSide.
        val stars = fleetsByPosition
            .filter {
                it.key != null &&
                        (it.value.map { it.owner } + listOfNotNull(it.key?.colony?.owner)).distinct().size > 1
            }
        for ((star, fleetsAtPlace) in stars.toList()) {
            val groupsByOwner = fleetsAtPlace.groupBy { it.owner }
            val combatSides = groupsByOwner.map {
                CombatSide(it.key, star!!, this, it.value)
            }.toList()
            for (side1 in combatSides) {
                // Re-sorted for every attacker because earlier attacks change strengthLeft, so
                // each side hits the strongest remaining sides first.
                val oppositeSides = combatSides.sortedBy { -it.strengthLeft }
                for (side2 in oppositeSides) {
                    side1.attack(side2)
                }
            }
            if (star?.colony != null) {
                val defender = star.colony!!

                // Every side invades, but only a non-owner also bombards.
                fun invade(invader: CombatSide) {
                    invader.invade(defender)
                    if (invader.player != defender.owner) invader.bombard(defender)
                }
                if (fleetsAtPlace.any { atWar(defender.owner, it.owner) }) {
                    // Any fleet at war with the owner cancels this turn's rally queue for the
                    // colony.
                    defender.sendToRally.clear()
                }
                for (side in combatSides) {
                    // Re-checked because an earlier side's invasion can remove the colony.
                    if (star.colony != null) invade(side)
                }
            }
            fleets.removeAll(fleetsAtPlace.toSet())
            // Each surviving side is regrouped into one fleet at the star, and empty results are
            // dropped.
            backFleets += combatSides.map { it.fleet(star!!) }.filter { !it.isEmpty() }
        }
        fleets.addAll(backFleets)
        backFleets.clear()

        // Espionage:
        for (star in starMap) {
            // Passive growth: a foreign network below its target gains one spy when the roll
            // succeeds. updateInfiltration runs for every network, including those at stars
            // without a colony.
            for ((player, network) in star.espionage) {
                if (star.colony != null) {
                    if (star.colony?.owner != player && network.spies < network.targetNetworks) {
                        if (spyRoll(
                                Technology.Sociology, Technology.Mathematics, player, star.colony!!.owner,
                                network.influence, star.colony!!.securityInfluence, random
                            ).test(1f, 3f)
                        ) {
                            network.spies++
                        }
                    }
                }
                player.updateInfiltration(network)
            }
        }
        // Cancelled infiltrators are dropped before movement, so they no longer travel.
        getAllPlayers().forEach { player -> infiltrators.removeAll(player.infiltrationCancellation) }
        // Existing infiltrators and this turn's new infiltration orders move together.
        val allInfiltrators = infiltrators + getAllPlayers().flatMap { it.infiltrationOrders.values.flatten() }
        // Interceptors are the fleets parked at the start of this phase, keyed by star.
        val groupedFleets = fleets.filter { it.finalDestination == null }.groupBy { it.atStar!! }
        for (infiltrator0 in allInfiltrators) {
            var infiltrator = infiltrator0
            // Taken out of the set and re-added only if still travelling after this turn.
            infiltrators.remove(infiltrator)
            val player = infiltrator.owner
            infiltrator.makeWaypoints()
            var progress = 1f
            var next: Star? = null
            var atStar: Star? = null
            while (true) {
                val speed = infiltrator.speed
                val position = infiltrator.position
                next = infiltrator.nextDestination
                atStar = infiltrator.atStar
                // next is null once the final waypoint has been reached, which the code after the
                // loop treats as arrival.
                if (!(progress > 0f) || next == null) {
                    break
                }
                val vector = next.position - position
                if (vector.length() < speed * progress) {
                    infiltrator = infiltrator.moveToNext()
                    if (player.scoutedStars.add(next)) {
                        player.mapEvents += ScoutEvent(next)
                    }
                    val otherFleets = groupedFleets[next]
                    // A non-allied parked fleet may catch the infiltrator. The second test value
                    // grows as 1 + log10(ship count), for example 100 ships → 3.
                    val caught = otherFleets?.takeIf { it.isNotEmpty() }?.any {
                        !areAllied(player, it.owner) &&
                                spyRoll(Technology.Physics, Technology.Chemistry, player, it.owner, 0f, 0f, random)
                                    .test(100f, 1f + log10(it.ships.values.sum().toFloat()))
                    } ?: false
                    if (caught) {
                        // Being caught only ends this turn's movement. On the next pass the loop
                        // stops, keeping the infiltrator in transit unless this star was its final
                        // waypoint.
                        progress = 0f
                        continue
                    }
                    progress -= vector.length() / infiltrator.speed
                } else {
                    val net = (vector.unit() * progress) * speed
                    infiltrator = infiltrator.move(position + net)
                    progress = 0f
                }
            }
            // Still en route, so it is kept. An infiltrator that arrived is consumed, and at a
            // star without a colony it simply disappears.
            if (next != null) infiltrators += infiltrator
            else {
                if (atStar!!.colony != null) {
                    val colony = atStar.colony!!
                    // The arriving owner must already have an espionage entry at this star.
                    val network = atStar.espionage[player]!!
                    if (spyRoll(
                            Technology.Sociology, Technology.Mathematics, player, colony.owner,
                            network.influence, colony.securityInfluence, random
                        ).test(1f, 1f)
                    ) {
                        // A success adds a spy. On failure the defender may shave 0.05 off network
                        // influence, and security influence rises by 0.05 times the graded roll.
                        network.spies++
                    } else {
                        if (spyRoll(
                                Technology.Sociology, Technology.Chemistry, colony.owner, player,
                                colony.securityInfluence, network.influence, random
                            ).test(1f, 1f)
                        ) {
                            network.influence -= 0.05f
                        }
                        colony.securityInfluence +=
                            0.05f * spyRoll(
                                Technology.Sociology, Technology.Mathematics, colony.owner, player,
                                colony.securityInfluence, network.influence, random
                            ).grade(3f to 1f, 1f to 1f, 1f to 2f)
                    }
                }
            }
        }
        // Infiltration orders are cleared only after every infiltrator has moved.
        getAllPlayers().forEach { player -> player.infiltrationOrders.clear() }

        // Cheats:
        if (cheats.destroyRandomBot || cheats.destroyRandomHuman) {
            // If both flags are set, only a LocalAI colony is destroyed. The flags are not reset
            // here, so the cheat repeats each turn while they stay set.
            val type = if (cheats.destroyRandomBot) PlayerType.LocalAI else PlayerType.LocalHuman
            val targetStars = starMap.filter { it.colony?.owner?.type == type }
            if (targetStars.isNotEmpty()) {
                targetStars[random.nextInt(targetStars.size)].colony = null
            }
        }

        // Colony managing:
        val colonizeCandidates =
            fleets.filter {
                // A colony ship settles only where its owner placed a colonize mark.
                it.atStar != null && ShipType.ColonyShip in it.ships && it.owner.colonizeMarks.contains(it.atStar)
            }
        val colonizations = colonizeCandidates.groupBy { it.atStar!! }
        // A star qualifies only if it is still empty and every candidate fleet there has the same
        // owner; two rival colonizers block each other.
        val uncontestedColonizations =
            colonizations.filter { (star, group) -> star.colony == null && group.all { it.owner == group[0].owner } }
        for ((location, ships) in uncontestedColonizations) {
            // Only the first candidate fleet is used, and it spends exactly one colony ship.
            val colonyShip = ships[0]
            val player = colonyShip.owner
            player.colonizeMarks.remove(location)
            fleets.remove(colonyShip)
            val restFleet = colonyShip.remove(ShipType.ColonyShip, 1)
            if (!restFleet.isEmpty()) backFleets += restFleet
            // Starting population equals the owner's ColonyShipPop bonus applied to 1.
            location.colony = Colony(player, location, player.bonus(InventionType.ColonyShipPop, 1f))
            player.mapEvents += ColonizationEvent(location)
        }
        fleets.addAll(backFleets)
        backFleets.clear()
        // Reinforcement applies to owner fleets parked at their own colony that carry colony ships
        // or troop transports.
        val reinforcePopulationFleets = fleets.filter {
            it.atStar?.colony != null && it.atStar?.colony?.owner == it.owner && (
                    ShipType.ColonyShip in it.ships
                            || ShipType.TroopTransport in it.ships)
        }
        for ((colony, fleetsAtColony) in reinforcePopulationFleets.groupBy { it.atStar!!.colony!! }) {
            val updatedFleets = mutableSetOf<Fleet>()
            fleets.removeAll(fleetsAtColony)
            val owner = colony.owner
            updatedFleets += fleetsAtColony
            if (colony.reinforcePopulation) {
                // Population target is max(limit / 3, 3). Example: limit 12 → target 4; population
                // 1.5 with bonus 1 → ceil(2.5) = 3 ships, population 4.5, capped at the limit.
                while (colony.population < max(colony.populationLimit / 3f, 3f)) {
                    val ship = updatedFleets.firstOrNull { ShipType.ColonyShip in it.ships } ?: break
                    updatedFleets -= ship
                    val requiredPopulation = max(colony.populationLimit / 3f, 3f)
                    val ships = ceil((requiredPopulation - colony.population) / owner.bonus(InventionType.ColonyShipPop, 1f)).toInt()
                        .coerceIn(null, ship.ships[ShipType.ColonyShip])
                    colony.population =
                        (colony.population + ships.times(owner.bonus(InventionType.ColonyShipPop, 1f)))
                            .coerceAtMost(colony.populationLimit)
                    val restFleet = ship.remove(ShipType.ColonyShip, ships)
                    if (!restFleet.isEmpty()) updatedFleets += restFleet
                }
            }
            if (colony.reinforceTroops) {
                // Each troop transport adds one troop up to the target max(capacity / 3, 3).
                // Example: capacity 15 → target 5; troops 2.2 → ceil(2.8) = 3 ships → 5.2.
                while (colony.troops < max(colony.capacity / 3f, 3f)) {
                    val ship = updatedFleets.firstOrNull { ShipType.TroopTransport in it.ships } ?: break
                    updatedFleets -= ship
                    val requiredTroops = max(colony.capacity / 3f, 3f)
                    val ships = ceil((requiredTroops - colony.troops)).toInt()
                        .coerceIn(null, ship.ships[ShipType.TroopTransport])
                    colony.troops = (colony.troops + ships).coerceAtMost(colony.capacity)
                    val restFleet = ship.remove(ShipType.TroopTransport, ships)
                    if (!restFleet.isEmpty()) updatedFleets += restFleet
                }
            }
            // Fleets not used, and the remainders of used fleets, all return. A fleet fully spent
            // disappears.
            backFleets += updatedFleets
        }
        fleets.addAll(backFleets)
        backFleets.clear()
        // merge fleets sharing position, owner and destination:
        val fleetsForMerge = fleets.groupBy{ Triple(it.position, it.owner, it.finalDestination) }.filterValues{ it.size > 1}
        for ((_, toMerge) in fleetsForMerge) {
            fleets.removeAll(toMerge.toSet())
            fleets.add(toMerge.reduce {fleet1, fleet2 ->  fleet1 + fleet2 })
        }
        // report relation changes:
        val oldRelations = (mainPlayers.ex(mainPlayers))
            .associate { (first, second) -> UnorderedPair(first, second) to effectiveRelations(first, second) }
        // Proposals are keyed by the ordered pair, because each side's proposal is tracked
        // separately, while relations are keyed by UnorderedPair.
        val oldProposals = (mainPlayers.ex(mainPlayers))
            .associateBy ({it}, {(first, second) -> first.relationProposals[second] ?: RelationType.Peace })
        mainPlayers.forEach { player1 ->
            player1.processTurn(this)
            // A player counts as alive this turn while it owns at least one colony.
            if (starMap.mapNotNull { it.colony }.any { it.owner == player1 }) {
                player1.lastAliveTurn = turn
            }
        }
        // Relations are recomputed from the proposals after player processing. Contacts are then
        // checked against the new positions and alliances.
        updateRelations()
        checkNewContacts()
        val newRelations = (mainPlayers.ex(mainPlayers))
            .associate { (first, second) -> UnorderedPair(first, second) to effectiveRelations(first, second) }

        // Each relation that changed during this turn notifies both players with the same old and
        // new values.
        for (relationPlayers in newRelations.entries.filter { it.key !in oldRelations || oldRelations[it.key] != it.value }) {
            val (playerPair, newRelation) = relationPlayers
            val oldRelation = oldRelations[playerPair] ?: RelationType.Peace
            playerPair.first.diplomacyEvents += RelationChangeEvent(playerPair.second, oldRelation, newRelation)
            playerPair.second.diplomacyEvents += RelationChangeEvent(playerPair.first, oldRelation, newRelation)
        }

        // A proposal is announced to its target only when it differs from the current relation and
        // changed this turn, so standing offers are not repeated.
        val newProposals = (mainPlayers.ex(mainPlayers))
            .filter { (first, second) -> (first.relationProposals[second] ?: RelationType.Peace) != effectiveRelations(first, second) }
            .filter { (first, second) ->
                (first.relationProposals[second] ?: RelationType.Peace) !=
                        oldProposals[first to second]!!
            }
        for ((first, second) in newProposals) {
            second.diplomacyEvents += RelationPropositionEvent(first, first.relationProposals[second] ?: RelationType.Peace)
        }

        // Rally dispatch runs last, so it uses fleets after battles, colonization and merging.
        // Each colony's rally queue is cleared whether or not anything was sent.
        starMap.mapNotNull { it.colony }.forEach { colony ->
            val player = colony.owner
            val sendToRally = colony.sendToRally
            // Only the first owner fleet found at the colony is used, which after merging is
            // normally the only one.
            val fleet = fleets.firstOrNull { it.atStar == colony.star && it.owner == player }
            // A colony's own doesRally overrides the player default. There must be either a colony
            // rally target or at least one player rally point.
            if ((colony.doesRally ?: player.defaultRally) && (colony.rallyTo != null || player.rallyPoints.isNotEmpty()) && fleet != null) {
                if (sendToRally.values.sum() > 0) {
                    val controller = FleetController(fleet, player, Cheats())
                    // Ship types the fleet does not carry are skipped.
                    val selectedShips = sendToRally.filterKeys { it in controller.ships.keys }
                    selectedShips.forEach { (type, count) ->
                        controller.ships[type]!!.selected = count
                    }
                    // The colony's own rally target wins. Otherwise the reachable player rally
                    // point with the shortest path time is chosen, and unreachable points are
                    // skipped.
                    val destination = colony.rallyTo?.let { StarController(it, player, Cheats()) }
                        ?: player.rallyPoints
                            .map { StarController(it, player, Cheats()) }
                            .filter { controller.pathTo(it) != null }
                            .minByOrNull { controller.pathTo(it)!!.time }
                    if (destination != null) controller.send(destination)
                }
            }
            sendToRally.clear()
        }
    }

    /**
     * Rebuilds the relation of every distinct unordered pair of main players from their proposals,
     * where a missing proposal counts as Peace.
     */
    fun updateRelations() {
        for (pair in (mainPlayers.ex(mainPlayers)).map { UnorderedPair(it.first, it.second) }
            .toMutableSet().toList().filter { it.first != it.second }) {
            val player1 = pair.first
            val player2 = pair.second
            val (proposal1, stars1) = (player1.relationProposals[player2] ?: RelationType.Peace) to player1.scoutedStars
            val (proposal2, stars2) = (player2.relationProposals[player1] ?: RelationType.Peace) to player2.scoutedStars
            // Alliance forms only when both sides propose it.
            val allies = listOf(proposal1, proposal2, RelationType.Alliance)
            if (allies.all { it == allies[0] }) {
                // Because a player counts as its own ally, this also covers the two players being
                // at war with each other: mutual Alliance proposals from War first yield Peace.
                if (mainPlayers.any {
                        (areAllied(player1, it) && atWar(player2, it))
                                || (areAllied(player2, it) && atWar(player1, it))
                    }) {
                    relations[pair] = RelationType.Peace
                } else {
                    relations[pair] = RelationType.Alliance
                    // Allies share scouted stars. stars1 is player1's live set, so both end with
                    // the union.
                    player1.scoutedStars.addAll(stars2)
                    player2.scoutedStars.addAll(stars1)
                }
            } else {
                // Otherwise the lower of the two proposals in RelationType's ordering wins, so
                // either side alone can pull the relation down to its own proposal.
                relations[pair] = minOf(proposal1, proposal2)
            }
        }
    }
}
