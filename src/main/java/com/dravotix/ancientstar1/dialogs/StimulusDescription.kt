/*
 * Shows a dialog explaining a stimulus bonus and its cap, using three floats read from the
 * fragment arguments under "POP", "EXPENSES" and "TECH". The bonus is imports divided by
 * population. The cap is population times the tech multiplier, and each value is formatted through
 * toString.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.utils.toString

class StimulusDescription : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.dialog_stimulus_description, container, false)

        // requireArguments throws if the fragment was created without an arguments bundle, and
        // getFloat yields 0 for a key that was not put.
        val population = requireArguments().getFloat("POP")
        val imports = requireArguments().getFloat("EXPENSES")
        val techMultiplier = requireArguments().getFloat("TECH")
        view.findViewById<TextView>(R.id.stimulus_desc_population).text = toString(1, population)
        view.findViewById<TextView>(R.id.stimulus_desc_imports).text = toString(1, imports)
        // Float division by a zero population gives Infinity or NaN instead of throwing; for
        // example, imports 3 and population 12 put 0.25 into the multiplier placeholder.
        view.findViewById<TextView>(R.id.stimulus_desc_bonus).text = getString(R.string.multiplier_placeholder, toString(2, imports/population))
        view.findViewById<TextView>(R.id.stimulus_desc_population_cap).text = toString(1, population)
        view.findViewById<TextView>(R.id.stimulus_desc_cap_tech).text = getString(R.string.multiplier_placeholder, toString(1, techMultiplier))
        // The total cap is the product shown by the two rows above; for example, population 10
        // with a 1.5 multiplier gives 15.
        view.findViewById<TextView>(R.id.stimulus_desc_cap_total).text = toString(1, population * techMultiplier)

        return view
    }
}
