package com.dravotix.ancientstar1.bottominfos

import android.view.View
import android.view.ViewGroup

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.modes.tutorial.EndStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.StarController

/**
 * The owner supplies both callbacks; UncolonizedCheckedListener calls onDataChange after every
 * toggle.
 */
class UncolonizedInfo(
        val openEspionage: (StarController) -> Unit,
        val onDataChange: () -> Unit
) : ABottomInfo(R.layout.bottomsheet_uncolonized, null) {

    /**
     * Must be assigned before modeUpdate runs, or the access throws.
     */
    lateinit var shipRouting: ViewGroup

    override fun modeUpdate(controller: TutorialModeController) {
        // ship routing stays hidden until the tutorial has finished
        if (controller.mode.step !is EndStep) {
            shipRouting.visibility = View.GONE
        }
    }
}
