/*
 * Shows a dialog explaining a colony's supply output, taking the colony from the activity-scoped
 * AppViewModel rather than from arguments. It fills the population and factory changes and hides
 * the gems row unless the star trait is Gems. It shows imports only while stimulation is on, and
 * it computes a net figure and returns that are zeroed below Own intel. As an example of the net
 * figure, supplyExpanse 2 with 10 workable factories and population 20 on a Gems star gives 2 + 30
 * × 0.1 × 2.5 = 9.5. colonyInfo, population and factories must be non-null when the view is
 * created, or the !! operators throw.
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
import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.utils.toString

class SupplyOutputDescription : DialogFragment() {
    /**
     * Scoped to the hosting activity, so it shows whichever colony the activity has stored in
     * colonyInfo.
     */
    val rootView: AppViewModel by activityViewModels()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.dialog_supply_output, container, false)
        val colony = rootView.colonyInfo!!.colony

        view.findViewById<TextView>(R.id.supply_out_desc_population).text = getString(R.string.change_placeholder, toString(1, colony.population!!))

        view.findViewById<TextView>(R.id.supply_out_desc_factories).text = getString(R.string.change_placeholder, toString(1, colony.factories!!))

        // Only Gems stars keep the gems row, which matches the 2.5 factor applied in the net
        // figure below.
        if(colony.star.trait != TraitType.Gems) view.findViewById<View>(R.id.supply_out_desc_gems_row).visibility = View.GONE

        // Comparing with true treats a null stimulate as off, so the imports row is hidden in that
        // case.
        if(colony.stimulate == true) view.findViewById<TextView>(R.id.supply_out_desc_imports).text = toString(1, colony.supplyExpanse)
        else view.findViewById<View>(R.id.supply_out_desc_imports_row).visibility = View.GONE


        // Without at least Own intel on the colony, the numbers are not revealed.
        view.findViewById<TextView>(R.id.supply_out_desc_net).text =
            toString(1,
                if(colony.intelLevel >= IntelLevel.Own)
                    colony.supplyExpanse +
                            (colony.colony.workableFactories + colony.colony.population) * 0.1f *
                            (if(colony.colony.star.trait == TraitType.Gems) 2.5f else 1f)
                else 0f)

        (if(colony.intelLevel >= IntelLevel.Own) colony.colony.supplyReturn else 0f).apply {
            // The value tested here is already 0 below Own intel, so the returns row is hidden
            // both when returns are not positive and when intel is too low.
            if(this > 0f)
                view.findViewById<TextView>(R.id.supply_out_desc_returns).text =
                    toString(1, if (colony.intelLevel >= IntelLevel.Own) colony.colony.supplyReturn else 0f)
            else view.findViewById<View>(R.id.supply_out_desc_returns_row).visibility = View.GONE
        }

        return view
    }
}
