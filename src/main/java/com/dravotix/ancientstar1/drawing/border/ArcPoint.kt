package com.dravotix.ancientstar1.drawing.border

import com.dravotix.ancientstar1.core.util.Vector2

class ArcPoint(val parent: Arc, val point: Vector2, val angle: Float) {
    // Angle position on the unit circle: upper half maps to (0, 2), lower half to [2, 4]
    constructor(parent: Arc, vector: Vector2): this(
        parent,
        vector,
        vector.unit().let { unit ->
            when {
                // Example: (0, 1) maps to 1, (-1, 0) to 2 and (1, 0) to 4; y = 0 takes the lower
                // branch.
                unit.y > 0 -> 1 - unit.x
                else -> 3 + unit.x
            }
        },
    )

    constructor(original: ArcPoint, f: Float): this(original.parent, original.point, original.angle + f)
}
