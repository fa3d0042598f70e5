/*
 * Draws one circular arc between two ArcPoints as a draw-only IDrawable, around the circle of the
 * start point's grandparent. The constructor works out the bounds and both angles once, and draw
 * only passes them to Canvas.drawArc. Hit testing always fails and the arc has no children, so it
 * adds lines to the picture but never takes input.
 */
package com.dravotix.ancientstar1.drawing.border

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.dravotix.ancientstar1.core.util.ArcPoint
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable
import com.dravotix.ancientstar1.drawing.rectAround
import com.dravotix.ancientstar1.utils.scale as scaled

import kotlin.math.atan2

class BorderArc(arc: Pair<ArcPoint, ArcPoint>, private val paint: Paint) : IDrawable {

    private var bounds: RectF
    private var sweepAngle: Float
    private var startAngle: Float

    init {
        val (start, end) = arc
        val parent = start.parent.parent
        // The bounds are the square around the grandparent's center and radius, passed through the
        // imported scale helper with a factor of 5000.
        bounds = rectAround(parent.center, parent.radius).scaled(5000f)
        // atan2 reads each point as an offset from the origin and gives an angle in degrees from
        // -180 to 180; angles grow clockwise on screen because canvas y points down.
        startAngle = Math.toDegrees(atan2(start.point.y, start.point.x).toDouble()).toFloat()
        val endAngle = Math.toDegrees(atan2(end.point.y, end.point.x).toDouble()).toFloat()
        sweepAngle = endAngle - startAngle
        // Wrapping keeps the sweep in 0..360 so the arc always runs clockwise from start to end,
        // e.g. start 170 and end -170 give -340, which becomes 20.
        if (sweepAngle < 0) sweepAngle += 360
    }

    override fun draw(canvas: Canvas) {
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint)
    }

    override fun contains(vector: Vector2, radius: Float): Boolean { // Draw only
        return false
    }

    override fun children(): Iterable<IDrawable> {
        return mutableListOf()
    }
}
