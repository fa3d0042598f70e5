/*
 * Answers a long press on a colony panel control by opening help chosen by kind. Colony kinds use
 * the panel's own description helpers. Ship kinds build a GeneralDescription dialog here. In
 * tutorial mode, the controller is told which kind of details was opened before any dialog
 * appears.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import androidx.core.os.bundleOf
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.dialogs.GeneralDescription

/**
 * kinds 0, 5 and 6 show focus help. 1, 7 and any other value show factory priority help. 2-4 show
 * battleship, destroyer and cruiser help.
 */
class OwnColonyInfoBuildLongClick(
	private val controller: IGameModeController, private val info: OwnColonyInfo, private val kind: Int
): View.OnLongClickListener {
	override fun onLongClick(v: View): Boolean {
		when(kind) {
			// Colony kinds notify onColonyDetails and ship kinds notify onConstructionDetails,
			// always before the dialog opens.
			0 -> { (controller as? TutorialModeController)?.onColonyDetails(); info.focusDescription() }
			1 -> { (controller as? TutorialModeController)?.onColonyDetails(); info.factoryPriorityDescription() }
			2 -> { (controller as? TutorialModeController)?.onConstructionDetails()
				// Each ship dialog gets TITLE and SUBJECT as string resource ids plus an ARGS
				// array. The three ship branches differ only in their resource ids and fragment
				// tag.
				val description = GeneralDescription()
				val bundle = bundleOf("TITLE" to R.string.battleship_description_title,
					"SUBJECT" to R.string.battleship_description_text)
				// Ship texts take no format arguments, so ARGS is empty.
				bundle.putStringArray("ARGS", arrayOf<String>())
				description.arguments = bundle
				// The tag names this dialog in info.fragmentManager, and each ship kind uses its
				// own tag.
				description.show(info.fragmentManager, "battle_description") }
			// Same steps as kind 2, with the destroyer texts.
			3 -> { (controller as? TutorialModeController)?.onConstructionDetails()
				val description = GeneralDescription()
				val bundle = bundleOf("TITLE" to R.string.destroyer_description_title,
					"SUBJECT" to R.string.destroyer_description_text)
				bundle.putStringArray("ARGS", arrayOf<String>())
				description.arguments = bundle
				description.show(info.fragmentManager, "destroyer_description") }
			// Same steps as kind 2, with the cruiser texts.
			4 -> { (controller as? TutorialModeController)?.onConstructionDetails()
				val description = GeneralDescription()
				val bundle = bundleOf("TITLE" to R.string.cruiser_description_title,
					"SUBJECT" to R.string.cruiser_description_text)
				bundle.putStringArray("ARGS", arrayOf<String>())
				description.arguments = bundle
				description.show(info.fragmentManager, "cruiser_description") }
			5 -> { (controller as? TutorialModeController)?.onColonyDetails(); info.focusDescription() }
			6 -> { (controller as? TutorialModeController)?.onColonyDetails(); info.focusDescription() }
			7 -> { (controller as? TutorialModeController)?.onColonyDetails(); info.factoryPriorityDescription() }
			else -> { (controller as? TutorialModeController)?.onColonyDetails(); info.factoryPriorityDescription() }
		}
		// Returning true marks the long press as handled, so Android does not also fire a click
		// when the finger lifts.
		return true
	}
}
