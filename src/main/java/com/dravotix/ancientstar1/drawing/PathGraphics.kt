/*
 * Draws either a player's planned route as line segments or an oval outline around a circle, with
 * map coordinates multiplied by 5000. The route constructor takes its dashed paint from the
 * palette's per-colour cache, creating and registering it on first use; the circle constructor
 * uses the paint it is given. draw picks the shape from the runtime type of paths. contains always
 * returns false, so hit tests never match these drawings.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.dravotix.ancientstar1.core.map.Waypoint
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.util.Circle
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.colorOf
import com.dravotix.ancientstar1.utils.scale as scaled

class PathGraphics: IDrawable {

    val paint: Paint
    // Either the list of path segments or the bounds of an oval
    val paths: Any

    constructor(position: Vector2, info: PlayerInfo, waypoints: ArrayList<Waypoint>, palette: Palette) {
        val gameColor = info.player.color
        var forColor = palette.pathPaints[gameColor]
        if (forColor == null) {
            forColor = palette.makePaint(
                strokeWidth = 1f,
                dashes = floatArrayOf(2.5f, 3f, 3.5f, 3f, 5f, 6f)
            ) {
                color = colorOf(gameColor, palette.context)
                style = Paint.Style.STROKE
            }
            palette.pathPaints[gameColor] = forColor
        }
        paint = forColor
        // The points are the start position followed by each waypoint's star, so n waypoints give
        // n segments. A start and two waypoints give three points and two Paths; an empty waypoint
        // list gives no paths, so nothing is drawn.
        paths = listOf(position).plus(waypoints.map { waypoint -> waypoint.star.star.position })
            .map { it * 5000f }
            .zipWithNext()
            .map { (start, end) ->
                Path().apply {
                    setLastPoint(start.x, start.y)
                    lineTo(end.x, end.y)
                }
            }
    }

    constructor(circle: Circle, paint: Paint) {
        this.paint = paint
        paths = rectAround(circle.center, circle.radius).scaled(5000f)
    }

    override fun children(): Iterable<IDrawable> {
        return ArrayList()
    }

    override fun draw(canvas: Canvas) {
        when (paths) {
            is List<*> -> {
                for (path in paths as List<Path>) {
                    canvas.drawPath(path, paint)
                }
            }
            is RectF -> {
                canvas.drawOval(paths, paint)
            }
        }
    }

    override fun contains(vector: Vector2, distance: Float): Boolean = false
}
