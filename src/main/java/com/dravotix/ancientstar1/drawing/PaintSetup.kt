/*
 * Fits a Paint to the current scale unit by dividing stroke width and dash lengths by it, and
 * optionally setting alpha from it.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import kotlin.math.ln
import kotlin.math.roundToInt

class PaintSetup(val paint: Paint, val strokeWidth: Float, val dashes: FloatArray, val fade: Pair<Pair<Float, Int>, Pair<Float, Int>>?) {

    fun rescale(unit: Float) {
        // With unit 0.5, a width of 2 becomes 4.
        paint.strokeWidth = strokeWidth / unit
        // An empty dash array leaves any existing path effect untouched.
        if (dashes.isNotEmpty()) {
            paint.pathEffect = DashPathEffect(
                dashes.map { dash ->
                    dash / unit
                }.toFloatArray(), 0f
            )
        }

        if (fade != null) {
            val (start, end) = fade

            val logStart = ln(start.first)
            val logEnd = ln(end.first)
            val logValue = ln(unit * 5000f)
            // Alpha fades between the two scales on a logarithmic ramp
            val scaling = if (logValue < logStart) {
                0f
            } else if (logValue > logEnd) {
                1f
            } else {
                (logValue - logStart) / (logEnd - logStart)
            }

            paint.color = Color.argb(
                start.second + (scaling * (end.second - start.second)).roundToInt(),
                Color.red(paint.color),
                Color.green(paint.color),
                Color.blue(paint.color)
            )
        }
    }
}
