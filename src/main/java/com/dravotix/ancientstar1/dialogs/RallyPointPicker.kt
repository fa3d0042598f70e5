package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.PickerItemClickListener
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.util.skip
import com.dravotix.ancientstar1.utils.nameOf

class RallyPointPicker : DialogFragment() {

    /**
     * This is the activity-scoped view model. The selection therefore has to be set by whoever
     * opens the dialog.
     */
    private val rootView: AppViewModel by activityViewModels()

    // the current rally selection; only valid while it is set
    val data: RallyData get() = rootView.rallySelection!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.dialog_pick_rally, container, false)

        // getData() would throw on a null selection, so dismiss before anything reads it.
        if (this.rootView.rallySelection == null) { // something went wrong, exit immediately
            dismiss()
            return rootView
        }

        val player = data.player // retrieve the player reference for use
        val options = player.player.rallyPoints.map { player.access(it) }.skip(data.start) // rally points other than the origin star
        // construct a string array with the fixed rally point options and the current options
        val optionStrings = arrayOf(
            requireContext().getString(R.string.rally_no),
            requireContext().getString(R.string.rally_nearest)
        ) + options.map { nameOf(requireContext(), it, StarNameLength.Full) }
        val rallyAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_label_only,
            optionStrings
        )
        rootView.findViewById<ListView>(R.id.selection_list).apply {
            adapter = rallyAdapter
            // Positions must line up with optionStrings: the two fixed entries first, then options
            // in the same order; the pick sets the colony's rally and refreshes its text.
            onItemClickListener = PickerItemClickListener(this@RallyPointPicker, options, 1)
        }
        return rootView
    }
}
