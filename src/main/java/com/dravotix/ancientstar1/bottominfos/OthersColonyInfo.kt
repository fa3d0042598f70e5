/*
 * Bottom sheet for a colony the player does not own. update fills in its name, owner and intel
 * figures, restores the rally, avoid, bombard and invade checkboxes from the viewing player's
 * perspective, and wires taps to the callbacks passed in by the owner. Long presses open
 * explanation dialogs through OthersColonyInfoLongClickListener, using numeric codes chosen here.
 * Checkbox changes go through OthersColonyInfoCheckListener or OwnColonyInfoOrderCheck and report
 * back through onDataChange.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.os.bundleOf

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.toString

class OthersColonyInfo(
    val onHailOwner: (StarController) -> Unit,
    val openEspionage: (StarController) -> Unit,
    val onDataChange: () -> Unit,
): ABottomInfo(R.layout.bottomsheet_others_colony, null) {
    fun update(star: StarController) {
        // The star must hold a colony; a star without one throws here.
        val colony = star.colony!!
        // Values the player's intel does not reveal show as unknown.
        val amount = { value: Float? -> value?.let { toString(1, it) } ?: context.getString(R.string.unknown_amount) }
        bottomLayout.findViewById<TextView>(R.id.colony_name).text = nameOf(context, star, StarNameLength.Full)
        bottomLayout.findViewById<TextView>(R.id.colony_owner).text =
            colony.owner?.name ?: context.getString(R.string.uncontacted_name)
        val troops = bottomLayout.findViewById<TextView>(R.id.colony_troops)
        troops.text = amount(colony.troops)
        // The long-press codes used here are 0 for troops, 5 for population and 6 for factories,
        // and 1, 3, 7 and 9 for the rally, avoid, bombard and invade boxes below.
        troops.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 0))
        val population = bottomLayout.findViewById<TextView>(R.id.colony_population)
        population.text = amount(colony.population)
        population.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 5))
        val factories = bottomLayout.findViewById<TextView>(R.id.colony_factories)
        factories.text = amount(colony.factories)
        factories.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 6))

        val rally = bottomLayout.findViewById<CheckBox>(R.id.rally_check)
        val avoid = bottomLayout.findViewById<CheckBox>(R.id.avoid_check)
        val bombard = bottomLayout.findViewById<CheckBox>(R.id.bombard_check)
        val invade = bottomLayout.findViewById<CheckBox>(R.id.invade_check)
        // The listeners are detached before the states are restored. Otherwise setting isChecked
        // would fire them, write the same values back into the perspective and trigger
        // onDataChange.
        listOf(rally, avoid, bombard, invade).forEach { it.setOnCheckedChangeListener(null) }
        rally.isChecked = star.star in star.perspective.rallyPoints
        avoid.isChecked = star.star in star.perspective.avoidPoints
        // Rally and avoid are keyed by the star, while bombard and invade orders are keyed by its
        // colony.
        bombard.isChecked = star.star.colony in star.perspective.bombardOrders
        invade.isChecked = star.star.colony in star.perspective.invadeOrders
        // Rally and avoid each get the other box, so checking one can clear the other.
        rally.setOnCheckedChangeListener(OthersColonyInfoCheckListener(star, avoid, this, 0))
        avoid.setOnCheckedChangeListener(OthersColonyInfoCheckListener(star, rally, this, 1))
        bombard.setOnCheckedChangeListener(OwnColonyInfoOrderCheck(star, 1, this))
        invade.setOnCheckedChangeListener(OwnColonyInfoOrderCheck(star, 2, this))
        rally.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 1))
        avoid.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 3))
        bombard.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 7))
        invade.setOnLongClickListener(OthersColonyInfoLongClickListener(this, 9))

        bottomLayout.findViewById<View>(R.id.hail_button).setOnClickListener { onHailOwner(star) }
        bottomLayout.findViewById<View>(R.id.espionage_button).setOnClickListener { openEspionage(star) }
    }

    fun bombardDescription() {
        GeneralDescription().apply {
            // The dialog takes string resource ids under TITLE and SUBJECT and an empty ARGS
            // array, so the text needs no format arguments.
            arguments = bundleOf(
                "TITLE" to R.string.bomb_colony_description_title,
                "SUBJECT" to R.string.bomb_colony_description_text,
                "ARGS" to arrayOf<String>(),
            )

            show(this@OthersColonyInfo.fragmentManager, "bomb_colony_description")
        }
    }

    fun invadeDescription() {
        GeneralDescription().apply {
            arguments = bundleOf(
                "TITLE" to R.string.invade_colony_description_title,
                "SUBJECT" to R.string.invade_colony_description_text,
                "ARGS" to arrayOf<String>(),
            )

            show(this@OthersColonyInfo.fragmentManager, "invade_colony_description")
        }
    }
}
