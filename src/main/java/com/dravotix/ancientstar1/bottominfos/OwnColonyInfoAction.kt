package com.dravotix.ancientstar1.bottominfos

import com.dravotix.ancientstar1.core.map.IntelLevel

/**
 * kind 0 returns a Boolean. Any other kind refreshes the rally text and returns Unit, which is why
 * the result type is Any.
 */
class OwnColonyInfoAction(private val info: OwnColonyInfo, private val kind: Int): () -> Any {
	override operator fun invoke(): Any = when(kind) {
		// true when troops or population are below a third of their limit (at least 3)
		0 -> {
			// Example thresholds: capacity 6 gives 3 (the floor), capacity 30 gives 10.
			val colony = info.colony
			(colony.intelLevel >= IntelLevel.Own &&
				colony.colony.troops < (colony.colony.capacity/3f).coerceAtLeast(3f)) ||
			(info.colony.intelLevel >= IntelLevel.Own &&
				info.colony.colony.population < (info.colony.colony.populationLimit/3f).coerceAtLeast(3f))
		}
		else -> {
			info.updateRallyText()
			Unit
		}
	}
}
