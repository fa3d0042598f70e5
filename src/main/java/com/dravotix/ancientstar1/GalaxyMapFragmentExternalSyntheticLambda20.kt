package com.dravotix.ancientstar1

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.`Navigation$$ExternalSyntheticLambda0`
import androidx.navigation.fragment.FragmentNavigator
import com.dravotix.ancientstar1.core.events.FirstContactFleetEvent
import com.dravotix.ancientstar1.core.events.FirstContactStarEvent
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.ancientstar1.core.players.AiContactOpinion
import com.dravotix.ancientstar1.core.players.AiDifficulty
import com.dravotix.ancientstar1.core.players.AiPlayer
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.RelationType
import java.util.Objects
import kotlin.math.floor
import kotlin.math.log
import kotlin.math.min

/**
 * Several small callbacks sharing one class; [lambdaId] selects the one that [invoke] runs.
 */
class GalaxyMapFragmentExternalSyntheticLambda20(
    @JvmField val receiver: Any?,
    @JvmField val lambdaId: Int,
    @JvmField val argument: Any?
) : () -> Unit {

    /**
     * Stored as id 2 with the state and fragment; entry and navigator are not kept.
     */
    constructor(
        entry: NavBackStackEntry,
        state: NavController.NavControllerNavigatorState,
        navigator: FragmentNavigator,
        fragment: Fragment
    ) : this(state, 2, fragment)

    /**
     * Stored as id 1 with the state and entry; flag is not kept.
     */
    constructor(
        state: NavController.NavControllerNavigatorState,
        entry: NavBackStackEntry,
        flag: Boolean
    ) : this(state, 1, entry)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Ids 0 to 4 pick a callback; any other id falls through to the colony first-contact
        // branch.
        when (lambdaId) {
            0 -> {
                val view = receiver as View
                val fragment = argument as GalaxyMapFragment
                // Posted to the view's queue, so it runs later on the view's thread and not inside
                // this call.
                view.post(GalaxyMapFragmentExternalSyntheticLambda36(fragment, 1))
            }
            1 -> {
                val state = receiver as NavController.NavControllerNavigatorState
                val entry = argument as NavBackStackEntry
                // The read and the write of the back stack happen under one lock so no other
                // change can land between them. If entry is absent, takeWhile keeps the whole
                // list.
                synchronized(state.backStackLock) {
                    // drop the entry and everything above it
                    state._backStack.value = state._backStack.value.takeWhile { it != entry }
                }
            }
            2 -> {
                val state = receiver as NavController.NavControllerNavigatorState
                val fragment = argument as Fragment
                for (entry in state.transitionsInProgress.value) {
                    if (FragmentNavigator.isLoggingEnabled()) {
                        Objects.toString(entry)
                        Objects.toString(fragment)
                    }
                    // Every transition in progress is marked complete, not only those of this
                    // fragment.
                    state.markTransitionComplete(entry)
                }
            }
            3 -> {
                val game = receiver as GameController
                val info = argument as PlayerInfo
                // The AI entry is created even when the early return below fires.
                game.ais.getOrPut(info.player) { AiPlayer() }
                val controller = game.makePlayerController(info)
                val currentGame = controller.gameController
                val player = controller.player
                // nothing to do until the player owns a star
                if (controller.stars().none { it.isOwn }) return

                val mode = controller.mode
                val self = controller.self
                val contacts = controller.contacts
                // Outside normal mode the AI proposes an alliance to every contact on every call,
                // with no weighing.
                if (mode !is NormalModeController) {
                    for (contact in contacts) {
                        controller.propose(contact, RelationType.Alliance)
                    }
                } else {
                    val aiData = player.aiData
                    val ownStars = controller.stars().filter { it.isOwn }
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
                    // Each enemy plus its allies; distinct() below counts a player allied to two
                    // enemies only once.
                    val enemySides = enemies.flatMap { enemy ->
                        contacts.filter { controller.effectiveRelations(it, enemy) == RelationType.Alliance } + enemy
                    }
                    var enemyStrength = 0.0f
                    for (enemy in enemySides.distinct()) {
                        enemyStrength += strengths[enemy]!!
                    }
                    controller.log(
                        "expand? $canExpand, $strength " + strengths.entries.joinToString(
                            transform = `Navigation$$ExternalSyntheticLambda0`(16) as (Map.Entry<PlayerInfo, Float>) -> CharSequence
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
                        // turnUpdated is set to turn + 1 once the update is done, so a second call
                        // in the same turn skips it.
                        if (opinion.turnUpdated < currentGame.data.turn + 1) {
                            // each move is (target weight, rate towards it)
                            val warMoves = buildList<Pair<Float, Float>> {
                                // On Easy the AI needs twice the local strength of the contact,
                                // otherwise 1.5 times. With theirs at 4 and factor 1.5, ours must
                                // be at least 6.
                                val factor = if (aiData.difficulty == AiDifficulty.Easy) 2.0f else 1.5f
                                if (controller.effectiveRelationsWith(contact) == RelationType.Peace) {
                                    val theirStars = controller.stars().filter { it.colony?.owner == contact }
                                    for (star in theirStars) {
                                        if (AiPlayer.localStrength(controller, star, contact) * factor <= AiPlayer.localStrength(controller, star, self)) {
                                            val size = star.size
                                            val colony = star.colony
                                            // Values that aren't known fall back to the star size,
                                            // or to 10 when the size is unknown too.
                                            val defaultValue = size?.toFloat() ?: 10.0f
                                            val population = colony?.population ?: defaultValue
                                            val factories = colony?.factories ?: defaultValue
                                            val troops = colony?.troops ?: defaultValue
                                            val colonyHull = player.colonyHull * (population + factories + troops)
                                            var damagePerTurn = 0.0f
                                            for (fleet in controller.fleets().filter { it.isOwn }) {
                                                val path = fleet.pathTo(star)
                                                damagePerTurn += if (path != null) {
                                                    var damage = 0.0f
                                                    for ((type, group) in fleet.ships) {
                                                        val count = group.count.toFloat()
                                                        // bombing power of one ship of each type
                                                        val rate = when (type.ordinal) {
                                                            0 -> 0.1f
                                                            1 -> player.bonus(InventionType.DestroyerBombs, 1.0f) * 0.1f
                                                            2 -> 0.5f
                                                            else -> 0.0f
                                                        }
                                                        damage = rate * count + damage
                                                    }
                                                    // Damage is spread over travel turns plus one, so
                                                    // far fleets weigh less: ten ships at 0.5 on a
                                                    // 4-turn path give 5 / 5 = 1 per turn.
                                                    damage / (path.turns + 1)
                                                } else {
                                                    0.0f
                                                }
                                            }
                                            // With no own fleet able to bomb, the hull-to-damage
                                            // ratio is infinite and no move is added.
                                            if ((if (damagePerTurn > 0.0f) colonyHull / damagePerTurn else Float.POSITIVE_INFINITY) < 10.0f) {
                                                add(Pair(0.25f, 0.2f))
                                                // One star that can be worn down in under 10 turns
                                                // is enough.
                                                break
                                            }
                                        }
                                    }
                                }
                                if (!canExpand && ownStars.isNotEmpty() && strength > theirStrength) {
                                    // With our strength 10 and theirs 4, the weight is (1 - 0.4) *
                                    // 0.1 = 0.06.
                                    add(Pair((1.0f - theirStrength / strength) * 0.1f, 0.5f))
                                }
                                val alliesAtWarWithThem = contacts.filter {
                                    controller.isAlliedWith(it) && controller.effectiveRelations(it, contact) == RelationType.War
                                }
                                // Our strength 10 against an ally of strength 5 gives 10 * 0.2 / 5
                                // = 0.4.
                                val allySupport = alliesAtWarWithThem.map { strength * 0.2f / strengths[it]!! }
                                if (allySupport.isNotEmpty()) {
                                    // The rate grows by 0.2 per ally and is capped at 1 when
                                    // applied.
                                    add(Pair(allySupport.sum(), allySupport.size * 0.2f))
                                }
                                if (controller.offeredRelationsFrom(contact) == RelationType.War || contacts.none { controller.atWarWith(it) }) {
                                    // The min of both ratios is at most 1, so this weight peaks at
                                    // 0.2 when both sides are equally strong.
                                    add(Pair(min(strength / theirStrength, theirStrength / strength) * 0.2f, 0.1f))
                                }
                                // This baseline is always added, so maxOf below never sees an
                                // empty list.
                                add(Pair(-0.2f, 1.0f))
                                controller.log(
                                    contact.name + ": w=" + joinToString(
                                        transform = `Navigation$$ExternalSyntheticLambda0`(17) as (Pair<Float, Float>) -> CharSequence
                                    )
                                )
                            }
                            // The new weight is the largest result over all moves; rates above 1
                            // are cut to 1.
                            opinion.warWeight = warMoves.maxOf {
                                Star_Packer.increase(opinion.warWeight, it.first, it.second.coerceAtMost(1.0f))
                            }

                            val allianceMoves = buildList<Pair<Float, Float>> {
                                // The contact and this player are left out of both side sums.
                                val excluded = arrayOf(contact, self)
                                val alliedStrength = strengths.entries
                                    .filter { it.key !in excluded && controller.isAlliedWith(it.key) }
                                    .fold(0.0f) { total, entry -> entry.value + total }
                                val ourSide = strength + alliedStrength
                                val theirAllies = strengths.entries
                                    .filter { it.key !in excluded && controller.effectiveRelations(it.key, contact) == RelationType.Alliance }
                                    .fold(0.0f) { total, entry -> entry.value + total }
                                // With ourSide 4 against 9, 8 < 9 holds and the move is added.
                                if (!canExpand && ourSide * 2.0f < theirStrength + theirAllies) {
                                    add(Pair(0.1f, 0.5f))
                                }
                                if (contacts.any { controller.atWarWith(it) }) {
                                    if (!controller.atWarWith(contact) && ourSide < enemyStrength) {
                                        add(Pair(theirStrength * 0.2f / strength, 0.35f))
                                    }
                                }
                                val alliesAlliedWithThem = contacts.filter {
                                    controller.isAlliedWith(it) && controller.effectiveRelations(it, contact) == RelationType.Alliance
                                }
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
                                        transform = `Navigation$$ExternalSyntheticLambda0`(18) as (Pair<Float, Float>) -> CharSequence
                                    )
                                )
                            }
                            opinion.allianceWeight = allianceMoves.maxOf {
                                Star_Packer.increase(opinion.allianceWeight, it.first, it.second.coerceAtMost(1.0f))
                            }
                            opinion.turnUpdated = currentGame.data.turn + 1
                            controller.log(contact.name + "> w=" + opinion.warWeight + " a=" + opinion.allianceWeight)

                            // A fresh countdown starts at 0 and drops to -1 at once, so the first
                            // evaluation may propose right away.
                            if (!relationCountdown.containsKey(contact)) {
                                relationCountdown[contact] = 0
                            }
                            relationCountdown[contact] = relationCountdown[contact]!! - 1
                            // War wins a tie with alliance; when both weights are negative the aim
                            // is peace.
                            val desired = if (opinion.warWeight >= 0.0f && opinion.warWeight >= opinion.allianceWeight) {
                                RelationType.War
                            } else if (opinion.allianceWeight >= 0.0f) {
                                RelationType.Alliance
                            } else {
                                RelationType.Peace
                            }
                            // A proposal is made only after the countdown runs out and when the
                            // current proposal differs.
                            if (relationCountdown[contact]!! <= 0 && controller.proposedRelationsWith(contact) != desired) {
                                controller.propose(contact, desired)
                                // The countdown drops by one per evaluated turn, so an alliance
                                // waits 5 evaluations and anything else 3.
                                relationCountdown[contact] = if (desired == RelationType.Alliance) 5 else 3
                            }
                        }
                    }
                }

                // The sequence is lazy, so the filter runs again for every star in the loop.
                val hostileFleets = controller.fleets().asSequence()
                    .filter(AppViewModelExternalSyntheticLambda0(9, controller) as (FleetController) -> Boolean)
                for (star in controller.stars()) {
                    // avoid is also reset to false on stars where no matching fleet sits.
                    star.avoid = hostileFleets.map { it.atStar }.indexOf(star) >= 0
                }

                val ownFleets = controller.fleets().filter { it.isOwn }
                // Mutable so every route sent below is added, keeping later scouts off stars
                // already on a route.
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
                    // At war only a tenth of the military ships count, floored: 25 ships allow 2
                    // scouts.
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
                    // There is at least one own star here. With 9 stars the limit is 2 + 2 = 4,
                    // and fleets already heading to unscouted stars are subtracted; a budget at or
                    // below 0 sends none.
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
                        // The nearest unexplored star whose route avoids guarded and targeted
                        // stars; when none is left, this fleet stops.
                        val path = unexplored.map { current.pathTo(it) }
                            .filter { it != null && it.waypoints.none { star -> guarded.contains(star) || targeted.contains(star) } }
                            .minByOrNull { it!!.turns } ?: break
                        val waypoints = path.waypoints
                        val target = waypoints.last()
                        // The first type in priority order that the fleet holds; if it holds none,
                        // this fleet stops.
                        val shipType = AiPlayer.scoutShipPriority.firstOrNull { current.ships.containsKey(it) } ?: break
                        for ((type, group) in current.ships) {
                            // Exactly one ship of the chosen type is selected and all others are
                            // cleared.
                            group.selected = if (type == shipType) 1 else 0
                        }
                        val split = current.send(target)
                        // When send returns a fleet, the next scouts are taken from it.
                        if (split != null) {
                            current = split
                        }
                        sent++
                        scoutBudget--
                        unexplored.remove(target)
                        // The whole route is marked, not only the target.
                        targeted.addAll(waypoints)
                    }
                }

                AiPlayer.buildShips(controller)
                AiPlayer.doColonization(controller)
                AiPlayer.moveMilitaryShips(controller)
                val technologies = arrayOf(Technology.Chemistry, Technology.Mathematics, Technology.Physics, Technology.Sociology)
                // The lowest level of the four wins; on a tie, the first in array order.
                player.selectedTech = technologies.minBy { controller.info(it).level }
            }
            4 -> {
                val player = receiver as Player
                val fleet = argument as Fleet
                player.diplomacyEvents.add(FirstContactFleetEvent(fleet.owner, fleet))
            }
            else -> {
                val player = receiver as Player
                val colony = argument as Colony
                player.mapEvents.add(FirstContactStarEvent(colony.star, colony.owner))
            }
        }
    }
}
