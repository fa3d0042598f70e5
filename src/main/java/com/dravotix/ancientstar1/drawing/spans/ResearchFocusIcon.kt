/*
 * Draws a research flask inline: a filled liquid shape under an outlined glass. Both paths are
 * built once from the outline paint's text size. Draw translates to position, fills the liquid
 * with fillPaint, then strokes the glass with outlinePaint so the outline lands on top.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2

class ResearchFocusIcon(
    private val outlinePaint: Paint,
    private val fillPaint: Paint,
) : ISpan {

    // Coordinates are in units of the outline paint's text size.
    companion object {
        val fluid: List<Vector2> = listOf(
            Vector2(0.07777777f, -0.3888889f),
            Vector2(-0.2555556f, 0.1666667f),
            Vector2(0.8555555f, 0.1666667f),
            Vector2(0.5222222f, -0.3888889f),
        )
        /**
         * The middle list repeats fluid's last three points, so the glass bulb follows the
         * liquid's curved edge exactly; edit both together.
         */
        val glassPoints: List<List<Vector2>> = listOf(
            listOf(
                Vector2(0.07777777f, -0.7222222f),
                Vector2(0.1888889f, -0.7222222f),
                Vector2(0.07777777f, -0.3888889f),
            ),
            listOf(
                Vector2(-0.2555556f, 0.1666667f),
                Vector2(0.8555555f, 0.1666667f),
                Vector2(0.5222222f, -0.3888889f),
            ),
            listOf(
                Vector2(0.4111111f, -0.7222222f),
                Vector2(0.5222222f, -0.7222222f),
                Vector2(0.5222222f, -0.7222222f),
            )
        )
    }

    override val width = outlinePaint.textSize * 0.6f
    override var position = Vector2(0f, 0f)

    override fun showAt(zoom: Float): Boolean { return true }
    override fun contains(vector: Vector2, radius: Float): Boolean { return false }

    /**
     * Filling this open curve closes it with a straight chord at y = -0.389, giving the liquid a
     * flat top. The curve's lowest point, at its midpoint, is about 0.028 text sizes below the
     * baseline.
     */
    private val fluidPath = Path().let { path ->
        val w = outlinePaint.textSize
        path.moveTo(fluid[0].x * w, fluid[0].y * w)
        path.cubicTo(
            fluid[1].x * w, fluid[1].y * w,
            fluid[2].x * w, fluid[2].y * w,
            fluid[3].x * w, fluid[3].y * w,
        )
        path
    }
    /**
     * Goes from the left lip down to the bulb, along the same curve as the liquid, then up to the
     * right lip, and is left open.
     */
    private val glassPath = Path().let { path ->
        val w = outlinePaint.textSize
        path.moveTo(glassPoints[0][0].x * w, glassPoints[0][0].y * w)
        path.lineTo(glassPoints[0][1].x * w, glassPoints[0][1].y * w)
        path.lineTo(glassPoints[0][2].x * w, glassPoints[0][2].y * w)
        path.cubicTo(
            glassPoints[1][0].x * w, glassPoints[1][0].y * w,
            glassPoints[1][1].x * w, glassPoints[1][1].y * w,
            glassPoints[1][2].x * w, glassPoints[1][2].y * w,
        )
        path.lineTo(glassPoints[2][0].x * w, glassPoints[2][0].y * w)
        path.lineTo(glassPoints[2][1].x * w, glassPoints[2][1].y * w)
        path
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(position.x, position.y)
        canvas.drawPath(fluidPath, fillPaint)
        canvas.drawPath(glassPath, outlinePaint)
        canvas.restore()
    }

}
