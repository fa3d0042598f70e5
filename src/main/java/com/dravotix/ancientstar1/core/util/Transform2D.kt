/*
 * Affine transform stored as [a, b, c, d, tx, ty], applied to row vectors: a point maps to (x·a +
 * y·c + tx, x·b + y·d + ty).
 */
package com.dravotix.ancientstar1.core.util

/** An affine transformation that may be composed with Transform2Ds and Points. */
class Transform2D(var table: FloatArray) {
    companion object {
        val identity = Transform2D(floatArrayOf(
            1f, 0f,  0f, 1f,   0f, 0f
        ))
    }

    /**
     * Composition, not addition: v * (A + B) equals (v * A) * B, so operand order matters.
     */
    operator fun plus(other: Transform2D): Transform2D {
        val a = table
        val b = other.table
        return Transform2D(floatArrayOf(
            a[0]*b[0]+ a[1]*b[2], a[0]*b[1]+ a[1]*b[3],
            a[2]*b[0]+ a[3]*b[2], a[2]*b[1]+ a[3]*b[3],
            a[4]*b[0]+ a[5]*b[2]+ b[4], a[4]*b[1]+ a[5]*b[3]+ b[5]
        ))
    }
}
