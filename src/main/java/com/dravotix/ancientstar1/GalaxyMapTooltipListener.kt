/*
 * Shows a short toast describing a galaxy map button when it is long-pressed, with the text picked
 * from the integer kind given at construction.
 */
package com.dravotix.ancientstar1

import android.view.View
import android.widget.Toast

class GalaxyMapTooltipListener(private val fragment: GalaxyMapFragment, private val kind: Int):View.OnLongClickListener
{
    override fun onLongClick(view: View): Boolean {
        Toast.makeText(
            fragment.requireContext(),
            when (kind) {
                0 -> R.string.qubits_button_tooltip
                1 -> R.string.back_button_tooltip
                2 -> R.string.research_button_tooltip
                3 -> R.string.diplomacy_button_tooltip
                4 -> R.string.message_button_tooltip
                else -> R.string.turn_button_tooltip
            },
            Toast.LENGTH_SHORT
        ).show()
        // Returning true reports the long press as consumed.
        return true
    }
}
