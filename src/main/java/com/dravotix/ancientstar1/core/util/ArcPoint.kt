package com.dravotix.ancientstar1.core.util

/** A point on an arc together with its angle around the circle. */
class ArcPoint(val parent: Arc, val point: Vector2, val angle: Float) {
    /**
     * Creates a new ArcPoint on the given arc.
     *
     * The angle will be evaluated assuming that the point is on the arc.
     */
    // Angle position on the unit circle: upper half maps to (0, 2), lower half to [2, 4]
    // Example: (0, 1) maps to 1, (-1, 0) to 2 and (1, 0) to 4; y = 0 takes the lower
    // branch.
    constructor(arc: Arc, v: Vector2) : this(
        arc, v,
        if (v.unit().y > 0) 1 - v.unit().x else 3 + v.unit().x
    )
    /** Offset an ArcPoint. */
    constructor(original: ArcPoint, dtheta: Float) : this(
        original.parent, original.point, original.angle + dtheta
    )
}
