/*
 * Pair treated as a set of two: (a, b) and (b, a) are equal and hash alike, so either order finds
 * the same map entry.
 */
package com.dravotix.ancientstar1.core.util

import kotlin.math.max
import kotlin.math.min

/** A pair whose equality and hash code ignore the order of its elements. */
class UnorderedPair<T>(val first: T, val second: T) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UnorderedPair<*>
        return first == other.first && second == other.second ||
            first == other.second && second == other.first
    }

    override fun hashCode(): Int {
        val firstHash = first?.hashCode() ?: 0
        val secondHash = second?.hashCode() ?: 0
        // Sorting the two hashes makes the result order-free: hashes 5 and 2 give 2·31 + 5 = 67
        // either way; null elements count as 0.
        return min(firstHash, secondHash) * 31 + max(firstHash, secondHash)
    }
}
