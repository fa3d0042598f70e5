/*
 * Draws one infiltrator as a circle with five curved strokes, turned toward its first waypoint.
 * The constructor picks a cached paint by owner colour, shifts the position through moveAway when
 * a star is within 0.108 map units, and bakes the strokes into a Path at 5000 times map
 * coordinates. draw adds the circle by applying the same factor to position by hand. Every step
 * reads waypoints.first(), so the unit needs at least one waypoint.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.map.InfiltratorController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.util.Transform2D
import com.dravotix.ancientstar1.core.util.Vector2
import kotlin.math.max

class InfiltratorGraphics(
    val unit: InfiltratorController,
    palette: Palette
) : IDrawable {
    companion object {
        /**
         * Each leg is a cubic (start, two control points, end) in local units before the 0.0165
         * scale. The starts lie on the unit circle, for example (0.866, 0.5) and (-0.882, 0.471).
         * The first leg bows inward across the front to about x 0.43, and the other four trail
         * back to x -1.5 at y ±0.4 and ±0.8.
         */
        private val legs = arrayOf(
            arrayOf(
                Vector2(
                    0.8660254f,
                    0.5f
                ),
                Vector2(
                    0.28867513f,
                    0.5f
                ),
                Vector2(
                    0.28867513f,
                    -0.5f
                ),
                Vector2(
                    0.8660254f,
                    -0.5f
                )
            ),
            arrayOf(
                Vector2(
                    -0.8823529f,
                    0.4705882f
                ),
                Vector2(
                    -0.8823529f,
                    0.8f
                ),
                Vector2(
                    -1.3455882f,
                    0.8f
                ),
                Vector2(-1.5f, 0.8f)
            ),
            arrayOf(
                Vector2(
                    -0.9662349f,
                    0.25766265f
                ),
                Vector2(
                    -0.9662349f,
                    0.4f
                ),
                Vector2(
                    -1.3665588f,
                    0.4f
                ),
                Vector2(-1.5f, 0.4f)
            ),
            arrayOf(
                Vector2(
                    -0.8823529f,
                    -0.4705882f
                ),
                Vector2(
                    -0.8823529f,
                    -0.8f
                ),
                Vector2(
                    -1.3455882f,
                    -0.8f
                ),
                Vector2(-1.5f, -0.8f)
            ),
            arrayOf(
                Vector2(
                    -0.9662349f,
                    -0.25766265f
                ),
                Vector2(
                    -0.9662349f,
                    -0.4f
                ),
                Vector2(
                    -1.3665588f,
                    -0.4f
                ),
                Vector2(-1.5f, -0.4f)
            )
        )
    }

    val paint: Paint
    val position: Vector2
    val outlines: Path

    init {
        val cheats = unit.cheats
        val mapUnit = unit.unit
        // Paints are cached per owner colour.
        paint = palette.spyIconPaints.getOrPut(mapUnit.owner.color) {
            palette.makePaint(1f, configure = paintFactory(mapUnit.owner.color, palette))
        }

        // Keep the icon clear of the star it orbits or is heading to
        position = if (
            unit.inOrbit &&
            (mapUnit.position -
                    StarController(mapUnit.atStar!!, unit.perspective, cheats).star.position).length() <
            0.108f
        ) {
            // When in orbit near its own star, moveAway steers clear of that star, while the first
            // waypoint's star is still passed as the target; atStar must be non-null whenever
            // inOrbit holds.
            moveAway(
                mapUnit.position,
                unit.waypoints.first().star.star.position,
                StarController(mapUnit.atStar!!, unit.perspective, cheats)
            )
        } else {
            val target = unit.waypoints.first().star.star.position
            // Otherwise only the destination star counts: a unit 0.05 from it uses moveAway, and
            // one 0.2 away keeps its raw position.
            if ((mapUnit.position - target).length() < 0.108f) {
                moveAway(mapUnit.position, target, unit.waypoints.first().star)
            } else {
                mapUnit.position
            }
        }

        outlines = Path()
        // The heading is taken from the raw map position, not the adjusted one; it and its
        // perpendicular form a rotation that turns local +x along it.
        val rot = Transform2D(
            let {
                // The heading toward the first waypoint.
                val along = (unit.waypoints.first().star.star.position - mapUnit.position).unit()
                floatArrayOf(
                    along.x,
                    along.y,
                    -along.y,
                    along.x,
                    0.0f,
                    0.0f
                )
            }
        )
        // At a scale of 0.0165, the legs' ends at x -1.5 land 0.02475 map units behind the center,
        // about 124 pixels after the multiply by 5000.
        val scaling = rot + Transform2D(
            floatArrayOf(
                0.0165f, 0.0f,
                0.0f, 0.0165f,
                0.0f, 0.0f
            )
        )
        val translating = scaling + Transform2D(
            floatArrayOf(
                1.0f, 0.0f,
                0.0f, 1.0f,
                position.x, position.y
            )
        )
        val pixelScaling = translating + Transform2D(
            floatArrayOf(
                5000.0f, 0.0f,
                0.0f, 5000.0f,
                0.0f, 0.0f
            )
        )
        // Each leg starts its own open subpath with moveTo, so the legs are not joined.
        for (leg in legs.map { leg ->
            leg.map { point ->
                point * pixelScaling
            }
        }) {
            outlines.moveTo(
                leg[0].x,
                leg[0].y
            )
            outlines.cubicTo(
                leg[1].x,
                leg[1].y,
                leg[2].x,
                leg[2].y,
                leg[3].x,
                leg[3].y
            )
        }
    }

    override fun draw(canvas: Canvas) {
        val matrix = floatArrayOf(
            5000.0f, 0.0f,
            0.0f, 5000.0f,
            0.0f, 0.0f
        )
        // This is the same multiply by 5000 as pixelScaling's last step, computed as x = px·m0 +
        // py·m2 + m4 and y = px·m1 + py·m3 + m5.
        val x = position.x * matrix[0] + position.y * matrix[2] + matrix[4]
        val y = position.x * matrix[1] + position.y * matrix[3] + matrix[5]
        // 330/4 = 82.5 pixels is 0.0165 map units at 5000 pixels per unit, matching the legs'
        // local unit and the hit floor in contains.
        canvas.drawOval(
            Vector2(x, y).rectAround(330f / 4f),
            paint
        )
        canvas.drawPath(outlines, paint)
    }

    override fun contains(point: Vector2, radius: Float): Boolean {
        return (position - point).length() <= max(radius, 0.0165f)
    }

    override fun children(): Iterable<IDrawable> = ArrayList()
}
