/*
 * Draws the gem trait emblem as one Path with two closed subpaths, built lazily once in the
 * companion and shared by all instances.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable

class GemsTraitGraphics(private val paint: Paint) : IDrawable {

    override fun children(): Iterable<IDrawable> = mutableListOf()

    override fun contains(vector: Vector2, radius: Float): Boolean = false

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    companion object {
        /**
         * Five vertices around a pentagon whose flat bottom edge runs from (0.1, 0.18) to (-0.1,
         * 0.18).
         */
        private val outline = Vector2(-0.20f, 0.06f) to listOf(
            Vector2(0.0f, -0.18f),
            Vector2(0.20f, 0.06f),
            Vector2(0.10f, 0.18f),
            Vector2(-0.1f, 0.18f)
        )
        /**
         * The triangle uses that same bottom edge as its base, with its apex at (0, 0.06) inside
         * the outline.
         */
        private val triangle = Vector2(-0.10f, 0.18f) to listOf(
            Vector2(0.0f, 0.06f),
            Vector2(0.10f, 0.18f)
        )

        private val path by lazy {
            Path().apply {
                moveTo(toCanvas(outline.first))
                outline.second.forEach {
                    lineTo(toCanvas(it))
                }
                close()
                // moveTo starts a separate subpath, so no line joins the outline to the triangle.
                moveTo(toCanvas(triangle.first))
                triangle.second.forEach {
                    lineTo(toCanvas(it))
                }
                close()
            }
        }
    }
}
