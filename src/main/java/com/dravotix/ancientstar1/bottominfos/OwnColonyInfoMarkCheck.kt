/*
 * Handles the avoid and colonize-mark check boxes, casting subject and related according to kind.
 * Kind 0 sets avoid on the star, clears the rally box when checked and notifies the own-colony
 * panel. Any other kind adds the star to, or removes it from, the perspective's colonizeMarks for
 * an UncolonizedInfo. When a mark is added during a tutorial ColonizeStep, it also marks the
 * destination and rechecks the step's tasks.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.CheckBox
import android.widget.CompoundButton
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.ColonizeStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.StarController

class OwnColonyInfoMarkCheck(private val starController: StarController, private val subject: Any,
						   private val related: Any, private val kind: Int):
	CompoundButton.OnCheckedChangeListener
{
	override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
		when(kind) {
			0 -> {
				val otherCheck = subject as CheckBox
				val info = related as OwnColonyInfo
				starController.setAvoid(isChecked)
				// Unchecking the rally box runs that box's own listener, which removes the rally
				// point.
				if(isChecked) otherCheck.isChecked = false
				info.onDataChange()
			}
			else -> {
				val info = subject as UncolonizedInfo
				val gameMode = related as IGameModeController
				val star = starController.star
				val perspective = starController.perspective
				if(isChecked) perspective.colonizeMarks.add(star)
				else perspective.colonizeMarks.remove(star)
				info.onDataChange()
				if(isChecked) {
					(gameMode as? TutorialModeController)?.let { tutorial ->
						(tutorial.mode.step as? ColonizeStep)?.let { step ->
							step.destinationMarked = true
							step.checkTasks()
						}
					}
				}
			}
		}
	}
}
