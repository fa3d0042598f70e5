/*
 * Draws a fixed warning marker around a star as four diagonal segments, one per quadrant, offset
 * from the star position scaled by 5000. It has no children and never reports a hit, so it only
 * decorates the map and takes no touch input.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.util.Vector2

class AttackWarning(star: StarController, private val palette: Palette) : IDrawable {
    /**
     * Computed once at construction, so later changes to the star's position do not move the
     * marker.
     */
    private val center = star.star.position * 5000f

    override fun draw(canvas: Canvas) {
        for(line in lines){
            canvas.drawLine(center.x + line.first.x,
                center.y + line.first.y,
                center.x + line.second.x,
                center.y + line.second.y,
                palette.warningLine)
        }
    }

    override fun children(): Iterable<IDrawable> {
        return listOf()
    }

    override fun contains(vector: Vector2, radius: Float): Boolean {
        return false
    }

    private companion object {
        /**
         * Each pair runs from an inner point to an outer point on the same diagonal, in the same
         * scaled units as center.
         */
        val lines = listOf(
            Pair(Vector2(450.00003f, 450.00003f),  Vector2(937.5f, 937.5f)),
            Pair(Vector2(450.00003f, -450.00003f), Vector2(937.5f, -937.5f)),
            Pair(Vector2(-450.00003f, -450.00003f), Vector2(-937.5f, -937.5f)),
            Pair(Vector2(-450.00003f, 450.00003f), Vector2(-937.5f, 937.5f)),
        )
    }
}
