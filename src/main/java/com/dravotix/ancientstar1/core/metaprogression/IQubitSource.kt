package com.dravotix.ancientstar1.core.metaprogression

/**
 * A type of source that produces QBits.
 */
interface IQubitSource {
    /**
     * The amount of QBits produced by this source.
     */
    val value: Int

    /**
     * SurvivalReward returns turn minus amount, floored at 0.
     */
    fun increment(amount: Int): Int
}
