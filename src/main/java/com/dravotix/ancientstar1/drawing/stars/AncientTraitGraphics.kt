/*
 * Draws the ancient trait emblem. The plate outlines and the connector coordinates are built
 * lazily, once, in the companion, so every instance shares the same Path objects and FloatArray
 * and differs only in its paint. draw renders the five closed plate paths one by one and then all
 * the connectors in a single drawLines call.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable

/**
 * Five plates joined by short connector lines, centered on the origin within about ±0.54 (times
 * SHAPE_SCALE on the canvas). It has
 * no children and never reports a hit.
 */
class AncientTraitGraphics(private val paint: Paint) : IDrawable {

    /**
     * Returns a new empty list on each call.
     */
    override fun children(): Iterable<IDrawable> = mutableListOf()

    override fun contains(vector: Vector2, radius: Float): Boolean = false

    override fun draw(canvas: Canvas) {
        platePaths.forEach {
            canvas.drawPath(it, paint)
        }
        canvas.drawLines(connectorLines, paint)
    }

    companion object {
        /**
         * Each entry pairs a plate's starting corner with three segments in order: a curve, a
         * straight edge and another curve. Each plate is the previous one shifted by (0.2012,
         * -0.1006), so the five run diagonally in a row.
         */
        private val platePoints = arrayOf(
            Vector2(-0.5031153f, 0.1677051f) to arrayOf(
                arrayOf(
                    Vector2(-0.5366563f, 0.1006231f),
                    Vector2(-0.4024923f, 0.03354103f),
                    Vector2(-0.3689512f, 0.1006231f)
                ),
                arrayOf(Vector2(-0.3018692f, 0.2347872f)),
                arrayOf(
                    Vector2(-0.2683282f, 0.3018692f),
                    Vector2(-0.4024923f, 0.3689512f),
                    Vector2(-0.4360333f, 0.3018692f)
                )
            ),
            Vector2(-0.3018692f, 0.06708204f) to arrayOf(
                arrayOf(
                    Vector2(-0.3354102f, 0.0f),
                    Vector2(-0.2012461f, -0.06708204f),
                    Vector2(-0.1677051f, 0.0f)
                ),
                arrayOf(Vector2(-0.1006231f, 0.1341641f)),
                arrayOf(
                    Vector2(-0.06708204f, 0.2012461f),
                    Vector2(-0.2012461f, 0.2683282f),
                    Vector2(-0.2347872f, 0.2012461f)
                )
            ),
            Vector2(-0.1006231f, -0.03354102f) to arrayOf(
                arrayOf(
                    Vector2(-0.1341641f, -0.1006231f),
                    Vector2(0.0f, -0.1677051f),
                    Vector2(0.03354102f, -0.1006231f)
                ),
                arrayOf(Vector2(0.1006231f, 0.03354102f)),
                arrayOf(
                    Vector2(0.1341641f, 0.1006231f),
                    Vector2(0.0f, 0.1677051f),
                    Vector2(-0.03354102f, 0.1006231f)
                )
            ),
            Vector2(0.1006231f, -0.1341641f) to arrayOf(
                arrayOf(
                    Vector2(0.06708204f, -0.2012461f),
                    Vector2(0.2012461f, -0.2683282f),
                    Vector2(0.2347872f, -0.2012461f)
                ),
                arrayOf(Vector2(0.3018692f, -0.06708204f)),
                arrayOf(
                    Vector2(0.3354102f, 0.0f),
                    Vector2(0.2012461f, 0.06708204f),
                    Vector2(0.1677051f, 0.0f)
                )
            ),
            Vector2(0.3018692f, -0.2347872f) to arrayOf(
                arrayOf(
                    Vector2(0.2683282f, -0.3018692f),
                    Vector2(0.4024923f, -0.3689512f),
                    Vector2(0.4360333f, -0.3018692f)
                ),
                arrayOf(Vector2(0.5031153f, -0.1677051f)),
                arrayOf(
                    Vector2(0.5366563f, -0.1006231f),
                    Vector2(0.4024923f, -0.03354103f),
                    Vector2(0.3689512f, -0.1006231f)
                )
            )
        )

        /**
         * The paths are built on first use. Each one starts at its corner, follows its three
         * segments and is closed back to the corner, and every point passes through toCanvas
         * before it reaches the Path.
         */
        private val platePaths: List<Path> by lazy { platePoints.map { (origin, segments) ->
            Path().apply {
                moveTo(toCanvas(origin))
                segments.forEach { points ->
                    // Three points describe a curved edge, a single point a straight one
                    if (points.size == 3) {
                        // Two control points and then the end point of the curved edge.
                        cubicTo(toCanvas(points[0]), toCanvas(points[1]), toCanvas(points[2]))
                    } else {
                        lineTo(toCanvas(points[0]))
                    }
                }
                close()
            }
        } }

        /**
         * Eight points make four connectors, one in each gap between neighbouring plates. For
         * example, the first runs from (-0.268, 0.134) to (-0.335, 0.168).
         */
        private val connectors = arrayOf(
            Vector2(-0.2683282f, 0.1341641f),
            Vector2(-0.3354102f, 0.1677051f),
            Vector2(-0.06708204f, 0.03354102f),
            Vector2(-0.1341641f, 0.06708204f),
            Vector2(0.1341641f, -0.06708204f),
            Vector2(0.06708204f, -0.03354102f),
            Vector2(0.3354102f, -0.1677051f),
            Vector2(0.2683282f, -0.1341641f)
        )

        // Consecutive connector points form the start and end of each line
        private val connectorLines: FloatArray by lazy { connectors.flatMap {
            // drawLines reads the flat array in groups of four floats (x0, y0, x1, y1), so each
            // point must stay next to its partner.
            toCanvas(it).let { point -> listOf(point.x, point.y) }
        }.toFloatArray() }
    }
}
