/*
 * Shows a dialog that breaks down a factory's limit and maximum usage from fragment arguments:
 * star size, population, optional void economy and starlift multipliers, and a construction focus
 * flag. A missing multiplier defaults to 1.0, so it drops out of the products, and its row is
 * hidden.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.util.toString

class FactoryDescription : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_factory_description, container, false)

        // The Bundle getters return 0, 0.0 or false for absent SIZE, POP or FOCUS keys, so
        // omitting them yields zeros rather than an error.
        val size = requireArguments().getInt("SIZE")
        val pop = requireArguments().getFloat("POP")
        val voidMultiplier = requireArguments().getFloat("VOID_ECO", 1.0f)
        val starlift = requireArguments().getFloat("STARLIFT", 1.0f)
        val construction = requireArguments().getBoolean("FOCUS")

        view.findViewById<TextView>(R.id.factory_desc_star).text = size.toString()

        // Visibility depends on whether the key is present, not on its value, so an explicit 1.0
        // still shows its row.
        if (requireArguments().containsKey("VOID_ECO")) {
            view.findViewById<TextView>(R.id.factory_desc_void_eco).text = getString(
                R.string.multiplier_placeholder,
                voidMultiplier.toString(2),
            )
        } else {
            view.findViewById<View>(R.id.factory_desc_void_eco_row).visibility = View.GONE
        }

        if (requireArguments().containsKey("STARLIFT")) {
            view.findViewById<TextView>(R.id.factory_desc_starlifting).text = getString(
                R.string.multiplier_placeholder,
                starlift.toString(2),
            )
            // The same starlift multiplier is also shown in the manning section, because it scales
            // usage as well as the limit.
            view.findViewById<TextView>(R.id.factory_desc_starlifting_manning).text = getString(
                R.string.multiplier_placeholder,
                starlift.toString(2),
            )
        } else {
            view.findViewById<View>(R.id.factory_desc_starlifting_row).visibility = View.GONE
            view.findViewById<View>(R.id.factory_desc_starlifting_row_manning).visibility = View.GONE
        }

        // The limit is size times both multipliers; for example, size 10, void 1.5 and starlift 2
        // give 30.0.
        view.findViewById<TextView>(R.id.factory_desc_limit).text = (size * voidMultiplier * starlift).toString(1)

        view.findViewById<TextView>(R.id.factories_desc_pop).text = pop.toString(1)
        view.findViewById<TextView>(R.id.factories_desc_focus).text = getString(
            if (construction) R.string.construction_factory_usage
            else R.string.research_factory_usage
        )
        // Maximum usage is population times starlift, scaled to a third for research focus. For
        // example, population 9 with starlift 1 gives 9.0 for construction and 3.0 for research.
        view.findViewById<TextView>(R.id.factories_desc_usage_max).text = (pop
                * starlift
                * if (construction) 1.0f else 0.33333334f)
            .toString(1)

        return view
    }
}
