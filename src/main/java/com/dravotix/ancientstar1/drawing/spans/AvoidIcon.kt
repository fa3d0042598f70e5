/*
 * Draws a circle with a horizontal bar through it as an inline span about one text size wide,
 * shown at every zoom. The shape is kept in text-size units in the companion and multiplied by the
 * paint's text size at draw time, after translating to position.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint

import com.dravotix.ancientstar1.core.util.Vector2

class AvoidIcon(private val paint: Paint) : ISpan {
    override val width: Float = paint.textSize
    override var position = Vector2(0f, 0f)

    override fun showAt(zoom: Float) = true

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(position.x, position.y)
        // The center (0.45, -0.5) with radius 0.45 spans x 0..0.9 and y -0.95..-0.05, so the
        // circle sits just above the baseline, and the bar runs from x 0.225 to 0.675 across its
        // middle.
        with(circle) { canvas.drawCircle(first.x * paint.textSize, first.y * paint.textSize, paint.textSize * second, paint) }
        with(line) { canvas.drawLine(first.x * paint.textSize, first.y * paint.textSize, second.x * paint.textSize, second.y * paint.textSize, paint) }
        canvas.restore()
    }

    override fun contains(vector: Vector2, radius: Float) = false

    companion object {
        val circle = Pair(Vector2(0.45f, -0.5f), 0.45f)
        val line = Pair(Vector2(0.225f, -0.5f), Vector2(0.675f, -0.5f))
    }
}
