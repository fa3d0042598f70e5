/*
 * Builds one fleet's map icon once, at construction: a cached paint chosen by owner colour, a
 * center at the fleet's visual position (stacked by slot when parked), and a triangle or rounded
 * outline turned toward the first waypoint and baked into a Path at 5000 times map coordinates. A
 * moving fleet also gets an ETA label as its child. draw only replays the Path and contains tests
 * the same center, so changed positions or ships need a new instance.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.util.Transform2D
import com.dravotix.ancientstar1.core.util.Vector2
import kotlin.math.ceil
import kotlin.math.max

class FleetGraphics(
    val fleet: FleetController,
    palette: Palette,
    slot: Int
) : IDrawable {
    companion object {
        private val trianglePoints = arrayOf(
            Vector2(-0.0065f, -0.01f), Vector2(0.0135f, 0.0f), Vector2(
                -0.0065f, 0.01f
            )
        )
        /**
         * Bulge behind the triangle's back edge at x -0.0065: a cubic from (-0.012, 0.01) with
         * both control points at x -0.02 to (-0.012, -0.01).
         */
        private val triangleAdditionPoints = arrayOf(
            Vector2(-0.012f, 0.01f), Vector2(-0.02f, 0.01f), Vector2(
                -0.02f, -0.01f
            ), Vector2(-0.012f, -0.01f)
        )
        /**
         * D-shaped body: a cubic from (-0.0065, 0.01) with control points at x 0.0185 to (-0.0065,
         * -0.01), closed by the straight back edge.
         */
        private val roundPoints = arrayOf(
            Vector2(-0.0065f, 0.01f), Vector2(0.0185f, 0.01f), Vector2(
                0.0185f, -0.01f
            ), Vector2(-0.0065f, -0.01f)
        )
        private val roundAdditionPoints = arrayOf(
            Vector2(-0.0125f, -0.01f),
            Vector2(-0.0125f, 0.01f)
        )
    }

    val paint: Paint
    val center: Vector2
    val etaText: List<IDrawable>
    val fleetLines: Path

    init {
        val mapFleet = fleet.fleet
        val ships = fleet.ships

        if (fleet.isOwn) {
            val color = fleet.owner.player.color
            // Paints are cached per colour and shared by every fleet of that colour. Own fleets
            // are filled and share colonyPaints, other fleets are outlined in fleetPaints.
            paint = palette.colonyPaints.getOrPut(
                color, {
                    palette.makePaint(1f,
                        configure = paintFactory(
                                color, palette, Paint.Style.FILL
                            ))
                })
        } else {
            val color = fleet.owner.player.color
            paint =
                palette.fleetPaints.getOrPut(color, {
                    palette.makePaint(1f,
                        configure = paintFactory(
                                color, palette, Paint.Style.STROKE
                            ))
                })
        }

        // Parked fleets are stacked 0.025 apart by slot: slot 0 sits at (+0.075, -0.075) from the
        // visual position, slot 3 at (+0.075, 0).
        center = visualPosition(fleet) + (if (fleet.isMoving && fleet.waypoints.any()) {
            Vector2(0.0f, 0.0f)
        } else {
            Vector2(0.075f, -0.075f + 0.025f * slot)
        })

        // The turn count is rounded up, so a first waypoint at time 2.3 shows 3.
        etaText = if (fleet.isMoving && fleet.waypoints.any()) {
            listOf(
                EtaTextGraphics(
                    mapFleet.position,
                    ceil(fleet.waypoints.first().time).toInt(),
                    fleet.owner.player.color,
                    palette,
                    palette.context,
                    !fleet.isOwn
                )
            )
        } else {
            emptyList()
        }

        fleetLines = Path()
        // The unit heading and its perpendicular form a rotation that points the shapes' +x nose
        // along the heading; parked fleets use (0, -1), so their nose points toward negative y.
        val rot =
            if (fleet.isMoving && fleet.waypoints.any()) {
                val along =
                    (fleet.waypoints.first().star.star.position - mapFleet.position).unit()
                Transform2D(
                    floatArrayOf(
                        along.x,
                        along.y,
                        -along.y,
                        along.x,
                        0.0f,
                        0.0f
                    )
                )
            } else {
                val along = Vector2(0.0f, -1.0f).unit()
                Transform2D(
                    floatArrayOf(
                        along.x,
                        along.y,
                        -along.y,
                        along.x,
                        0.0f,
                        0.0f
                    )
                )
            }
        // The steps chain as rotate, scale by 1.65, move to center, then multiply by 5000, so the
        // triangle's nose at x 0.0135 ends at (center + 0.0223 × heading) × 5000.
        val scaling =
            rot + Transform2D(
            floatArrayOf(
                1.65f, 0.0f,
                0.0f, 1.65f,
                0.0f, 0.0f
            )
        )
        val translating =
            scaling + Transform2D(
            floatArrayOf(
                1.0f, 0.0f,
                0.0f, 1.0f,
                center.x, center.y
            )
        )
        val pixelScaling = translating + Transform2D(
            floatArrayOf(
                5000.0f, 0.0f,
                0.0f, 5000.0f,
                0.0f, 0.0f
            )
        )

        // Mostly armed fleets get a triangle, mostly transport fleets a rounded body
        val transStrength =
            ((ships[ShipType.TroopTransport])?.count ?: 0) * 100.0f +
                    ((ships[ShipType.ColonyShip])?.count ?: 0) * 250.0f
        // Weights are colony ship 250, troop transport 100, battleship 80, and cruiser or
        // destroyer 40 each; one battleship (80) against one colony ship (250) is drawn round with
        // the warship bar.
        val strength =
            ((ships[ShipType.Battleship])?.count ?: 0) * 80.0f +
                    ((ships[ShipType.Cruiser])?.count ?: 0) * 40.0f +
                    ((ships[ShipType.Destroyer])?.count ?: 0) * 40.0f
        // Ties go to the round body: two troop transports (200) against two battleships and a
        // cruiser (200) are drawn round, and an empty fleet (0 against 0) is round with no
        // addition.
        if (strength > transStrength) {
            val body = trianglePoints.map { point -> point * pixelScaling }
            fleetLines.moveTo(
                body[0].x,
                body[0].y
            )
            fleetLines.lineTo(
                body[1].x,
                body[1].y
            )
            fleetLines.lineTo(
                body[2].x,
                body[2].y
            )
            fleetLines.close()
            // The bulge marks transports or colony ships in a mostly armed fleet.
            if (transStrength > 0) {
                val trans = triangleAdditionPoints.map { point ->
                    point * pixelScaling
                }
                fleetLines.moveTo(
                    trans[0].x,
                    trans[0].y
                )
                fleetLines.cubicTo(
                    trans[1].x,
                    trans[1].y,
                    trans[2].x,
                    trans[2].y,
                    trans[3].x,
                    trans[3].y
                )
                fleetLines.close()
            }
        } else {
            val body = roundPoints.map { point -> point * pixelScaling }
            fleetLines.moveTo(
                body[0].x,
                body[0].y
            )
            fleetLines.cubicTo(
                body[1].x,
                body[1].y,
                body[2].x,
                body[2].y,
                body[3].x,
                body[3].y
            )
            fleetLines.close()
            // moveTo starts a separate open subpath, so this bar behind the body is not joined to
            // it.
            if (strength > 0) {
                val armed = roundAdditionPoints.map { point ->
                    point * pixelScaling
                }
                fleetLines.moveTo(
                    armed[0].x,
                    armed[0].y
                )
                fleetLines.lineTo(
                    armed[1].x,
                    armed[1].y
                )
            }
        }
    }

    /**
     * The Path already holds coordinates multiplied by 5000, so it is drawn unchanged.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawPath(fleetLines, paint)
    }

    /**
     * The hit circle around center has a radius of at least 0.033 map units.
     */
    override fun contains(point: Vector2, radius: Float): Boolean {
        return (center - point).length() <= max(radius, 0.033f)
    }

    override fun children(): Iterable<IDrawable> = etaText
}
