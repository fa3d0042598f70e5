/*
 * Feeds the message list in the bottom sheet from one flat position space, where the first
 * reports.size positions are turn reports and the rest are read messages. getView turns each
 * report type into an icon and a formatted string, picking string resources from the event's enum
 * fields. Message rows get a generic icon and a title read from a string array that is looked up
 * by name at runtime. Clicks are not handled here; the owning list reads reports and the two
 * callbacks to route them.
 */
package com.dravotix.ancientstar1.bottominfos

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.events.ColonizationEventInfo
import com.dravotix.ancientstar1.core.events.FirstContactFleetEventInfo
import com.dravotix.ancientstar1.core.events.FirstContactStarEventInfo
import com.dravotix.ancientstar1.core.events.InventionEventInfo
import com.dravotix.ancientstar1.core.events.RelationChangeEventInfo
import com.dravotix.ancientstar1.core.events.RelationPropositionEventInfo
import com.dravotix.ancientstar1.core.events.ResearchEventInfo
import com.dravotix.ancientstar1.core.events.ScoutEventInfo
import com.dravotix.ancientstar1.core.events.ShipsBuiltEventInfo
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.game.ColonyLostInfo
import com.dravotix.ancientstar1.game.ShipsBuiltTotalInfo
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.shipCountText
import com.dravotix.ancientstar1.utils.shipTypeIcon

/**
 * Holds reports as Any so turn events and UI-side summaries such as ShipsBuiltTotalInfo can share
 * one list. Each message is a key naming a string array, plus an index into that array. The
 * adapter never calls onEventOpen or onShowPrompt itself; the list's click listener does.
 */
class MessageAdapter(
    val player: PlayerController,
    val reports: List<Any>,
    val messages: List<Pair<String, Number>>,
    val context: Context,
    val onEventOpen: (Any) -> Unit,
    val onShowPrompt: () -> Unit
): BaseAdapter() {
    override fun areAllItemsEnabled(): Boolean = false

    /**
     * With 3 reports and 2 messages the count is 5, and position 4 maps to messages[1].
     */
    override fun getCount(): Int = reports.size + messages.size

    // Reports come first, followed by the read messages
    override fun getItem(position: Int): Any = if (position >= 0 && position < reports.size) reports[position]
        else messages[position - reports.size]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = true

    @SuppressLint("DiscouragedApi")
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is, so every branch below must set both the icon and the
        // text, or stale content from an earlier row would show.
        val adapterView = view ?: LayoutInflater.from(context)
            .inflate(R.layout.item_map_selection, parent, false)

        val resources = context.resources

        // Each branch yields a drawable id paired with the finished text. The when tests the
        // report's runtime type from top to bottom, and any type not listed makes getView throw.
        val (icon, description) = if (position >= 0 && position < reports.size) when(val report = reports[position]) {
            is ResearchEventInfo -> {
                // The when covers every Technology value, so adding a field will not compile until
                // it gets a name string here.
                val field = context.getString(when (report.event.field) {
                    Technology.Chemistry -> R.string.chemistry_tech_name
                    Technology.Physics -> R.string.physics_tech_name
                    Technology.Sociology -> R.string.sociology_tech_name
                    Technology.Mathematics -> R.string.mathematics_tech_name
                })

                R.drawable.research_icon to
                        resources.getString(R.string.research_event, field)
            }
            is InventionEventInfo -> {
                val invention = report.event.invention

                R.drawable.research_icon to resources
                    .getString(R.string.invention_event, nameOf(context, invention.group, invention.level))
            }
            is ColonizationEventInfo -> R.drawable.colonization_icon to resources
                .getString(R.string.colonization_event,
                    nameOf(context, report.location, StarNameLength.Full))
            is FirstContactStarEventInfo -> R.drawable.diplomacy_icon to resources
                .getString(R.string.first_contact_event, report.contact.name)
            is FirstContactFleetEventInfo -> R.drawable.diplomacy_icon to resources
                .getString(R.string.first_contact_event, report.contact.name)
            is RelationChangeEventInfo -> R.drawable.diplomacy_icon to resources
                .getString(when (report.event.newRelation) {
                    RelationType.War -> R.string.relation_event_war
                    RelationType.Peace -> R.string.relation_event_peace
                    RelationType.Alliance -> R.string.relation_event_alliance
                }, report.contact.name)
            is RelationPropositionEventInfo -> R.drawable.diplomacy_icon to resources
                .getString(when (report.event.proposition) {
                    RelationType.War -> R.string.proposition_event_war
                    // Peace wording depends on the current effective relation with the proposer:
                    // from an alliance it reads as peace from alliance, and from anything else as
                    // peace from war.
                    RelationType.Peace -> if (player.effectiveRelationsWith(report.contact) ==
                        RelationType.Alliance) R.string.proposition_event_peace_from_alliance
                        else R.string.proposition_event_peace_from_war
                    RelationType.Alliance -> R.string.proposition_event_alliance
                }, report.contact.name)
            is ShipsBuiltTotalInfo -> R.drawable.factory to resources.getString(
                R.string.ships_built_event, shipCountText(context, report.ships)
            )
            is ShipsBuiltEventInfo -> {
                // The icon shows the ship type built in the largest number
                val mostBuiltShip = report.event.ships.maxBy { it.value }.key

                // maxBy throws on an empty map and returns the first entry on a tie, so
                // {Cruiser=3, Destroyer=5} shows the destroyer icon. joinToString uses its default
                // ", " separator and writes one count string per ship type in map order. The
                // star's full name fills the last format argument.
                shipTypeIcon(mostBuiltShip) to resources.getString(R.string.ships_built_at_event,
                    report.event.ships.entries.joinToString {
                        // As in the research branch, this covers every ShipType, and each prefix
                        // string is formatted with the built count.
                        context.getString(when (it.key) {
                            ShipType.Cruiser -> R.string.cruiser_prefix_count
                            ShipType.Destroyer -> R.string.destroyer_prefix_count
                            ShipType.Battleship -> R.string.battleship_prefix_count
                            ShipType.ColonyShip -> R.string.colony_ship_prefix_count
                            ShipType.TroopTransport -> R.string.troop_ship_prefix_count
                        }, it.value)
                    }, nameOf(context, report.location, StarNameLength.Full)
                )
            }
            is ScoutEventInfo -> R.drawable.star to resources
                .getString(R.string.scout_event, nameOf(context, report.location, StarNameLength.Full))
            is ColonyLostInfo -> R.drawable.star_lost to resources
                .getString(R.string.colony_lost_event,
                    nameOf(context, report.location, StarNameLength.Full))
            else -> throw Exception()
        } else {
            // Message titles are looked up in a string array named after the message key
            val (key, index) = messages[position - reports.size]
            // If no array named key_title exists, getIdentifier returns 0 and getStringArray then
            // throws. An index past the array's end also throws; index 2 picks the third title.
            R.drawable.message_icon to context.resources.getStringArray(
                context.resources.getIdentifier(
                    "${key}_title", "array", context.packageName)
            )[index.toInt()]
        }

        adapterView.findViewById<ImageView>(R.id.item_icon)
            .setImageResource(icon)
        adapterView.findViewById<TextView>(R.id.item_description)
            .text = description

        return adapterView
    }
}
