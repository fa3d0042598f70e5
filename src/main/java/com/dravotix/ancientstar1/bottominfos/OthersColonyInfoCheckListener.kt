/*
 * Applies a rally or avoid checkbox change to the viewing player's perspective and keeps the two
 * boxes mutually exclusive. Code 0 means rally, and any other code means avoid.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.CheckBox
import android.widget.CompoundButton

import com.dravotix.ancientstar1.core.map.StarController

class OthersColonyInfoCheckListener(
    private val controller: StarController,
    private val box: CheckBox,
    private val info: OthersColonyInfo,
    private val which: Int,
): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (which) {
            0 -> {
                controller.run {
                    // Copied into a local so the inner run block, whose receiver is the rally set,
                    // clearly refers to the controller's star.
                    val star = star
                    perspective.rallyPoints.run {
                        if (isChecked) add(star)
                        else remove(star)
                    }
                }

                // Rally and avoid are mutually exclusive
                if (isChecked) box.isChecked = false

                info.onDataChange.invoke()
            }
            else -> {
                controller.setAvoid(isChecked)

                // Unchecking the partner box fires its own listener, which clears that setting and
                // also calls onDataChange.
                if (isChecked) box.isChecked = false

                info.onDataChange.invoke()
            }
        }
    }
}
