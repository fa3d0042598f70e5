package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.IDerivativeProcessor
import com.dravotix.ancientstar1.core.util.Transform2D

class SpyNetwork(
	val location: Star,
	val owner: Player) : IDerivativeProcessor {

	var influence = 0.0f
	var spies = 0
	var targetNetworks = 0

	var influenceGain by Transform2D(0.0f)
	var influenceSpending by Transform2D(0.0f)
	var needsRecalculation = true

	/**
	 * Work runs only while needsRecalculation is set; clearing it makes later calls return early
	 * until it is set again.
	 */
	override fun calculateDerivatives() {
		if (!needsRecalculation)
			return

		needsRecalculation = false
	}
}
