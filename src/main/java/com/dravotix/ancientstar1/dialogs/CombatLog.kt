/*
 * Shows a dialog reporting one combined space combat, taken from the map event held by the
 * activity-scoped view model. The title names the combat location. The summary container gets one
 * row per participant, showing that player's attack and defense multipliers and the ships they
 * lost. The steps container gets text lines grouped by subevent. Both the summary and the steps
 * are built from the same subevents list. In each subevent, forPlayer resolves the attacker and
 * defender into player info, which is then compared with each participant.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.events.CombinedSpaceCombatInfo
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.util.toString
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.shipTypeName
import kotlin.math.ceil
import kotlin.math.floor

class CombatLog: DialogFragment() {
    /**
     * The view model is shared with the hosting activity, so the dialog reads whatever event the
     * activity placed in mapEvent instead of receiving it through fragment arguments.
     */
    private val rootView: AppViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_combat_log, container, false)

        // The current map event must be a combined space combat when the dialog is created; any
        // other type makes this cast throw ClassCastException.
        val event = rootView.mapEvent as CombinedSpaceCombatInfo

        view.findViewById<TextView>(R.id.combat_log_title).text = getString(
            R.string.combat_log_title,
            nameOf(requireContext(), event.location, StarNameLength.Full),
        )

        view.findViewById<ViewGroup>(R.id.combat_log_summary).fillContainer(
            R.layout.item_combat_summary,
            event.participants,
            { player, entry ->
                entry.findViewById<TextView>(R.id.combat_log_name).text =
                    player.name ?: getString(R.string.uncontacted_name)

                val attackTech = entry.findViewById<TextView>(R.id.combat_log_attack_tech)
                // first throws NoSuchElementException if no subevent has this player as attacker.
                // The defense lookup below has the same requirement for the defender side.
                val attack = event.subevents.first { it.forPlayer.info(it.event.attacker) == player }
                attackTech.text = getString(
                    R.string.multiplier_placeholder,
                    attack.event.attackStrength.toString(1),
                )

                val defenseTech = entry.findViewById<TextView>(R.id.combat_log_defense_tech)
                val defense = event.subevents.first { it.forPlayer.info(it.event.defender) == player }
                defenseTech.text = getString(
                    R.string.multiplier_placeholder,
                    defense.event.defenseStrength.toString(1),
                )

                // Losses are summed over every subevent where this player defends. Kill records
                // are grouped by target ship type, their fractional kills are added, and the total
                // is floored. For example, 0.6 and 0.7 on one type make 1.3, shown as 1, while a
                // lone 0.9 floors to 0 and is dropped. The remaining pairs are ordered by ShipType
                // declaration order.
                val losses = event.subevents
                    .filter { it.forPlayer.info(it.event.defender) == player }
                    .flatMap { it.event.log }
                    .flatMap { it.kills }
                    .groupBy { it.target }
                    .map { (ship, events) -> ship to events.fold(0.0f) { total, log -> total + log.kills } }
                    .let { it.map { (ship, count) -> ship to floor(count).toInt() } }
                    .filter { it.second > 0 }
                    .sortedBy { (ship, _) -> ShipType.entries.indexOf(ship) }

                // When no whole ship was lost, the losses row is hidden instead of showing an
                // empty container.
                if (losses.isNotEmpty()) {
                    entry.findViewById<ViewGroup>(R.id.combat_log_losses).fillContainer(
                        R.layout.item_ship_count,
                        losses,
                        { (ship, count), losses ->
                            losses.findViewById<TextView>(R.id.ship_count_name).text =
                                getString(ship.shipTypeName())
                            losses.findViewById<TextView>(R.id.ship_count_count).text =
                                count.toString()
                        },
                        false,
                    )
                } else {
                    entry.findViewById<View>(R.id.combat_log_losses_row).visibility = View.GONE
                }
            },
            false,
        )

        view.findViewById<ViewGroup>(R.id.combat_log_steps).fillContainer(
            R.layout.item_label_only,
            buildList {
                // Each subevent becomes a block: a title naming attacker and defender, one line
                // per kill record, and an optional idle line. Blocks after the first are preceded
                // by an empty string, which renders as a blank label.
                for ((i, subround) in event.subevents.withIndex()) {
                    if (i > 0) {
                        add("")
                    }

                    val attack = subround.forPlayer.info(subround.event.attacker)
                    val defense = subround.forPlayer.info(subround.event.defender)
                    add(getString(R.string.combat_log_round_title, attack.name, defense.name))

                    // Attacker counts are rounded up with ceil, so 2.3 ships show as 3, while
                    // kills keep one decimal.
                    subround.event.log.forEach {
                        it.kills.forEach { kills ->
                            add(
                                getString(
                                    R.string.combat_log_step,
                                    ceil(kills.attackers).toInt(),
                                    getString(it.attacker.shipTypeName()),
                                    getString(kills.target.shipTypeName()),
                                    kills.kills.toString(1),
                                )
                            )
                        }
                    }

                    // Only log entries with a positive idle count are mentioned, and all of them
                    // are joined into a single line.
                    val idles = subround.event.log.filter { it.idle > 0.0f }
                    if (idles.isNotEmpty()) {
                        add(getString(
                            R.string.combat_log_idle,
                            idles.joinToString {
                                // An entry that both idled and scored kills uses the except
                                // format, listing the target types of its kills next to its
                                // rounded-up idle count.
                                if (it.kills.isNotEmpty()) {
                                    getString(
                                        R.string.combat_log_idle_except_placeholder,
                                        ceil(it.idle).toInt(),
                                        getString(it.attacker.shipTypeName()),
                                        it.kills.joinToString {
                                            getString(
                                                R.string.combat_log_idle_except_item_placeholder,
                                                getString(it.target.shipTypeName()),
                                            )
                                        }
                                    )
                                } else {
                                    getString(
                                        R.string.combat_log_idle_placeholder,
                                        ceil(it.idle).toInt(),
                                        getString(it.attacker.shipTypeName())
                                    )
                                }
                            }
                        ))
                    }
                }
            },
            { line, label -> (label as TextView).text = line },
            false,
        )

        return view
    }
}
