package com.dravotix.ancientstar1.drawing.border

/**
 * Keeps left's angle at or above right's by adding one full turn (4) when needed.
 */
class ArcInterval(val right: ArcPoint, val left: ArcPoint) {

    constructor(arc: Arc): this(
        arc.points.first,
        if (arc.points.first.angle > arc.points.second.angle) ArcPoint(arc.points.second, 4f) else arc.points.second,
    )

    constructor(interval: ArcInterval, f: Float): this(
        ArcPoint(interval.right, f),
        ArcPoint(interval.left, f),
    )
}
