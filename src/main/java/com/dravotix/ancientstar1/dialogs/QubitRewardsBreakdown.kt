package com.dravotix.ancientstar1.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R

class QubitRewardsBreakdown : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.dialog_qubit_reward_breakdown, container, false)
        val rewardList = root.findViewById<ViewGroup>(R.id.reward_list)
        // Both lists are required, and `!!` throws if either is missing. zip pairs by position and
        // drops extras from the longer list.
        val names = requireArguments().getIntegerArrayList("NAMES")!!
        val values = requireArguments().getIntegerArrayList("VALUES")!!
        // The callback ignores its Int argument, so every reward behaves the same and only
        // dismisses the dialog.
        val distinctReward: (Int) -> Unit = { _: Int -> dismissInternal(false, false) }
        // fill out the reward list with name and value pairs
        fillContainer(
            rewardList,
            R.layout.item_qubit_reward,
            names.zip(values),
            distinctReward,
            false
        )
        return root
    }
}
