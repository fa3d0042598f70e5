/*
 * Draws a figure of three circles and six line segments that are kept in text-size units in the
 * companion. At draw time it scales them by the paint's text size after translating to position.
 * It shows at every zoom, reserves 0.6 text sizes of width and never reports a hit.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint

import com.dravotix.ancientstar1.core.util.Vector2

class BuildFocusIcon(private val paint: Paint) : ISpan {
    override val width = paint.textSize * 0.6f
    override var position = Vector2(0f, 0f)
    override fun showAt(zoom: Float) = true
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(position.x, position.y)
        // Circles go first and lines second with the same paint, so the lines are painted over the
        // circles and the paint's style decides whether the circles are filled or outlined.
        circles.forEach { canvas.drawCircle(it.first.x * paint.textSize, it.first.y * paint.textSize, it.second * paint.textSize, paint) }
        lines.forEach { canvas.drawLine(it.first.x * paint.textSize, it.first.y * paint.textSize, it.second.x * paint.textSize, it.second.y * paint.textSize, paint) }
        canvas.restore()
    }

    override fun contains(vector: Vector2, radius: Float) = false

    companion object {
        /**
         * Each entry is a center and a radius in text-size units, with negative y above the
         * baseline; at text size 20 the third circle is centered at (8.28, -2) with radius 2.5.
         */
        val circles = listOf(
            Pair(Vector2(0.1138889f, -0.725f), 0.1f),
            Pair(Vector2(0.4638889f, -0.5500001f), 0.1f),
            Pair(Vector2(0.4138889f, -0.1000001f), 0.125f)
        )
        /**
         * Each pair holds the start and end of one segment in the same units.
         */
        val lines = listOf(
            Pair(Vector2(0.07638888f, -0.6250001f), Vector2(0.001388881f, -0.4f)),
            Pair(Vector2(0.1513889f, -0.6250001f), Vector2(0.2263889f, -0.4f)),
            Pair(Vector2(0.3763888f, -0.5000001f), Vector2(0.1763889f, -0.65f)),
            Pair(Vector2(0.2038889f, -0.7625f), Vector2(0.4413889f, -0.65f)),
            Pair(Vector2(0.3138888f, -0.1750001f), Vector2(0.3888889f, -0.4750001f)),
            Pair(Vector2(0.5138888f, -0.4625f), Vector2(0.5138888f, -0.1750001f))
        )
    }
}
