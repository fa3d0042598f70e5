/*
 * Configures a Paint for use as a configure block, filling and stroking in the given colour with
 * 10dp text converted by display density.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Paint

class PaletteTextStyle(private val color: Int, private val palette: Palette) : (Paint) -> Unit {
    override fun invoke(paint: Paint) {
        paint.color = color
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.textSize = 10 * palette.context.resources.displayMetrics.density
    }
}
