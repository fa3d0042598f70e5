/*
 * Explains a star's industry output. It shows each input factor from the arguments and how much of
 * the expected output was actually produced, and it reveals the rich row only for rich stars.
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

class IndustryOutputDescription : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_industry_output_desc, container, false)

        val pop = requireArguments().getFloat("POP")
        val factories = requireArguments().getFloat("FACTORIES")
        val chem = requireArguments().getFloat("TECH")
        // A rich star doubles the expected output; otherwise the factor is a neutral 1.
        val rich = if (requireArguments().getBoolean("RICH")) 2f else 1f
        val stimulus = requireArguments().getFloat("STIM")
        val industry = requireArguments().getFloat("OUT")

        view.findViewById<TextView>(R.id.industry_out_desc_population).text = getString(R.string.change_placeholder, toString(1, pop))
        view.findViewById<TextView>(R.id.industry_out_desc_factories).text = getString(R.string.change_placeholder, toString(1, factories))
        view.findViewById<TextView>(R.id.industry_out_desc_chemistry).text = getString(R.string.multiplier_placeholder, toString(1, chem))
        view.findViewById<TextView>(R.id.industry_out_desc_stimulus).text = getString(R.string.multiplier_placeholder, toString(1, stimulus))

        // Expected output is (population + factories) × rich × tech × stimulus, floored at 1 so
        // the division below never uses zero. For example, pop 4, factories 6, rich 2, tech 1.5
        // and stimulus 1 give 30; an actual output of 15 then shows as 0.50.
        val expected = maxOf((pop + factories) * rich * chem * stimulus, 1f)
        view.findViewById<TextView>(R.id.industry_out_desc_usage).text =
            getString(R.string.multiplier_placeholder, toString(2, industry / expected))

        view.findViewById<TextView>(R.id.industry_out_desc_total).text = toString(1, industry)

        // The rich row becomes visible only for a rich star; for other stars its visibility is
        // left unchanged.
        if (rich != 1f)
            view.findViewById<View>(R.id.industry_out_row_rich).visibility = View.VISIBLE

        return view
    }

}
