package com.dravotix.ancientstar1.core.util

/**
 * An interval within a circular arc.
 * Keeps left's angle at or above right's by adding one full turn (4) when needed.
 */
class ArcInterval(val right: ArcPoint, val left: ArcPoint) {
    /** A view of an arc as an interval. This will always be defined as extending out the right. */
    constructor(arc: Arc) : this(
        arc.points.first,
        if (arc.points.first.angle > arc.points.second.angle) ArcPoint(arc.points.second, 4f)
        else arc.points.second
    )
    /** Offset an ArcInterval. */
    constructor(interval: ArcInterval, dtheta: Float) : this(
        ArcPoint(interval.right, dtheta),
        ArcPoint(interval.left, dtheta)
    )
}
