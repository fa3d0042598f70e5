/*
 * Reacts to the rally and avoid checkboxes of the uncolonized star sheet. Kind 0 adds the star to,
 * or removes it from, the perspective's rally points; any other kind passes the state to setAvoid.
 * Both kinds then call the sheet's onDataChange.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.CheckBox
import android.widget.CompoundButton

import com.dravotix.ancientstar1.core.map.StarController

class UncolonizedCheckedListener(private val controller: StarController,
                          private val box: CheckBox,
                          private val info: UncolonizedInfo,
                          private val kind: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val star = controller.star
                val perspective = controller.perspective
                if (isChecked) {
                    perspective.rallyPoints.add(star)
                } else {
                    perspective.rallyPoints.remove(star)
                }
                // box is the other checkbox, so checking one clears the other; UncolonizedInfo
                // gives that box a listener too, so the uncheck removes its mark and calls
                // onDataChange a second time.
                if (isChecked) box.isChecked = false
                info.onDataChange()
            }
            else -> {
                controller.setAvoid(isChecked)
                if (isChecked) box.isChecked = false
                info.onDataChange()
            }
        }
    }
}
