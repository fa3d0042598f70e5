/*
 * Collects a player's report list from its map, research and diplomacy events, and each kind is
 * switched by a report_* setting. Ship builds merge into one ShipsBuiltTotalInfo of non-colony
 * ships, plus one colony-ship-only event for each build that made colony ships. Hostile
 * bombardments and invasions become one ColonyLostInfo per location. The result mixes types in a
 * fixed order, so consumers must check each item's type.
 */
package com.dravotix.ancientstar1

import android.content.Context

import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.BombardmentEventInfo
import com.dravotix.ancientstar1.core.events.ColonizationEventInfo
import com.dravotix.ancientstar1.core.events.FirstContactFleetEventInfo
import com.dravotix.ancientstar1.core.events.FirstContactStarEventInfo
import com.dravotix.ancientstar1.core.events.InvasionEventInfo
import com.dravotix.ancientstar1.core.events.RelationChangeEventInfo
import com.dravotix.ancientstar1.core.events.RelationPropositionEventInfo
import com.dravotix.ancientstar1.core.events.ScoutEventInfo
import com.dravotix.ancientstar1.core.events.ShipsBuiltEvent
import com.dravotix.ancientstar1.core.events.ShipsBuiltEventInfo
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.get
import com.dravotix.ancientstar1.game.ColonyLostInfo
import com.dravotix.ancientstar1.game.ShipsBuiltTotalInfo
import com.dravotix.ancientstar1.utils.setting

/**
 * The reports to show for this player, filtered by the report_* settings.
 */
fun PlayerController.reports(ctx: Context): List<Any> {
    val controller = this
    val forPlayer = controller.self
    val events = controller.mapEvents()

    // Each ship build feeds both the summary and the colonizer reports.
    val shipBuilds = events.mapNotNull { it as? ShipsBuiltEventInfo }
    val allShipTypes = ShipType.entries.toTypedArray()
    // With the setting off no type is counted, so the summary stays empty and is not added.
    val reportedShipTypes: Array<ShipType> = when (setting(ctx, "report_new_ships")) {
        true -> allShipTypes
        false -> arrayOf()
    }
    // Totals each type over all builds, and a build lacking the type counts 0; e.g. builds of 3
    // and 2 destroyers give Destroyer to 5.
    val allCounts = reportedShipTypes.map {
        it to shipBuilds.sumOf { build -> build.event.ships.get(it, 0) }
    }
    // Colony ships are reported separately.
    val shipsSummary = ShipsBuiltTotalInfo(
        allCounts.filter { it.second > 0 && it.first != ShipType.ColonyShip }.toMap()
    )

    val reportNewColonizer = setting(ctx, "report_new_colonizer")
    // Each build holding colony ships is copied into an event with only its colony ship count, at
    // the same location and for the same player.
    val newColonizers = when (reportNewColonizer) {
        true -> shipBuilds
        false -> emptyList<ShipsBuiltEventInfo>()
    }.filter { ShipType.ColonyShip in it.event.ships }
        .map {
            ShipsBuiltEventInfo(
                ShipsBuiltEvent(
                    it.event.location,
                    mapOf(ShipType.ColonyShip to it.event.ships.get(ShipType.ColonyShip, 0))
                ),
                it.forPlayer
            )
        }

    // Keeps bombardments and invasions by a player other than this one, at locations whose isOwn
    // is false. distinctBy leaves one report per location, so a star both bombarded and invaded is
    // reported once.
    val lostColonies = when (setting(ctx, "report_lost_colonizer")) {
        true -> controller.mapEvents()
        false -> emptyList<AMapEventInfo>()
    }.filter {
        (it is BombardmentEventInfo && it.attacker != forPlayer ||
            it is InvasionEventInfo && it.attacker != forPlayer) && !it.location.isOwn
    }.distinctBy { it.location }.map { ColonyLostInfo(it.location) }

    // Order of the result: research, star first contacts, diplomacy, ship summary, lost colonies,
    // new colonizers, new colonies, scouting.
    return buildList<Any> {
        when (setting(ctx, "report_research")) {
            true -> addAll(controller.researchEvents)
            false -> {}
        }

        addAll(
            when (setting(ctx, "report_first_contact")) {
                true -> controller.mapEvents().mapNotNull { it as? FirstContactStarEventInfo }
                false -> listOf<FirstContactStarEventInfo>()
            }
        )

        // Diplomacy events of any other type are always kept.
        addAll(controller.diplomacyEvents.filter {
            when (it) {
                is FirstContactFleetEventInfo -> setting(ctx, "report_first_contact")
                is RelationChangeEventInfo -> setting(ctx, "report_relation_change")
                is RelationPropositionEventInfo -> setting(ctx, "report_relation_proposition")
                else -> true
            }
        })

        // The summary is added only when at least one non-colony ship was counted.
        if (shipsSummary.ships.values.sum() > 0) add(shipsSummary)
        addAll(lostColonies)
        addAll(newColonizers)

        if (setting(ctx, "report_new_colony")) {
            addAll(controller.mapEvents().mapNotNull { it as? ColonizationEventInfo })
        }

        if (setting(ctx, "report_scouting")) {
            addAll(controller.mapEvents().mapNotNull { it as? ScoutEventInfo })
        }
    }
}
