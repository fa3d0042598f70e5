/*
 * Qubit source for a purchased reward, identified by its token alone: equality and hashing ignore
 * value.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.ancientstar1.core.metaprogression.IQubitSource

class BoughtReward(val token: String, override val value: Int) : IQubitSource {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BoughtReward
        return token == other.token
    }

    override fun hashCode(): Int = token.hashCode()

    /**
     * Gives 1 only when the previous value is 0, so the reward counts once.
     */
    override fun increment(prevValue: Int): Int = if (prevValue == 0) 1 else 0
}
