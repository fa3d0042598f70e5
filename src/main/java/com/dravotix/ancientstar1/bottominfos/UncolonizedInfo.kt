/*
 * Fills the bottom sheet for an uncolonized star. It shows the name and properties text with
 * long-click help, and sets the rally, avoid and colonize checkboxes from the perspective's marks.
 * The espionage and send-fleet buttons hand the star to callbacks, and the checkbox listeners call
 * onDataChange after each change. update must run before modeUpdate, because update is what sets
 * shipRouting.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.EndStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.starProperties

class UncolonizedInfo(
        val openEspionage: (StarController) -> Unit,
        val onDataChange: () -> Unit
) : ABottomInfo(R.layout.bottomsheet_uncolonized, null) {

    lateinit var shipRouting: ViewGroup

    fun update(star: StarController, mode: IGameModeController, sendFleet: (StarController) -> Unit) {
        // shipRouting is lateinit, so calling modeUpdate before the first update throws
        // UninitializedPropertyAccessException.
        shipRouting = bottomLayout.findViewById(R.id.ship_routing)
        val name = bottomLayout.findViewById<TextView>(R.id.star_name)
        name.text = nameOf(context, star, StarNameLength.Full)
        // The help tells an unscouted star from a scouted, uncolonized one.
        name.setOnLongClickListener(UncolonizedLongClickListener(this, if (star.isScouted) 2 else 3))
        val properties = bottomLayout.findViewById<TextView>(R.id.star_properties)
        properties.text = starProperties(context, star)
        properties.setOnLongClickListener { starTypeDescription(star); true }

        val rally = bottomLayout.findViewById<CheckBox>(R.id.rally_check)
        val avoid = bottomLayout.findViewById<CheckBox>(R.id.avoid_check)
        val colonize = bottomLayout.findViewById<CheckBox>(R.id.colonize_check)
        // The listeners are removed before the boxes are set from stored state, so restoring a
        // checked box does not fire the old listeners, change marks or call onDataChange.
        listOf(rally, avoid, colonize).forEach { it.setOnCheckedChangeListener(null) }
        rally.isChecked = star.star in star.perspective.rallyPoints
        avoid.isChecked = star.star in star.perspective.avoidPoints
        colonize.isChecked = star.star in star.perspective.colonizeMarks
        // Rally and avoid each get the other box, so checking one unchecks the other.
        rally.setOnCheckedChangeListener(UncolonizedCheckedListener(star, avoid, this, 0))
        avoid.setOnCheckedChangeListener(UncolonizedCheckedListener(star, rally, this, 1))
        colonize.setOnCheckedChangeListener(OwnColonyInfoMarkCheck(star, this, mode, 1))
        colonize.setOnLongClickListener(UncolonizedLongClickListener(this, 0))
        rally.setOnLongClickListener(UncolonizedLongClickListener(this, 4))
        avoid.setOnLongClickListener(UncolonizedLongClickListener(this, 1))

        bottomLayout.findViewById<View>(R.id.espionage_button).setOnClickListener { openEspionage(star) }
        bottomLayout.findViewById<View>(R.id.send_fleet_button).setOnClickListener { sendFleet(star) }
        (mode as? TutorialModeController)?.let { modeUpdate(it) }
    }

    override fun modeUpdate(controller: TutorialModeController) {
        // ship routing stays hidden until the tutorial has finished
        if (controller.mode.step !is EndStep) {
            shipRouting.visibility = View.GONE
        }
    }
}
