/*
 * Maps the development bar's progress to a DevelopmentPolicy by ordinal and stores it on a colony
 * with own-level intel, calling invalidateDerivatives first. It then refreshes the queue and the
 * caller, relabels the bar from the focus read back from the colony, and updates the outputs. It
 * reacts to programmatic changes too, which is why update detaches it before setting progress.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.SeekBar
import com.dravotix.ancientstar1.core.game.DevelopmentPolicy
import com.dravotix.ancientstar1.core.map.IntelLevel

class OwnColonyInfoSeekBarListener(private val info: OwnColonyInfo, private val queue: ConstructionQueueAdapter):
	SeekBar.OnSeekBarChangeListener
{
	override fun onProgressChanged(v: SeekBar, progress: Int, fromUser: Boolean) {
		val colony = info.colony
		val developFocus = DevelopmentPolicy.values()[progress]
		if(colony.intelLevel >= IntelLevel.Own) {
			val colonyData = colony.colony
			colonyData.invalidateDerivatives()
			colonyData.developFocus = developFocus
		}
		queue.dataChanged()
		info.onDataChange()
		val current = info.colony.let { if(it.intelLevel >= IntelLevel.Own) it.colony.developFocus else null }
		info.developmentPolicyDescription(current!!)
		info.updateOutputs()
	}
	override fun onStartTrackingTouch(v: SeekBar) { }
	override fun onStopTrackingTouch(v: SeekBar) { }
}
