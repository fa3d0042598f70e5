/*
 * Draws three small closed shapes, each a half-circle arc followed by two straight edges, as one
 * Path built in init from the paint's text size. draw only translates to position and fills or
 * strokes that path, and showAt keeps it hidden until zoom passes 100.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.scale as scaled

class BombardIcon(private val paint: Paint) : ISpan {
    /**
     * Width and path are both fixed from the text size at construction, so changing the paint's
     * text size later does not resize this icon.
     */
    override val width = paint.textSize * 0.9f
    private val iconPath: Path
    override var position = Vector2(0f, 0f)
    /**
     * Drawn only when zoom is above 100.
     */
    override fun showAt(zoom: Float) = zoom > 100f
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(position.x, position.y)
        canvas.drawPath(iconPath, paint)
        canvas.restore()
    }

    override fun contains(vector: Vector2, radius: Float) = false

    companion object {
        val bombs = listOf(
            Pair(RectF(0.17f, -0.1f, 0.37f, 0.1f), listOf(Vector2(0.12857863f, -0.1414214f), Vector2(0.19928934f, 0.07071068f))),
            Pair(RectF(0.32f, -0.6f, 0.52f, -0.4f), listOf(Vector2(0.2785786f, -0.6414214f), Vector2(0.3492893f, -0.4292894f))),
            Pair(RectF(0.57f, -0.2f, 0.77f, 0.0f), listOf(Vector2(0.5285786f, -0.2414214f), Vector2(0.5992893f, -0.0292893f)))
        )
    }

    init {
        iconPath = Path()
        val textSize = paint.textSize
        bombs.forEach { bomb ->
            iconPath.arcTo(bomb.first.scaled(textSize), 135f, -180f, true)
            // The two points extend lines from the arc's end, and close then joins the last point
            // back to the arc's start.
            bomb.second.forEach { iconPath.lineTo(it.x * textSize, it.y * textSize) }
            iconPath.close()
        }
    }
}
