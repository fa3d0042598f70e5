package com.dravotix.ancientstar1

import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow

import androidx.fragment.app.Fragment

import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.dialogs.RallyPointPicker

/**
 * Handles taps in two pickers, chosen by kind. With kind 0, fragment must be a NewGameFragment and
 * window a ListPopupWindow. Otherwise fragment must be a RallyPointPicker and window the list of
 * rally targets. A mismatch throws ClassCastException.
 */
class PickerItemClickListener(
    private val fragment: Fragment,
    private val window: Any,
    private val kind: Int,
) : AdapterView.OnItemClickListener {
    /**
     * Called when an item in the list has been selected.
     *
     * @param parent The AdapterView where the click happened
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        when (kind) {
            0 -> {
                (fragment as NewGameFragment).apply {
                    // The row id is used directly as an index into ColorAdapter.colors.
                    selectedColor = id.toInt()
                    updateInfo()
                }

                (window as ListPopupWindow).dismiss()
            }

            else -> {
                val rallyPicker = fragment as RallyPointPicker
                val rallyOptions =
                    window as ArrayList<StarController>

                // Row 0 stops rallying, and row 1 rallies with no target. Rows from 2 upward map
                // to rallyOptions shifted by two, so row 2 is rallyOptions[0].
                when (id.toInt()) {
                    0 -> {
                        // Throws if the picked star has no colony.
                        val colonyController =
                            rallyPicker.data.input.colony!!

                        // The colony changes only at IntelLevel.Own or above. Otherwise the tap
                        // just refreshes and closes the dialog.
                        if (colonyController.intelLevel >= IntelLevel.Own) {
                            colonyController.colony.doesRally = false
                        }
                    }

                    1 -> {
                        val colonyController =
                            rallyPicker.data.input.colony!!

                        if (colonyController.intelLevel >= IntelLevel.Own) {
                            colonyController.colony.doesRally = true
                            colonyController.colony.rallyTo = null
                        }
                    }

                    else -> {
                        val colonyController =
                            rallyPicker.data.input.colony!!
                        // The target is read before the ownership check, so a row past the end
                        // throws even for a colony that is not owned.
                        val target = rallyOptions[id.toInt() - 2]

                        if (colonyController.intelLevel >= IntelLevel.Own) {
                            colonyController.colony.doesRally = true
                            colonyController.colony.rallyTo = target.star
                        }
                    }
                }

                // Runs whether or not the colony changed, before the dialog closes.
                rallyPicker.data.groups.invoke()
                rallyPicker.dismiss()
            }
        }
    }
}
