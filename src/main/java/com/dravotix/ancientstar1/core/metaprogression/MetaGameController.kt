/*
 * Tracks spending and rewards on top of a MetaGame: unspent qubits are the total minus what the
 * bought bonus levels cost, and three bonuses grow by a factor of 1.1. Game rewards also unlock
 * the next locked bonus type in enum order.
 */
package com.dravotix.ancientstar1.core.metaprogression

import com.dravotix.ancientstar1.core.util.get

import kotlin.math.pow

data class MetaGameController(val metagame: MetaGame) {
	val oldCounts = metagame.qubitSources.toMap()
	val appliedRewards = hashSetOf<IQubitSource>()
	var newUnlock: MetaBonusType? = null

	val qubitsUnspent get() =
		metagame.qubits - metagame.bonusLevels.map { (_, level) -> // total cost of the levels bought so far
			when {
				// Otherwise the cost is (level+4)(level+5)/2 - 10, so level 1 costs 5, level 2
				// costs 11 in total and level 3 costs 18.
				level <= 0 -> 0
				else -> (level + 4) * (level + 5) / 2 - 10
			}
		}.sum()

	val factoriesBonus get() =
		metagame.bonusLevels[MetaBonusType.FactoriesBonus]!!.let { level ->
			1.1f.pow(level)
		}

	val resBonus get() =
		metagame.bonusLevels[MetaBonusType.ResearchBonus]!!.let { level ->
			1.1f.pow(level)
		}

	/**
	 * This bonus uses half the level as exponent, so level 4 gives 1.1 squared, about 1.21.
	 */
	val voidEcoBonus get() =
		metagame.bonusLevels[MetaBonusType.ColonySizeBonus]!!.let { level ->
			1.1f.pow(level / 2f)
		}

	/**
	 * Counts a finished game's reward and unlocks the first bonus type still locked, if any, as
	 * newUnlock.
	 */
	fun applyGameReward(source: IQubitSource) {
		appliedRewards.add(source)
		applyNonGameReward(source)
		newUnlock = MetaBonusType.values().firstOrNull { it !in metagame.unlocked }?.also { metagame.unlocked.add(it) }
	}

	fun applyNonGameReward(source: IQubitSource) {
		metagame.qubitSources[source] = metagame.qubitSources.get(source, 0).run {
			plus(source.increment(this))
		}
	}
}
