/*
 * Draws a supply icon of three crates, two side by side with one centred on top, using a single
 * paint.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.dravotix.ancientstar1.core.util.Vector2

class SupplyIcon(
    private val paint: Paint,
) : ISpan {

    // Crate rectangles in units of the paint's text size.
    companion object {
        val crates: List<RectF> = listOf(
            RectF(0f, -0.4f, 0.4f, 0f),
            RectF(0.4f, -0.4f, 0.8f, 0f),
            RectF(0.2f, -0.8f, 0.6f, -0.4f),
        )
    }

    /**
     * Equals 0.8 text sizes, the right edge of the bottom row.
     */
    override val width = paint.textSize * 0.4f * 2
    override var position = Vector2(0f, 0f)

    override fun showAt(zoom: Float): Boolean { return true }
    override fun contains(vector: Vector2, radius: Float): Boolean { return false }

    /**
     * Adds position to each rectangle and reads the text size on every draw; at size 20 and
     * position (100, 50) the top crate spans x 104 to 112 and y 34 to 42.
     */
    override fun draw(canvas: Canvas) {
        for (c in crates) {
            canvas.drawRect(
                position.x + paint.textSize * c.left, position.y + paint.textSize * c.top,
                position.x + paint.textSize * c.right, position.y + paint.textSize * c.bottom,
                paint,
            )
        }
    }

}
