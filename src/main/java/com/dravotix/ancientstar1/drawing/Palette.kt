/*
 * Creates and caches the Paint objects used to draw the star map. Paints built through makePaint
 * are recorded in paintSetups as a PaintSetup holding their stroke width, dash pattern and
 * optional fade, and are rescaled to the current scale when created. Per-player paints are made on
 * first request and kept in HashMaps keyed by PlayerColor, so each colour gets one shared Paint
 * per role. Paints from makeLineUnscaledPaint bypass paintSetups and keep a fixed 1dp stroke.
 */
package com.dravotix.ancientstar1.drawing

import android.content.Context
import android.graphics.Paint
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.utils.colorOf

class Palette(val context: Context, var scale: Float) {
    /**
     * This must stay declared above the paint properties. Kotlin runs property initializers in
     * order, and each makePaint call below adds to this list, so declaring it later would leave it
     * unset when they run.
     */
    val paintSetups: ArrayList<PaintSetup> = ArrayList()

    val unscoutedStar: Paint = makePaint(
        strokeWidth = 1f,
        dashes = floatArrayOf(2f, 2f)
    ) {
        color = context.getColor(R.color.player_none)
        style = Paint.Style.STROKE
    }

    val neutralStar: Paint = makePaint(
        strokeWidth = 1f
    ) {
        color = context.getColor(R.color.player_none)
        style = Paint.Style.STROKE
    }

    /**
     * The fade pair is handed unchanged to PaintSetup along with the stroke width.
     */
    val warningLine: Paint = makePaint(
        strokeWidth = 3f,
        fade = Pair(Pair(100f, 255), Pair(200f, 54))
    ) {
        color = 0xff556cff.toInt()
        style = Paint.Style.STROKE
    }

    val colonyInverted: Paint = makePaint(
        strokeWidth = 1f
    ) {
        color = context.getColor(R.color.map_background)
        alpha = 128
        style = Paint.Style.FILL_AND_STROKE
    }

    val traitInverted: Paint = makePaint(
        strokeWidth = 1f,
    ) {
        color = context.getColor(R.color.map_background)
        alpha = 128
        style = Paint.Style.STROKE
    }

    /**
     * Applies configure to a fresh anti-aliased Paint, then registers it with its unscaled stroke
     * width and dashes. The same Paint object is returned, so the caller and paintSetups share one
     * instance.
     */
    fun makePaint(
        strokeWidth: Float = 0f,
        dashes: FloatArray = FloatArray(0),
        fade: Pair<Pair<Float, Int>, Pair<Float, Int>>? = null,
        configure: Paint.() -> Unit
    ): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply(configure)

        val setup = PaintSetup(paint, strokeWidth, dashes, fade)
        paintSetups.add(setup)
        // Runs right away, so a paint created after the scale has changed starts from the current
        // scale value.
        setup.rescale(scale)

        return paint
    }

    val pathPaints = HashMap<PlayerColor, Paint>()
    val scannerDashedPaints = HashMap<PlayerColor, Paint>()
    val scannerUnbrokenPaints = HashMap<PlayerColor, Paint>()

    /** Scan range outline in the player's colour, dashed like the fleet paths. */
    fun scannerDashedPaint(gameColor: PlayerColor): Paint = scannerDashedPaints.getOrPut(gameColor) {
        // getOrPut builds the paint only on the first request for a colour and returns the cached
        // one afterwards. Here this is the Palette, because getOrPut's lambda has no receiver.
        makePaint(strokeWidth = 1f, dashes = floatArrayOf(4f, 4f), configure = paintFactory(gameColor, this))
    }

    fun scannerUnbrokenPaint(gameColor: PlayerColor): Paint = scannerUnbrokenPaints.getOrPut(gameColor) {
        makePaint(strokeWidth = 1f, configure = paintFactory(gameColor, this))
    }

    val colonyPaints = HashMap<PlayerColor, Paint>()

    val starNamePaints = HashMap<PlayerColor, Paint>()
    fun starName(gameColor: PlayerColor?): Paint {
        // A null colour is stored under PlayerColor.None, so starName(null) and
        // starName(PlayerColor.None) return the same cached Paint.
        var forColor = starNamePaints[gameColor ?: PlayerColor.None]
        if (forColor == null) {
            forColor = makeTextPaint(colorOf(gameColor ?: PlayerColor.None, context), 12f)
            starNamePaints[gameColor ?: PlayerColor.None] = forColor
        }
        return forColor
    }

    /**
     * The text size is given in dp and converted with the display density, so 12dp on a
     * density-2.0 screen gives 24px. The zero stroke width is still registered through makePaint.
     */
    fun makeTextPaint(color: Int, sizeDp: Float): Paint {
        return makePaint(strokeWidth = 0f) {
            this.color = color
            style = Paint.Style.FILL_AND_STROKE
            textSize = sizeDp * context.resources.displayMetrics.density
        }
    }

    val starIconPaints = HashMap<PlayerColor, Paint>()
    fun starIcon(gameColor: PlayerColor?): Paint {
        var forColor = starIconPaints[gameColor ?: PlayerColor.None]
        if (forColor == null) {
            forColor = makeLineUnscaledPaint(colorOf(gameColor ?: PlayerColor.None, context), 12f)
            starIconPaints[gameColor ?: PlayerColor.None] = forColor
        }
        return forColor
    }

    val colonyTextPaints = HashMap<PlayerColor, Paint>()
    val colonyIconPaints = HashMap<PlayerColor, Paint>()
    val colonyIconFills = HashMap<PlayerColor, Paint>()
    val colonyInfoPaints = HashMap<PlayerColor, Paint>()
    val colonyInfoFilled = HashMap<PlayerColor, Paint>()

    val fleetEtaPaints = HashMap<PlayerColor, Paint>()
    val fleetIconPaints = HashMap<PlayerColor, Paint>()
    val fleetPaints = HashMap<PlayerColor, Paint>()
    val spyIconPaints = HashMap<PlayerColor, Paint>()

    fun colonyIcon(gameColor: PlayerColor): Paint {
        var forColor = colonyIconPaints[gameColor]
        if (forColor == null) {
            forColor =
                makeLineUnscaledPaint(colorOf(gameColor, context), 10f)
            colonyIconPaints[gameColor] = forColor
        }
        return forColor
    }

    /**
     * Works like colonyIcon but uses 8dp text instead of 10dp, with its own cache map.
     */
    fun colonyInfo(gameColor: PlayerColor): Paint {
        var forColor = colonyInfoPaints[gameColor]
        if (forColor == null) {
            forColor = makeLineUnscaledPaint(colorOf(gameColor, context), 8f)
            colonyInfoPaints[gameColor] = forColor
        }
        return forColor
    }

    /**
     * Builds the Paint outside makePaint, so it is not in paintSetups. Its 1dp stroke and its text
     * size depend only on the display density, not on the map scale.
     */
    fun makeLineUnscaledPaint(color: Int, sizeDp: Float): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1 * context.resources.displayMetrics.density
        paint.textSize = sizeDp * context.resources.displayMetrics.density
        return paint
    }
}

/**
 * Paint set-up for map markers (fleets, spies, scan ranges) in the colour of [gameColor]: outlined
 * unless another [style] is asked for (own fleets are filled like their colonies).
 */
fun paintFactory(gameColor: PlayerColor, palette: Palette, style: Paint.Style = Paint.Style.STROKE): (Paint) -> Unit = {
    it.color = colorOf(gameColor, palette.context)
    it.style = style
}
