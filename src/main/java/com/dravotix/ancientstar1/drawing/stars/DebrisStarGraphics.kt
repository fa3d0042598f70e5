package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas

import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.drawing.Palette

/**
 * Draws a debris field as a ring of small fragments around the star's position, in starPaint.
 */
class DebrisStarGraphics(
    controller: StarController,
    observer: PlayerController,
    palette: Palette
) : AStarGraphics(controller, observer, palette, palette.context) {

    override fun drawStar(canvas: Canvas) {
        canvas.save()
        canvas.translate(position.x, position.y)
        canvas.drawLines(fragments, starPaint)
        canvas.restore()
    }

    private companion object {
        /** Start and end of each fragment, in shape units, scaled to canvas units. */
        val fragments: FloatArray = floatArrayOf(
            -0.6f, -0.1f, -0.45f, -0.3f,
            -0.3f, -0.55f, -0.05f, -0.6f,
            0.2f, -0.5f, 0.35f, -0.35f,
            0.55f, -0.15f, 0.6f, 0.1f,
            0.45f, 0.35f, 0.25f, 0.5f,
            0.0f, 0.6f, -0.2f, 0.55f,
            -0.4f, 0.4f, -0.55f, 0.25f,
            -0.15f, -0.15f, 0.05f, -0.2f,
            0.1f, 0.1f, -0.1f, 0.2f,
        ).map { it * Constants.SHAPE_SCALE }.toFloatArray()
    }
}
