package com.dravotix.ancientstar1.core.util

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.session.UnpackingSession

/**
 * A vector is stored inline as the list [x, y], not as an anchor of its own.
 */
class Vector2_Packer {
    /** Null stays null, so the field is left out of the packed map. */
    fun pack(obj: Vector2?, session: PackingSession): List<Float>? = obj?.let { listOf(it.x, it.y) }

    fun unpack(
        data: Any?,
        session: UnpackingSession
    ): Vector2 {
        // `data` must be a List whose first two entries are Numbers. Anything else throws
        // ClassCastException, and a shorter list throws IndexOutOfBoundsException.
        val vec = data as List<*>
        return Vector2(
            (vec[0] as Number).toFloat(),
            (vec[1] as Number).toFloat()
        )
    }
}
