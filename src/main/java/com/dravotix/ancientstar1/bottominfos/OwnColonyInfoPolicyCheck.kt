/*
 * Kind 0 sets the colony's build focus. Any other kind sets stimulate, but only with own-level
 * intel and only after invalidateDerivatives. Either way, the queue, the caller and the outputs
 * refresh afterwards.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.CompoundButton
import com.dravotix.ancientstar1.core.map.IntelLevel

class OwnColonyInfoPolicyCheck(private val info: OwnColonyInfo, private val queue: ConstructionQueueAdapter, private val kind: Int):
	CompoundButton.OnCheckedChangeListener
{
	override fun onCheckedChanged(v: CompoundButton, stimulate: Boolean) {
		with(info.colony) { when(kind) {
			0 -> buildFocus = stimulate
			else -> if(intelLevel >= IntelLevel.Own) {
				val colonyData = colony
				colonyData.invalidateDerivatives()
				colonyData.stimulate = stimulate
			}
		} }
		queue.dataChanged()
		info.onDataChange()
		info.updateOutputs()
	}
}
