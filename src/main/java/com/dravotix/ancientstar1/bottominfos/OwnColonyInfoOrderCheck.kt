/*
 * Handles check-box orders, casting subject and related according to kind. Kind 0 adds or removes
 * the own colony's star in the perspective's rallyPoints, and unchecks the avoid box when checked.
 * Kind 1 sets a bombard order on another star. Any other kind adds or removes that star's colony
 * in invadeOrders. Each branch then notifies its panel.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.CheckBox
import android.widget.CompoundButton
import com.dravotix.ancientstar1.core.map.StarController

class OwnColonyInfoOrderCheck(private val subject: Any, private val kind: Int, private val related: Any):
	CompoundButton.OnCheckedChangeListener
{
	override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
		when(kind) {
			0 -> {
				val info = subject as OwnColonyInfo
				val otherCheck = related as CheckBox
				val colony = info.colony
				val colonyData = colony.colony
				val perspective = colony.perspective
				if(isChecked) perspective.rallyPoints.add(colonyData.star)
				else perspective.rallyPoints.remove(colonyData.star)
				if(isChecked) otherCheck.isChecked = false
				info.onDataChange()
			}
			1 -> {
				val destination = subject as StarController
				val info = related as OthersColonyInfo
				destination.setBombardOrder(isChecked)
				info.onDataChange()
			}
			else -> {
				val destination = subject as StarController
				val info = related as OthersColonyInfo
				val star = destination.star
				val invadeOrders = destination.perspective.invadeOrders
				
				// Adding throws if the star has no colony.
				if(isChecked) invadeOrders.add(star.colony!!)
				else invadeOrders.remove(star.colony)
				info.onDataChange()
			}
		}
	}
}
