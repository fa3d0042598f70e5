/*
 * Builds a dialog summarizing one bombardment event that the activity-scoped view model holds in
 * mapEvent. The title names the event's location, a list shows one row per nonzero damage
 * category, and the header and strength lines depend on the event's attacker, player and
 * strengths. The view model must hold a BombardmentEventInfo before this dialog is created.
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
import com.dravotix.ancientstar1.core.events.BombardmentEventInfo
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.toString

class BombardmentLog : DialogFragment() {

    private val viewModel: AppViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.dialog_bombardment_log, container, false)

        // The unchecked cast throws ClassCastException if mapEvent holds any other event type, so
        // callers must set it first.
        val eventInfo = viewModel.mapEvent as BombardmentEventInfo
        val event = eventInfo.event

        rootView.findViewById<TextView>(R.id.bombardment_log_title).text = getString(
            R.string.bombardment_log_title,
            nameOf(requireContext(), eventInfo.location, StarNameLength.Full)
        )

        val lossLabels = rootView.findViewById<ViewGroup>(R.id.bombardment_log_losses)

        // Each damage map is summed over all its values, and only positive totals get a row. For
        // example, population values 2 and 3 give one row with total 5. If every total is 0, the
        // list is empty and no loss rows appear.
        val lossKeys = buildList {
            if (event.populationDamage.values.sum() > 0)
                add(event.populationDamage.values.sum() to R.string.bombardment_log_pop_loss)
            if (event.factoryDamage.values.sum() > 0)
                add(event.factoryDamage.values.sum() to R.string.bombardment_log_factory_loss)
            if (event.troopDamage.values.sum() > 0)
                add(event.troopDamage.values.sum() to R.string.bombardment_log_troop_loss)
        }

        // Each pair carries the summed loss first and the string resource second, and the loss is
        // formatted into that string.
        lossLabels.fillContainer(R.layout.item_label_only, lossKeys, { loss, label ->
            (label as TextView).text = resources.getString(loss.second, toString(1, loss.first))
        }, false)

        // The header reads as damages dealt when the player is the attacker, and otherwise reuses
        // the combat-log losses string.
        rootView.findViewById<TextView>(R.id.bombardment_log_damages_header).text = getString(
            if (eventInfo.attacker == eventInfo.player)
                R.string.bombardment_log_damages
            else
                R.string.combat_log_losses
        )

        rootView.findViewById<TextView>(R.id.bombardment_log_attack_tech).text =
            getString(R.string.multiplier_placeholder, toString(1, event.attackStrength))

        rootView.findViewById<TextView>(R.id.bombardment_log_defense_tech).text =
            getString(R.string.multiplier_placeholder, toString(1, event.defenseStrength))

        return rootView
    }
}
