package com.dravotix.ancientstar1.core.metaprogression

// qubits for finishing a match at a given rank among a given number of players
data class NormalReward (
	val rank: Int,
	val players: Int
): IQubitSource {
	/**
	 * Row is players - 2, clamped to the last row; rank is 0-based and past the row gives 1. Three
	 * players, rank 1 gives 4. Players must be at least 2.
	 */
	override val value get() =
			rewards[(players - 2).coerceAtMost(rewards.size - 1)]
					.run { if (rank < size) this[rank] else 1 }

	/**
	 * Each match adds one more count.
	 */
	override fun increment(amount: Int) = 1

	companion object {
		val rewards = arrayOf(
				arrayOf(10),
				arrayOf(10, 4),
				arrayOf(10, 7, 4)
		)
	}
}
