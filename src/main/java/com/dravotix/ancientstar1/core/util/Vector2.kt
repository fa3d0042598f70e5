/*
 * Immutable float 2D vector with arithmetic, a 2D cross product, normalization and application of
 * a Transform2D.
 */
package com.dravotix.ancientstar1.core.util

import kotlin.math.sqrt

/** A 2d vector with some numeric capabilities. */
data class Vector2(val x: Float, val y: Float) {
    constructor(x: Int, y: Int): this(x.toFloat(), y.toFloat())

    operator fun plus(other: Vector2) = Vector2(x + other.x, y + other.y)
    operator fun minus(other: Vector2) = Vector2(x - other.x, y - other.y)
    operator fun times(other: Float) = Vector2(x * other, y * other)
    /**
     * The z part of the 3D cross product: (1, 0).cross(0, 1) is 1, and the reverse order gives -1.
     */
    fun cross(other: Vector2) = x * other.y - y * other.x
    fun length() = sqrt(x*x + y*y)
    /**
     * A zero vector divides 0 by 0, giving NaN components.
     */
    fun unit() = Vector2(x / length(), y / length())

    operator fun times(other: Transform2D): Vector2 {
        val a = other.table
        return Vector2(
            x * a[0] + y * a[2] + a[4],
            x * a[1] + y * a[3] + a[5]
        )
    }
}
