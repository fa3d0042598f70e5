package com.dravotix.ancientstar1.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.util.skip

class RallyPointPicker : DialogFragment() {

    /**
     * This is the activity-scoped view model. The selection therefore has to be set by whoever
     * opens the dialog.
     */
    private val rootView: AppViewModel by activityViewModels()

    // the current rally selection; only valid while it is set
    fun getData(): RallyData { return rootView.rallySelection!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.dialog_pick_rally, container, false)

        // getData() would throw on a null selection, so dismiss before anything reads it.
        if (this.rootView.rallySelection == null) { // something went wrong, exit immediately
            dismissInternal(false, false)
            return rootView
        }

        val player = getData().player // retrieve the player reference for use
        val options = player.player.rallyPoints.map { player.access(it) }.skip(getData().start) // rally points other than the origin star
        // List positions 0 and 1 are the two fixed entries. Option i sits at position i + 2, and
        // this offset maps it back.
        var ignoreOption = 2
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
            // in the same order.
            onItemClickListener =
                AdapterView.OnItemClickListener { _ /*parent*/, _ /*view*/, position, _ /*id*/ ->
                    when (position) {
                        // rallyId uses 0 for none, -1 for nearest, and otherwise the chosen star's
                        // id.
                        0 -> getData().creator.prefs.rallyId = 0 // no rally
                        1 -> getData().creator.prefs.rallyId = -1 // nearest star
                        else -> // user selection
                            getData().creator.prefs.rallyId = // need to fetch actual ID
                                options[position - ignoreOption].id
                    }
                    dismissInternal(false, false)
                }
        }
        return rootView
    }
}
