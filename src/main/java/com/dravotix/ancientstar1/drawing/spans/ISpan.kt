package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas

import com.dravotix.ancientstar1.core.util.Vector2

/**
 * Simple representation of span
 */
interface ISpan {
    /** Span position */
    var position: Vector2

    /** Check if this span should be shown at the given map zoom */
    fun showAt(zoom: Float): Boolean

    /** Span width in px */
    val width: Float

    /** Draw span at set position */
    fun draw(canvas: Canvas)

    /**
     * Takes point and thresh as in IDrawable.contains; the span's location comes from position.
     */
    fun contains(point: Vector2, thresh: Float): Boolean
}
