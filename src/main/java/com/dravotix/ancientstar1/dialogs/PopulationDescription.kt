/*
 * Builds a dialog that explains a colony's population growth using only fragment arguments: star
 * size, current and next population, an optional VOID_ECO multiplier, a pleasant flag and a
 * natalism level. It computes a population limit from these and shows it. Rows whose inputs are
 * absent are hidden. The growth table is filled only when the next population is larger than the
 * current one.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.util.toString
import com.dravotix.ancientstar1.utils.nameOf

/*
 * Shows a simplified breakdown of population growth.
 */

class PopulationDescription : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.dialog_population_description, container, false)
        // create the UI from the arguments
        val size = requireArguments().getInt("SIZE")
        val pop = requireArguments().getFloat("POP")
        val nextPop = requireArguments().getFloat("NEXT_POP")
        // Defaults to 1 when the key is absent, so the limit is unchanged. Whether the VOID_ECO
        // rows show is decided below by the key's presence, not by this value.
        val voidEco = requireArguments().getFloat("VOID_ECO", 1f)
        val pleasant = requireArguments().getBoolean("PLEASANT", false)
        val natalism = requireArguments().getInt("NATALISM", 0)
        // The if expression is the last factor, so a pleasant star raises the limit by half. For
        // example, size 10, VOID_ECO 0.8 and pleasant give 10 × 0.8 × 1.5 = 12.0.
        val limit = size * voidEco * if (pleasant) 1.5f else 1f
        rootView.findViewById<TextView>(R.id.population_desc_star).text = size.toString()
        if (!pleasant) {
            rootView.findViewById<View>(R.id.population_desc_pleasant_row).visibility = View.GONE
            rootView.findViewById<View>(R.id.population_desc_pleasant_growth_row).visibility = View.GONE
        }
        // Checks that the key is present rather than its value, so an explicitly passed 1.0 still
        // shows both multiplier rows.
        if (requireArguments().containsKey("VOID_ECO")) {
            rootView.findViewById<TextView>(R.id.population_desc_void_eco).text =
                getString(R.string.multiplier_placeholder, voidEco.toString(2))
            rootView.findViewById<TextView>(R.id.population_desc_void_eco_min).text =
                getString(R.string.multiplier_placeholder, voidEco.toString(2))
        } else {
            rootView.findViewById<View>(R.id.population_desc_void_eco_row).visibility = View.GONE
            rootView.findViewById<View>(R.id.population_desc_void_eco_min_row).visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.population_desc_limit).text = limit.toString(1)
        // An equal or shrinking population hides the whole table, so the crowding, growth and
        // natalism rows are never filled in that case.
        if (pop >= nextPop) { // population is not growing, remove growth table
            rootView.findViewById<View>(R.id.population_growth_table).visibility = View.GONE
        } else { // calculate information needed for growth table
            rootView.findViewById<TextView>(R.id.population_desc_pop).text = pop.toString(1)
            // The crowding multiplier is 1 − pop/limit. For example, pop 6 with limit 12 shows
            // 0.50, and it falls toward 0 as the population nears the limit.
            rootView.findViewById<TextView>(R.id.population_desc_crowd).text =
                getString(R.string.multiplier_placeholder, (1 - (pop / limit)).toString(2))
            // The growth shown is the difference between next and current population. It is not
            // recomputed from the multipliers above.
            rootView.findViewById<TextView>(R.id.population_desc_growth).text = (nextPop - pop).toString(2)
            // The natalism row appears only when the key was passed. Otherwise the default level 0
            // is never used.
            if (requireArguments().containsKey("NATALISM")) {
                val popGrowth = InventionType.PopGrowth
                rootView.findViewById<TextView>(R.id.population_desc_natalism_name).text = getString(
                    R.string.header_placeholder,
                    nameOf(requireContext(), popGrowth, natalism)
                )
                // The natalism value is used directly as an index into PopGrowth.levels, so it
                // must be a valid level index or this line throws.
                rootView.findViewById<TextView>(R.id.population_desc_natalism_bonus).text = getString(
                    R.string.multiplier_placeholder,
                    popGrowth.levels[natalism].bonus.toString(2)
                )
            } else {
                rootView.findViewById<View>(R.id.population_desc_natalism_row).visibility = View.GONE
            }
        }
        return rootView
    }
}
