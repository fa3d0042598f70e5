/*
 * Draws a fixed motif of two step-shaped cubic curves and two horizontal lines with the instance's
 * paint. The Path is built once, lazily, in the companion from unit-scale points passed through
 * toCanvas. It is shared by all instances and drawn whole, and nothing in it is hit-testable.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable

class RuinsTraitGraphics(val paint: Paint) : IDrawable {

    companion object {
        private val path: Path by lazy {
            val p = Path()
            curves.forEach {
                // Each curve list is a start point followed by groups of two control points and an
                // end, so its size must be 1 + 3k; both lists have four points, giving one segment
                // each.
                p.moveTo(toCanvas(it.first()))
                (1..<it.size step 3).forEach { i ->
                    p.cubicTo(toCanvas(it[i]), toCanvas(it[i + 1]), toCanvas(it[i + 2]))
                }
            }
            // Each line entry is a pair of points joined by a straight segment.
            lines.forEach {
                p.moveTo(toCanvas(it[0]))
                p.lineTo(toCanvas(it[1]))
            }
            p
        }

        private val curves = arrayOf(
            listOf(
                Vector2(-0.2f, 0.2f), Vector2(-0.1333333f, 0.2f), Vector2(-0.1333333f, 0.14f), Vector2(-0.06666671f, 0.14f)
            ),
            listOf(
                Vector2(0.06666667f, 0.006666667f), Vector2(0.1333333f, 0.006666667f), Vector2(0.1333333f, 0.06666667f), Vector2(0.2f, 0.06666667f)
            )
        )

        private val lines = listOf(
            listOf(Vector2(-0.06666671f, -0.2f), Vector2(-0.2f, -0.2f)),
            listOf(Vector2(0.2f, -0.2f), Vector2(0.06666666f, -0.2f))
        )
    }

    override fun children(): Iterable<IDrawable?> = arrayListOf()

    override fun contains(point: Vector2, threshold: Float): Boolean = false

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

}
