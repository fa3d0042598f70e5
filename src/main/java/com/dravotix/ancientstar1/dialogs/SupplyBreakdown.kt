/*
 * Shows a dialog that breaks supply into income, expenses and optional returns, all read from the
 * fragment arguments. Income and returns go through incomeFormatter. Expenses are negated and
 * passed to toString, so they read as a deduction.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.utils.incomeFormatter
import com.dravotix.ancientstar1.utils.toString

class SupplyBreakdown : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.dialog_supply_breakdown, container, false)
        val income = view.findViewById<TextView>(R.id.supply_income)
        income.text = incomeFormatter.format(requireArguments().getFloat("INCOME"))

        val expanses = view.findViewById<TextView>(R.id.supply_expanses)
        // The sign is flipped here, so callers pass expenses as a positive amount; for example, 4
        // is shown as -4.
        expanses.text = toString(1, -requireArguments().getFloat("EXPENSES"))

        // The returns row depends on whether the key is present, not on its value, so an explicit
        // 0 is still displayed.
        if(requireArguments().containsKey("RETURNS")){
            val returns = view.findViewById<TextView>(R.id.supply_returns)
            returns.text = incomeFormatter.format(requireArguments().getFloat("RETURNS"))
        }
        else{
            view.findViewById<View>(R.id.supply_returns_row).visibility = View.GONE
        }

        return view
    }
}
