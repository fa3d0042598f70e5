package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2

object Constants {
    /**
     * Canvas units per unit of the star and trait shapes: 0.075 map units (the star's hit radius)
     * × 5000, so a normal star (radius 0.05625) is 0.75 of it.
     */
    const val SHAPE_SCALE = 375f
}

/** A star or trait shape point (unit size, around the star) in canvas units around the star. */
fun toCanvas(point: Vector2): Vector2 = point * Constants.SHAPE_SCALE

fun Path.moveTo(point: Vector2) = moveTo(point.x, point.y)

fun Path.lineTo(point: Vector2) = lineTo(point.x, point.y)

fun Path.cubicTo(first: Vector2, second: Vector2, end: Vector2) =
    cubicTo(first.x, first.y, second.x, second.y, end.x, end.y)
