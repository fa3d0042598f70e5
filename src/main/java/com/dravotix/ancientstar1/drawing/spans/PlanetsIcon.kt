/*
 * Draws three equal circles whose centers are multiplied by the text size once in init, so draw
 * only adds position and never translates the canvas. The icon shows above zoom 100 and never
 * reports a hit.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint

import com.dravotix.ancientstar1.core.util.Vector2

class PlanetsIcon(private val paint: Paint) : ISpan {
    private val circleCenters: ArrayList<Vector2>
    private val circleRadius: Float
    override val width: Float = paint.textSize * 0.8f
    override var position = Vector2(0f, 0f)

    override fun showAt(zoom: Float) = zoom > 100f
    override fun draw(canvas: Canvas) {
        canvas.run {
            // draw reads exactly indices 0 to 2, so the center list must hold at least three
            // entries, and any extra entries are ignored.
            drawCircle(circleCenters[0].x + position.x, circleCenters[0].y + position.y, circleRadius, paint)
            drawCircle(circleCenters[1].x + position.x, circleCenters[1].y + position.y, circleRadius, paint)
            drawCircle(circleCenters[2].x + position.x, circleCenters[2].y + position.y, circleRadius, paint)
        }
    }

    override fun contains(vector: Vector2, radius: Float): Boolean {
        return false
    }

    companion object {
        val planetsIconCenters = listOf(Vector2(0.07500002f, -0.5f), Vector2(0.47500002f, -0.65f), Vector2(0.325f, -0.099999994f))
    }

    init {
        // The centers are stored already scaled; at text size 20 they become (1.5, -10), (9.5,
        // -13) and (6.5, -2), with radius 2.5.
        circleCenters = ArrayList(planetsIconCenters.size)
        planetsIconCenters.forEach { center ->
            circleCenters.add(Vector2(center.x * paint.textSize, center.y * paint.textSize))
        }
        circleRadius = paint.textSize * 0.125f
    }
}
