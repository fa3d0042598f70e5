/*
 * Draws a colonize marker: a half-oval arc with a flag outline on top, built once from unit
 * coordinates scaled by the paint's text size. A later text size change doesn't resize it; draw
 * only shifts the canvas to position.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.scale as scaled

class ColonizeIcon(val paint: Paint) : ISpan {

    var iconPath = paint.run {
        Path().apply {
            arcTo(RectF(0f, -0.05f, 0.5f, 0.2f).scaled(textSize), 0f, -180f, true)
            flag.first.run { moveTo(x * textSize, y * textSize)}
            flag.second.forEach { it.run { lineTo(x * textSize, y * textSize)} }
        }
    }

    override var position = Vector2(0f, 0f)

    companion object {
        // Flag points in text-size units: a start point, then the line targets; a negative y lies
        // above the origin.
        val flag = Pair(Vector2(0.15f, -0.15f), arrayOf<Vector2>(Vector2(0.15f, -0.7f), Vector2(0.45f, -0.7f),
            Vector2(0.45f, -0.4f), Vector2(0.15f, -0.4f)))
    }

    override val width = paint.textSize * 0.5f

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(position.x, position.y)
        canvas.drawPath(iconPath, paint)
        canvas.restore()
    }

    override fun contains(vector: Vector2, radius: Float) = false

    override fun showAt(zoom: Float) = true
}
