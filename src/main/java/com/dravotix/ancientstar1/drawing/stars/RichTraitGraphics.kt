/*
 * Draws one fixed emblem, made of curved strokes and three rectangles, with the paint each
 * instance is given. The geometry lives in the companion object, so every instance shares a single
 * Path. That Path is built on first use from unit-scale points and reused on every draw. The
 * emblem has no children and never reports a hit.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable

class RichTraitGraphics(val paint: Paint) : IDrawable {

    companion object {
        /**
         * Lazy building matters because the point tables below are declared after this property;
         * the builder runs at the first draw, when the whole companion is already initialized.
         */
        private val path: Path by lazy {
            val p = Path()
            depthLines.forEach {
                val (start, curves) = it
                val first = curves.first()
                p.moveTo(toCanvas(start))
                // With the first control point on the start and the second on the end point, this
                // cubic is a straight segment from the start to the first listed point.
                p.cubicTo(toCanvas(start), toCanvas(first), toCanvas(first))
                // Later points are taken in pairs of control point and end point, always with the
                // strand's first listed point as the first control point, so each list must have
                // odd length; the one-point strand skips this loop.
                for (i in 1..<curves.size step 2) {
                    val second = curves[i]
                    val next = curves[i + 1]
                    p.cubicTo(toCanvas(first), toCanvas(second), toCanvas(next))
                }
            }

            // Rectangles are scaled by SHAPE_SCALE directly instead of going through toCanvas.
            // Before scaling each is 0.25 wide and 0.15 tall, with top numerically above bottom.
            boxRectangles.forEach {
                p.addRect(
                    it.left * Constants.SHAPE_SCALE,
                    it.top * Constants.SHAPE_SCALE,
                    it.right * Constants.SHAPE_SCALE,
                    it.bottom * Constants.SHAPE_SCALE,
                    Path.Direction.CW
                )
            }

            p
        }

        private val boxRectangles = arrayOf(
            RectF(-0.1625f, 0.0375f, 0.0875f, -0.1125f),
            RectF(-0.2875f, 0.1875f, -0.0375f, 0.0375f),
            RectF(-0.0375f, 0.1875f, 0.2125f, 0.0375f)
        )

        /**
         * Each entry pairs a start point with 1, 3 or 5 further points in unit coordinates.
         */
        private val depthLines = arrayOf(
            Pair(Vector2(-0.2875f, -0.0375f), arrayOf(
                Vector2(-0.2125f, 0.0375f), Vector2(-0.1625f, 0.0375f), Vector2(-0.1625f, 0.0375f)
            )),
            Pair(Vector2(-0.1625f, 0.1125f), arrayOf(
                Vector2(-0.0875f, 0.1875f), Vector2(0.1625f, 0.1875f), Vector2(0.1625f, 0.1875f), Vector2(0.0875f, 0.1125f), Vector2(0.0875f, 0.1125f)
            )),
            Pair(Vector2(0.1625f, 0.0375f), arrayOf(
                Vector2(0.1625f, 0.1875f)
            )),
            Pair(Vector2(0.0875f, -0.0375f), arrayOf(
                Vector2(0.1625f, 0.0375f), Vector2(0.2875f, 0.0375f), Vector2(0.2875f, 0.0375f), Vector2(0.2125f, -0.0375f), Vector2(0.2125f, -0.0375f)
            )),
            Pair(Vector2(0.2125f, -0.1875f), arrayOf(
                Vector2(0.2875f, -0.1125f), Vector2(0.2875f, 0.0375f), Vector2(0.2875f, 0.0375f)
            ))
        )
    }

    override fun children(): Iterable<IDrawable?> = arrayListOf()

    override fun contains(point: Vector2, threshold: Float): Boolean = false

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

}
