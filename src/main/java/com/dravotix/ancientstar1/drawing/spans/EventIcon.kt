/*
 * Draws a mark made of a small dot under a rounded head that tapers to a point, and keeps the
 * event list it was built with. The path is built once in init from the paint's text size, and
 * draw translates to position plus a small inset. Of the spans in this package, only this one
 * answers a hit test, with a distance check around the icon's middle.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.util.Vector2

import kotlin.math.max

class EventIcon(val events: List<AMapEventInfo>, private val paint: Paint): ISpan {
    private val iconPath: Path
    override val width: Float
    override fun showAt(zoom: Float) = true
    override var position: Vector2 = Vector2(0f, 0f)

    override fun draw(canvas: Canvas) {
        canvas.save()
        // The 0.2 text-size inset centers the 0.25-wide mark inside the 0.65 width: (0.65 - 0.25)
        // / 2 = 0.2.
        canvas.translate(position.x + 0.2f * paint.textSize, position.y)
        canvas.drawPath(iconPath, paint)
        canvas.restore()
    }

    override fun contains(vector: Vector2, radius: Float): Boolean {
        // The hit center is half a width right of position and half a text size above it, and the
        // tap must fall within the larger of radius and text size; at text size 20 and position
        // (100, 50) the center is (106.5, 40), so a tap at (115, 40) is 8.5 away and hits.
        return (position + Vector2(width / 2f, -paint.textSize / 2f) - vector).length() <= max(radius, paint.textSize)
    }

    init {
        iconPath = Path()
        val textSize = paint.textSize
        // The dot has radius 0.075 and its center sits 0.075 above the baseline, so its bottom
        // touches the baseline.
        iconPath.addCircle(0.125f * textSize, -0.075f * textSize, 0.075f * textSize, Path.Direction.CCW)
        iconPath.moveTo(0.25f * textSize, -0.675f * textSize)
        // The arc sweeps from the right side of a 0.25 circle over its top to the left side,
        // lineTo runs down to the point at (0.125, -0.25), and close returns to the arc's start,
        // forming an inverted teardrop.
        iconPath.addArc(RectF(0.0f, -0.8f * textSize, 0.25f * textSize, -0.55f * textSize), 0f, -180f)
        iconPath.lineTo(0.125f * textSize, -0.25f * textSize)
        iconPath.close()
        this.width = paint.textSize * 0.65f
    }
}
