/*
 * One span class renders one of three things, chosen by type: a dome outline, a flag standing on a
 * small arc, or a text string. The text constructor sets type 2 and keeps the string. The other
 * constructor builds a Path and treats any type other than 1 as the dome. iconPath is typed Any,
 * and draw and showAt both branch on type, so draw casts it back to Path or String according to
 * type, and the stored object must match the type it was built with.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.scale as scaled

class DomeIcon : ISpan {
    // 0: dome path, 1: flag path, 2: text
    private val type: Int
    private val iconPath: Any
    private val paint: Paint
    override var position: Vector2
    override val width: Float

    constructor(text: String, paint: Paint) {
        type = 2
        iconPath = text
        this.paint = paint
        position = Vector2(0f, 0f)
        // The width is the text's measured advance with this paint, so the spans that follow are
        // placed right after the string.
        width = paint.measureText(text)
    }

    constructor(paint: Paint, type: Int) {
        this.type = type
        when (type) {
            1 -> {
                this.paint = paint
                val iconPath = Path()
                val textSize = paint.textSize
                // The arc starts at 0 degrees and sweeps -180 over a rect 0.5 wide and 0.25 tall,
                // giving the upper half of an ellipse as the flag's base.
                iconPath.arcTo(RectF(0.0f, -0.05f, 0.5f, 0.2f).scaled(textSize), 0f, -180f, true)
                // The pole starts at (0.15, -0.15) and rises to -0.7, and the remaining points go
                // across to 0.45, down to -0.4 and back to 0.15, so a square flag hangs from the
                // top of the pole; this part is left open.
                iconPath.moveTo(flag.first.x * textSize, flag.first.y * textSize)
                flag.second.forEach {
                    iconPath.lineTo(it.x * textSize, it.y * textSize)
                }
                this.iconPath = iconPath
                this.position = Vector2(0f, 0f)
                this.width = this.paint.textSize * 0.5f
            }
            else -> {
                this.paint = paint
                val iconPath = Path()
                val textSize = paint.textSize
                // Both control points sit 1.1 text sizes above the baseline over the two ends, so
                // the cubic from x 0.05 to 0.8 peaks at 0.825 text sizes (three quarters of 1.1),
                // and close draws the flat base.
                val dy = -1.1f * textSize
                iconPath.moveTo(0.05f * textSize, 0f)
                iconPath.cubicTo(0.05f * textSize, dy, 0.8f * textSize, dy, 0.8f * textSize, 0f)
                iconPath.close()
                this.iconPath = iconPath
                this.position = Vector2(0f, 0f)
                this.width = paint.textSize * 0.85f
            }
        }
    }

    /**
     * The flag shows at every scale. The dome and text show only above zoom 100.
     */
    override fun showAt(zoom: Float) = when (type) {
        1 -> true
        else -> zoom > 100f
    }

    /**
     * Paths are built around the origin and so need translating to position, while drawText takes
     * position directly as the start of the baseline.
     */
    override fun draw(canvas: Canvas) {
        when (type) {
            0, 1 -> {
                canvas.save()
                canvas.translate(position.x, position.y)
                canvas.drawPath(iconPath as Path, paint)
                canvas.restore()
            }
            else -> canvas.drawText(iconPath as String, position.x, position.y, paint)
        }
    }

    override fun contains(vector: Vector2, radius: Float) = false

    companion object {
        val flag = Pair(Vector2(0.15f, -0.15f), arrayOf(
            Vector2(0.15f, -0.7f),
            Vector2(0.45f, -0.7f),
            Vector2(0.45f, -0.4f),
            Vector2(0.15f, -0.4f)))
    }
}
