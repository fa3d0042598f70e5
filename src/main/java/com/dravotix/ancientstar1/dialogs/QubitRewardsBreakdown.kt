/*
 * Shows a dialog listing qubit rewards. It reads two parallel integer lists from the arguments,
 * string resource ids under NAMES and amounts under VALUES. It pairs them with zip and inflates
 * one item_qubit_reward row per pair into the reward list. Because zip stops at the shorter list,
 * any extra entries in the longer list are not shown.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.utils.fillContainer

class QubitRewardsBreakdown : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_qubit_reward_breakdown, container, false)
        val rewardList = root.findViewById<ViewGroup>(R.id.reward_list)
        // Both lists are required: the !! makes a missing key throw while the view is being
        // created. Each NAMES entry must be a valid string resource id for getString in
        // bindReward.
        val names = requireArguments().getIntegerArrayList("NAMES")!!
        val values = requireArguments().getIntegerArrayList("VALUES")!!
        // Each row shows the reward's name and its qubit value.
        val bindReward: (Pair<Int, Int>, View) -> Unit = { (nameId, value), row ->
            row.findViewById<TextView>(R.id.reward_name).text = getString(nameId)
            row.findViewById<TextView>(R.id.reward_value).text = value.toString()
        }
        // fill out the reward list with name and value pairs
        fillContainer(
            rewardList,
            R.layout.item_qubit_reward,
            names.zip(values),
            bindReward,
            false
        )
        return root
    }
}
