/*
 * Draws a fleet's ETA label centred just above a map point, using a Paint shared per player color
 * through the palette cache. The position is recomputed in onScale, which must run before draw;
 * until then the text sits at the origin. Zoom-limited instances hide the label below zoom 150,
 * and an ETA under 1 draws nothing.
 */
package com.dravotix.ancientstar1.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.colorOf

class EtaTextGraphics(private val center: Vector2,
                      eta: Int,
                      color: PlayerColor,
                      palette: Palette,
                      context: Context,
                      private val zoomLimited: Boolean) : IUnscalingDrawable {
    private val paint: Paint
    private val text: String
    private val textWidth: Float
    private var textOffset: Vector2
    private var show: Boolean

    init {
        // getOrPut builds the paint only on the first request for a color, and every later label
        // of that color reuses it.
        paint = palette.fleetEtaPaints.getOrPut(color){
            palette.makePaint(
                configure = PaletteTextStyle(colorOf(color, palette.context), palette)
            )
        }
        // An ETA of 0 or less yields an empty string, which draw checks so that no label appears.
        text = if(eta < 1) "" else context.getString(R.string.fleet_eta, eta)
        textWidth = paint.measureText(text)
        textOffset = Vector2(0f, 0f)
        show = true
    }

    override fun onScale(scale: Float, zoom: Float) {
        // Labels that are not zoom-limited stay visible at every zoom.
        show = !(zoomLimited && zoom < 150)

        ((center + Vector2(0f, -.05f)) * scale).apply {
            // The width is subtracted to centre the text; for example, center (1, 1) at scale 100
            // gives (100, 95), and a 40-wide text starts at x 80.
            textOffset = Vector2(x - (textWidth / 2), y)
        }
    }

    override fun draw(canvas: Canvas) {
        if(text != "" && show)
            canvas.drawText(text, textOffset.x, textOffset.y, paint)
    }

    override fun children(): Iterable<IDrawable> {
        return listOf()
    }

    override fun contains(vector: Vector2, radius: Float): Boolean {
        return false
    }
}
