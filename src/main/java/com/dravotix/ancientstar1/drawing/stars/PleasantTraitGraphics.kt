/*
 * Draws the pleasant trait emblem from six open polylines gathered into one Path, which is built
 * lazily once in the companion and shared by all instances.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable

class PleasantTraitGraphics(private val paint: Paint) : IDrawable {

    override fun children(): Iterable<IDrawable> = mutableListOf()

    override fun contains(vector: Vector2, radius: Float): Boolean = false

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    companion object {
        /**
         * Each entry is a start point followed by three points joined with straight lines. The
         * first spans the top from (-0.2, -0.2) to (0.2, -0.2). The second drops from the top to
         * (-0.0867, 0.04). The other four all start at that point and fan out from it.
         */
        private val curves = listOf(
            Vector2(-0.20f, -0.20f) to listOf(Vector2(-0.06666671f, -0.08f), Vector2(0.06666668f, -0.24f), Vector2(0.20f, -0.20f)),
            Vector2(-0.06666666f, -0.20f) to listOf(Vector2(-0.04666666f, -0.08f), Vector2(-0.06666666f, -0.04f), Vector2(-0.08666666f, 0.04f)),
            Vector2(-0.08666667f, 0.04f) to listOf(Vector2(-0.06666666f, 0.04f), Vector2(-0.04666667f, 0.04f), Vector2(-0.006666668f, -0.04f)),
            Vector2(-0.08666667f, 0.04f) to listOf(Vector2(-0.1066667f, 0.04f), Vector2(-0.1266667f, 0.04f), Vector2(-0.1546667f, -0.04f)),
            Vector2(-0.08666667f, 0.04f) to listOf(Vector2(-0.1066667f, 0.08f), Vector2(-0.1266667f, 0.08f), Vector2(-0.1666667f, 0.08f)),
            Vector2(-0.08666667f, 0.04f) to listOf(Vector2(-0.06666666f, 0.08f), Vector2(-0.04666667f, 0.08f), Vector2(-0.006666668f, 0.088f))
        )

        private val path by lazy {
            Path().apply {
                // Each entry begins with moveTo, so each polyline is a separate subpath.
                curves.forEach {
                    moveTo(toCanvas(it.first))
                    it.second.forEach { point ->
                        lineTo(toCanvas(point))
                    }
                }
                // close affects only the last subpath, adding a segment from (-0.0067, 0.088) back
                // to (-0.0867, 0.04).
                close()
            }
        }
    }
}
