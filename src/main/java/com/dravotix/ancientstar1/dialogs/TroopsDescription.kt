/*
 * Shows a dialog explaining a star's troop limit and troop growth from fragment arguments. The
 * limit is the star size times an optional "VOID_ECO" multiplier, and that multiplier's row is
 * hidden when the key is absent. The growth table appears only for a positive "TROOP_DELTA".
 * Within it, the militarization row appears only when a level was passed, showing that level's
 * name and its bonus from InventionType.TroopGrowth.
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
import com.dravotix.ancientstar1.utils.toString
import com.dravotix.ancientstar1.utils.nameOf

class TroopsDescription : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.dialog_troop_description, container, false)
        val size = requireArguments().getInt("SIZE")
        val factories = requireArguments().getFloat("FACTORIES")
        val troopDelta = requireArguments().getFloat("TROOP_DELTA")
        val militarization = requireArguments().getInt("MILITARIZATION", 0)
        // A default of 1 keeps the limit equal to the size when no modifier is passed; for
        // example, size 8 gives 8, and with 1.25 it gives 10.
        val voidEco = requireArguments().getFloat("VOID_ECO", 1f)
        view.findViewById<TextView>(R.id.troops_desc_star).text = size.toString()
        if(requireArguments().containsKey("VOID_ECO")){
            view.findViewById<TextView>(R.id.troops_desc_void_eco).text =
                getString(R.string.multiplier_placeholder, toString(2, voidEco))
        }
        else{
            view.findViewById<View>(R.id.troops_desc_void_eco_row).visibility = View.GONE
        }

        // Int times Float yields a Float, so the limit is formatted like the other decimal values.
        view.findViewById<TextView>(R.id.troops_desc_limit).text = toString(1, size * voidEco)

        // A zero or negative delta hides the entire growth table, factories row included, not only
        // the growth value.
        if(troopDelta > 0){
            view.findViewById<TextView>(R.id.troop_desc_factories).text = toString(1, factories)
            view.findViewById<TextView>(R.id.troops_desc_growth).text = toString(1, troopDelta)
            if(requireArguments().containsKey("MILITARIZATION")){
                view.findViewById<TextView>(R.id.troops_growth_militarization_name).text =
                    getString(R.string.header_placeholder,
                        nameOf(requireContext(), InventionType.TroopGrowth, militarization))
                // The passed level indexes TroopGrowth.levels directly, so a value outside that
                // list throws.
                view.findViewById<TextView>(R.id.troops_growth_militarization_bonus).text =
                    getString(R.string.multiplier_placeholder,
                        toString(1, InventionType.TroopGrowth.levels[militarization].bonus))
            }
            else{
                view.findViewById<View>(R.id.troops_growth_militarization_row).visibility = View.GONE
            }
        }
        else{
            view.findViewById<View>(R.id.troops_growth_table).visibility = View.GONE
        }

        return view
    }
}
