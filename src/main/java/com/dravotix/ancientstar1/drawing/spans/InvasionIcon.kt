/*
 * Draws a rounded base with an angled body and a short diagonal stroke on top of it, all built
 * once as a Path in init from the paint's text size. draw translates to position, showAt hides the
 * icon until zoom passes 100, and hits are never reported.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.scale as scaled

class InvasionIcon(private val paint: Paint) : ISpan {
    override val width = paint.textSize * 0.8f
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
        val tracks = arrayOf(RectF(0.1f, -0.2f, 0.3f, 0f), RectF(0.5f, -0.2f, 0.7f, 0f))
        val turret = Pair(Vector2(0.2f, -0.2f), listOf(Vector2(0.25f, -0.45f), Vector2(0.5f, -0.45f), Vector2(0.5f, -0.45f), Vector2(0.6f, -0.2f), Vector2(0.6f, -0.2f)))
    }

    init {
        iconPath = Path()
        val textSize = paint.textSize
        // The first arc runs from the bottom through the left to the top of the left rect, and
        // forceMoveTo starts it as a new contour. The second arc runs from the top through the
        // right to the bottom of the right rect and is joined to the first by a straight top edge.
        // close adds the bottom edge, giving a capsule 0.6 wide and 0.2 tall.
        iconPath.arcTo(tracks[0].scaled(textSize), 90f, 180f, true)
        iconPath.arcTo(tracks[1].scaled(textSize), -90f, 180f)
        iconPath.close()
        iconPath.moveTo(turret.first.x * textSize, turret.first.y * textSize)
        // The body climbs from (0.2, -0.2) to (0.25, -0.45), runs across to (0.5, -0.45) and comes
        // down to (0.6, -0.2); the repeated points only add zero-length segments.
        turret.second.forEach { iconPath.lineTo(it.x * textSize, it.y * textSize) }
        // A separate contour draws a diagonal from (0.55, -0.375) up to (0.7, -0.5).
        iconPath.moveTo(0.55f * textSize, -0.375f * textSize)
        iconPath.lineTo(0.7f * textSize, -0.5f * textSize)
    }
}
