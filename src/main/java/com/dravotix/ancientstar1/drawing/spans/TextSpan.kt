/*
 * Draws a string with its baseline start at position, measuring the width once at construction. It
 * never reports a hit and shows only when zoom is above 150.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint

import com.dravotix.ancientstar1.core.util.Vector2

class TextSpan(val text: String, val paint: Paint) : ISpan {
    override var position = Vector2(0f, 0f)

    override val width = paint.measureText(text)

    override fun draw(canvas: Canvas) {
        canvas.drawText(text, position.x, position.y, paint)
    }

    override fun contains(vector: Vector2, radius: Float) = false

    override fun showAt(zoom: Float): Boolean {
        return zoom > 150f
    }
}
