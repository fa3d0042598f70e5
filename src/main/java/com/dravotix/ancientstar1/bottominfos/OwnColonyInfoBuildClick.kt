/*
 * Handles the five build buttons: kinds 0 to 3 enqueue one battleship, destroyer, cruiser or
 * colony ship, and any other kind enqueues one troop ship. It then refreshes the queue list, the
 * caller and the outputs, and tells a tutorial controller that the queue changed.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController

class OwnColonyInfoBuildClick(
	private val info: OwnColonyInfo, private val queue: ConstructionQueueAdapter,
	private val controller: IGameModeController, private val kind: Int
): View.OnClickListener {
	override fun onClick(v: View) {
		val colony = info.colony
		when(kind) {
			0 -> colony.enqueue(ConstructionType.BATTLESHIP, 1)
			1 -> colony.enqueue(ConstructionType.DESTROYER, 1)
			2 -> colony.enqueue(ConstructionType.CRUISER, 1)
			3 -> colony.enqueue(ConstructionType.COLONY_SHIP, 1)
			else -> colony.enqueue(ConstructionType.TROOP_SHIP, 1)
		}
		queue.dataChanged()
		info.onDataChange()
		info.updateOutputs()
		(controller as? TutorialModeController)?.onQueueUpdate(info.colony)
	}
}
