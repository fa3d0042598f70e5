package com.dravotix.ancientstar1.core.util

import kotlin.math.sqrt

class Arc(
    val parent: Circle,

    /** Point in center of arc relative to parent */
    val facing: Vector2,

    /** Determines if arc is greater than 180 degrees */
    val openness: Float
) {
    /** Arc points, computed on first access */
    // The lambda only runs on first access after construction; concurrent first reads wait for
    // one computation.
    val points by lazy {
        // End points of the arc where it meets its parent circle
        val radius = parent.radius
        // Half the chord length, sqrt(r² − d²). The openness must not exceed the radius,
        // or this is NaN. Example: radius 5, openness 3 gives 4.
        val halfChord = sqrt(radius * radius - openness * openness)
        val y = facing.y
        val x = facing.x
        // (y, −x) and (−y, x) are perpendicular to facing, so the two points sit
        // symmetrically about the facing line. With facing (1, 0), radius 5 and openness
        // 3, they are (3, −4) and (3, 4), both 5 from the centre. This holds only when
        // facing has length 1.
        val first = facing.times(openness).plus(Vector2(y * halfChord, -x * halfChord))
        val second = facing.times(openness).plus(Vector2(-y * halfChord, x * halfChord))
        Pair(ArcPoint(this, first), ArcPoint(this, second))
    }
}
