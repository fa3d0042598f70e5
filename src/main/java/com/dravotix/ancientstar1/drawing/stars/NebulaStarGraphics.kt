/*
 * Draws a nebula-type star on an Android canvas as an oval with a field of fog dots over it. The
 * dots come from a fixed table of cubic Bézier splines in the companion object. That table is
 * sampled once, on first use, into a flat x/y float array that every instance shares. Each
 * drawStar call draws the oval in the canvas's current coordinates. It then saves the canvas,
 * moves it to the star's position so the dot offsets land around the star, draws the dots with the
 * same paint and restores the canvas.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.graphics.Canvas
import android.graphics.RectF

import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.Palette
import com.dravotix.ancientstar1.drawing.rectAround
import com.dravotix.ancientstar1.utils.scale as scaled

/**
 * Star graphics that pass the controller, observer and palette straight to AStarGraphics, together
 * with the palette's context. The class adds only the oval bounds and the fog dot pattern;
 * starPaint and position come from the base class.
 */
class NebulaStarGraphics(
    controller: StarController,
    observer: PlayerController,
    palette: Palette
) : AStarGraphics(controller, observer, palette, palette.context) {

    /**
     * Computed once when the object is built, from the star's position at that moment, by a
     * rectAround with 0.0375 and then a scale by 5000. drawStar reuses this same RectF on every
     * frame instead of rebuilding it.
     */
    val bounds: RectF =
        controller.star.position.rectAround(0.0375f).scaled(5000f)

    /**
     * Draws the oval first and the fog second, so the dots paint over the oval wherever they
     * overlap. Both use starPaint, so any change to that paint changes the oval and the dots
     * together.
     */
    override fun drawStar(canvas: Canvas) {
        // Drawn before the translate, so bounds must already be in the canvas's current
        // coordinates, unlike the fog offsets below.
        canvas.drawOval(bounds, starPaint)
        // The save/restore pair keeps the translate local to the fog drawing. Without it, every
        // later draw on this canvas would be shifted by the star's position.
        canvas.save()
        // Fog coordinates are stored as offsets around the origin, already scaled to canvas units
        // by SHAPE_SCALE, so each point lands at position plus its offset, within about
        // ±0.911 on x and ±0.781 on y of that scale.
        canvas.translate(position.x, position.y)
        // Draws each x/y pair in fogPoints as one point. Its size and shape follow starPaint's
        // stroke width and cap. With 76 splines of 6 samples each, that is 456 points taken from
        // 912 floats.
        canvas.drawPoints(fogPoints, starPaint)
        // Undoes the translate from above, so the canvas goes back to the state it had before
        // save.
        canvas.restore()
    }

    /**
     * Holds the spline table and its sampled points once for all instances. This avoids a fresh
     * Bézier evaluation for each star or each frame.
     */
    private companion object {
        // Samples each cubic Bézier spline (start, control1, control2, end) into x/y point pairs.
        val fogPoints: FloatArray by lazy {
            // Each Pair is split into its start point and an array read as control1, control2 and
            // end at indices 0 to 2. An array with fewer than three entries would throw here on
            // first access, and any extra entries are ignored. Because the lambda runs only when
            // fogPoints is first read, it can use fogSplines, which is declared further down the
            // companion and is set up by then.
            fogSplines.flatMap { (start, points) ->
                (0..SEGMENTS_PER_SPLINE).flatMap { step ->
                    val t = step.toFloat() / SEGMENTS_PER_SPLINE.toFloat()
                    // u and t always sum to 1, so the four Bernstein weights below also sum to 1.
                    // For t = 0.2 they are u³ = 0.512, 3u²t = 0.384, 3ut² = 0.096 and t³ = 0.008.
                    val u = 1f - t
                    // Standard cubic Bézier blend. At t = 0 it returns the start and at t = 1 the
                    // end, so the first and last samples of each spline lie exactly on its
                    // endpoints. For the first spline at t = 0.2, x = 0.512·(-0.5892857) +
                    // 0.384·(-0.5464286) + 0.096·(-0.525) + 0.008·(-0.4821429) ≈ -0.5658.
                    val x = u * u * u * start.x + 3f * u * u * t * points[0].x +
                            3f * u * t * t * points[1].x + t * t * t * points[2].x
                    // Same weights applied to y. For the first spline at t = 0.2, y =
                    // 0.512·(-0.71875) + 0.384·(-0.7616072) + 0.096·(-0.78125) + 0.008·(-0.78125)
                    // ≈ -0.7417.
                    val y = u * u * u * start.y + 3f * u * u * t * points[0].y +
                            3f * u * t * t * points[1].y + t * t * t * points[2].y
                    // Emits x before y so the flattened array holds the interleaved pairs that
                    // drawPoints expects. Both values are multiplied by the same SHAPE_SCALE, so
                    // the pattern keeps its proportions.
                    listOf(x * Constants.SHAPE_SCALE, y * Constants.SHAPE_SCALE)
                }
            }.toFloatArray()
        }

        /**
         * The range 0..SEGMENTS_PER_SPLINE is inclusive, so each spline yields 6 samples at t = 0,
         * 0.2, 0.4, 0.6, 0.8 and 1. Raising this value adds two floats per spline for each extra
         * step.
         */
        private const val SEGMENTS_PER_SPLINE = 5

        /**
         * Each entry maps a start point to control1, control2 and end, in unit coordinates before
         * SHAPE_SCALE. Entries come in pairs: the second spline of a pair starts where the first
         * ends, so together they make one small hump, and their shared endpoint is sampled twice.
         * The 76 splines form nine horizontal rows. The outer rows hold 8 splines and the next
         * rows in hold 10. In the five middle rows, from y ≈ -0.41 to 0.41, no spline has an x
         * between about -0.375 and 0.375, which leaves the centre free of dots.
         */
        val fogSplines = arrayOf(
            Vector2(-0.5892857f, -0.71875f) to arrayOf(
                Vector2(-0.5464286f, -0.7616072f),
                Vector2(-0.525f, -0.78125f),
                Vector2(-0.4821429f, -0.78125f)
            ),
            Vector2(-0.4821429f, -0.78125f) to arrayOf(
                Vector2(-0.4392857f, -0.78125f),
                Vector2(-0.4178571f, -0.7616072f),
                Vector2(-0.375f, -0.71875f)
            ),
            Vector2(-0.2678572f, -0.78125f) to arrayOf(
                Vector2(-0.225f, -0.7383928f),
                Vector2(-0.2035714f, -0.71875f),
                Vector2(-0.1607143f, -0.71875f)
            ),
            Vector2(-0.1607143f, -0.71875f) to arrayOf(
                Vector2(-0.1178572f, -0.71875f),
                Vector2(-0.09642859f, -0.7383928f),
                Vector2(-0.05357145f, -0.78125f)
            ),
            Vector2(0.05357141f, -0.71875f) to arrayOf(
                Vector2(0.09642856f, -0.7616072f),
                Vector2(0.1178571f, -0.78125f),
                Vector2(0.1607143f, -0.78125f)
            ),
            Vector2(0.1607143f, -0.78125f) to arrayOf(
                Vector2(0.2035714f, -0.78125f),
                Vector2(0.225f, -0.7616072f),
                Vector2(0.2678571f, -0.71875f)
            ),
            Vector2(0.375f, -0.78125f) to arrayOf(
                Vector2(0.4178571f, -0.7383928f),
                Vector2(0.4392857f, -0.71875f),
                Vector2(0.4821428f, -0.71875f)
            ),
            Vector2(0.4821428f, -0.71875f) to arrayOf(
                Vector2(0.525f, -0.71875f),
                Vector2(0.5464285f, -0.7383928f),
                Vector2(0.5892857f, -0.78125f)
            ),
            Vector2(-0.75f, -0.53125f) to arrayOf(
                Vector2(-0.7071428f, -0.5741072f),
                Vector2(-0.6857143f, -0.59375f),
                Vector2(-0.6428571f, -0.59375f)
            ),
            Vector2(-0.6428571f, -0.59375f) to arrayOf(
                Vector2(-0.6f, -0.59375f),
                Vector2(-0.5785714f, -0.5741072f),
                Vector2(-0.5357143f, -0.53125f)
            ),
            Vector2(-0.4285714f, -0.59375f) to arrayOf(
                Vector2(-0.3857143f, -0.5508928f),
                Vector2(-0.3642857f, -0.53125f),
                Vector2(-0.3214286f, -0.53125f)
            ),
            Vector2(-0.3214286f, -0.53125f) to arrayOf(
                Vector2(-0.2785714f, -0.53125f),
                Vector2(-0.2571429f, -0.5508928f),
                Vector2(-0.2142857f, -0.59375f)
            ),
            Vector2(-0.1071429f, -0.53125f) to arrayOf(
                Vector2(-0.06428571f, -0.5741072f),
                Vector2(-0.04285714f, -0.59375f),
                Vector2(0.0f, -0.59375f)
            ),
            Vector2(0.0f, -0.59375f) to arrayOf(
                Vector2(0.04285714f, -0.59375f),
                Vector2(0.06428571f, -0.5741072f),
                Vector2(0.1071429f, -0.53125f)
            ),
            Vector2(0.2142857f, -0.59375f) to arrayOf(
                Vector2(0.2571429f, -0.5508928f),
                Vector2(0.2785714f, -0.53125f),
                Vector2(0.3214286f, -0.53125f)
            ),
            Vector2(0.3214286f, -0.53125f) to arrayOf(
                Vector2(0.3642857f, -0.53125f),
                Vector2(0.3857143f, -0.5508928f),
                Vector2(0.4285714f, -0.59375f)
            ),
            Vector2(0.5357143f, -0.53125f) to arrayOf(
                Vector2(0.5785714f, -0.5741072f),
                Vector2(0.6f, -0.59375f),
                Vector2(0.6428571f, -0.59375f)
            ),
            Vector2(0.6428571f, -0.59375f) to arrayOf(
                Vector2(0.6857143f, -0.59375f),
                Vector2(0.7071428f, -0.5741072f),
                Vector2(0.75f, -0.53125f)
            ),
            Vector2(-0.9107143f, -0.34375f) to arrayOf(
                Vector2(-0.8678571f, -0.3866071f),
                Vector2(-0.8464286f, -0.40625f),
                Vector2(-0.8035714f, -0.40625f)
            ),
            Vector2(-0.8035714f, -0.40625f) to arrayOf(
                Vector2(-0.7607142f, -0.40625f),
                Vector2(-0.7392857f, -0.3866071f),
                Vector2(-0.6964285f, -0.34375f)
            ),
            Vector2(-0.5892857f, -0.40625f) to arrayOf(
                Vector2(-0.5464285f, -0.3633929f),
                Vector2(-0.525f, -0.34375f),
                Vector2(-0.4821428f, -0.34375f)
            ),
            Vector2(-0.4821428f, -0.34375f) to arrayOf(
                Vector2(-0.4392857f, -0.34375f),
                Vector2(-0.4178571f, -0.3633929f),
                Vector2(-0.3749999f, -0.40625f)
            ),
            Vector2(0.375f, -0.34375f) to arrayOf(
                Vector2(0.4178572f, -0.3866071f),
                Vector2(0.4392858f, -0.40625f),
                Vector2(0.4821429f, -0.40625f)
            ),
            Vector2(0.4821429f, -0.40625f) to arrayOf(
                Vector2(0.525f, -0.40625f),
                Vector2(0.5464286f, -0.3866071f),
                Vector2(0.5892857f, -0.34375f)
            ),
            Vector2(0.6964286f, -0.40625f) to arrayOf(
                Vector2(0.7392858f, -0.3633929f),
                Vector2(0.7607143f, -0.34375f),
                Vector2(0.8035715f, -0.34375f)
            ),
            Vector2(0.8035715f, -0.34375f) to arrayOf(
                Vector2(0.8464286f, -0.34375f),
                Vector2(0.8678572f, -0.3633929f),
                Vector2(0.9107143f, -0.40625f)
            ),
            Vector2(-0.9107143f, -0.15625f) to arrayOf(
                Vector2(-0.8678571f, -0.1991071f),
                Vector2(-0.8464286f, -0.21875f),
                Vector2(-0.8035714f, -0.21875f)
            ),
            Vector2(-0.8035714f, -0.21875f) to arrayOf(
                Vector2(-0.7607142f, -0.21875f),
                Vector2(-0.7392857f, -0.1991071f),
                Vector2(-0.6964285f, -0.15625f)
            ),
            Vector2(-0.5892857f, -0.21875f) to arrayOf(
                Vector2(-0.5464285f, -0.1758929f),
                Vector2(-0.525f, -0.15625f),
                Vector2(-0.4821428f, -0.15625f)
            ),
            Vector2(-0.4821428f, -0.15625f) to arrayOf(
                Vector2(-0.4392857f, -0.15625f),
                Vector2(-0.4178571f, -0.1758929f),
                Vector2(-0.3749999f, -0.21875f)
            ),
            Vector2(0.375f, -0.15625f) to arrayOf(
                Vector2(0.4178572f, -0.1991071f),
                Vector2(0.4392858f, -0.21875f),
                Vector2(0.4821429f, -0.21875f)
            ),
            Vector2(0.4821429f, -0.21875f) to arrayOf(
                Vector2(0.525f, -0.21875f),
                Vector2(0.5464286f, -0.1991071f),
                Vector2(0.5892857f, -0.15625f)
            ),
            Vector2(0.6964286f, -0.21875f) to arrayOf(
                Vector2(0.7392858f, -0.1758929f),
                Vector2(0.7607143f, -0.15625f),
                Vector2(0.8035715f, -0.15625f)
            ),
            Vector2(0.8035715f, -0.15625f) to arrayOf(
                Vector2(0.8464286f, -0.15625f),
                Vector2(0.8678572f, -0.1758929f),
                Vector2(0.9107143f, -0.21875f)
            ),
            Vector2(-0.9107143f, 0.03125f) to arrayOf(
                Vector2(-0.8678571f, -0.01160714f),
                Vector2(-0.8464286f, -0.03125f),
                Vector2(-0.8035714f, -0.03125f)
            ),
            Vector2(-0.8035714f, -0.03125f) to arrayOf(
                Vector2(-0.7607142f, -0.03125f),
                Vector2(-0.7392857f, -0.01160714f),
                Vector2(-0.6964285f, 0.03125f)
            ),
            Vector2(-0.5892857f, -0.03125f) to arrayOf(
                Vector2(-0.5464285f, 0.01160714f),
                Vector2(-0.525f, 0.03125f),
                Vector2(-0.4821428f, 0.03125f)
            ),
            Vector2(-0.4821428f, 0.03125f) to arrayOf(
                Vector2(-0.4392857f, 0.03125f),
                Vector2(-0.4178571f, 0.01160714f),
                Vector2(-0.3749999f, -0.03125f)
            ),
            Vector2(0.375f, 0.03125f) to arrayOf(
                Vector2(0.4178572f, -0.01160714f),
                Vector2(0.4392858f, -0.03125f),
                Vector2(0.4821429f, -0.03125f)
            ),
            Vector2(0.4821429f, -0.03125f) to arrayOf(
                Vector2(0.525f, -0.03125f),
                Vector2(0.5464286f, -0.01160714f),
                Vector2(0.5892857f, 0.03125f)
            ),
            Vector2(0.6964286f, -0.03125f) to arrayOf(
                Vector2(0.7392858f, 0.01160714f),
                Vector2(0.7607143f, 0.03125f),
                Vector2(0.8035715f, 0.03125f)
            ),
            Vector2(0.8035715f, 0.03125f) to arrayOf(
                Vector2(0.8464286f, 0.03125f),
                Vector2(0.8678572f, 0.01160714f),
                Vector2(0.9107143f, -0.03125f)
            ),
            Vector2(-0.9107143f, 0.21875f) to arrayOf(
                Vector2(-0.8678571f, 0.1758929f),
                Vector2(-0.8464286f, 0.15625f),
                Vector2(-0.8035714f, 0.15625f)
            ),
            Vector2(-0.8035714f, 0.15625f) to arrayOf(
                Vector2(-0.7607142f, 0.15625f),
                Vector2(-0.7392857f, 0.1758929f),
                Vector2(-0.6964285f, 0.21875f)
            ),
            Vector2(-0.5892857f, 0.15625f) to arrayOf(
                Vector2(-0.5464285f, 0.1991071f),
                Vector2(-0.525f, 0.21875f),
                Vector2(-0.4821428f, 0.21875f)
            ),
            Vector2(-0.4821428f, 0.21875f) to arrayOf(
                Vector2(-0.4392857f, 0.21875f),
                Vector2(-0.4178571f, 0.1991071f),
                Vector2(-0.3749999f, 0.15625f)
            ),
            Vector2(0.375f, 0.21875f) to arrayOf(
                Vector2(0.4178572f, 0.1758929f),
                Vector2(0.4392858f, 0.15625f),
                Vector2(0.4821429f, 0.15625f)
            ),
            Vector2(0.4821429f, 0.15625f) to arrayOf(
                Vector2(0.525f, 0.15625f),
                Vector2(0.5464286f, 0.1758929f),
                Vector2(0.5892857f, 0.21875f)
            ),
            Vector2(0.6964286f, 0.15625f) to arrayOf(
                Vector2(0.7392858f, 0.1991071f),
                Vector2(0.7607143f, 0.21875f),
                Vector2(0.8035715f, 0.21875f)
            ),
            Vector2(0.8035715f, 0.21875f) to arrayOf(
                Vector2(0.8464286f, 0.21875f),
                Vector2(0.8678572f, 0.1991071f),
                Vector2(0.9107143f, 0.15625f)
            ),
            Vector2(-0.9107143f, 0.40625f) to arrayOf(
                Vector2(-0.8678571f, 0.3633929f),
                Vector2(-0.8464286f, 0.34375f),
                Vector2(-0.8035714f, 0.34375f)
            ),
            Vector2(-0.8035714f, 0.34375f) to arrayOf(
                Vector2(-0.7607142f, 0.34375f),
                Vector2(-0.7392857f, 0.3633929f),
                Vector2(-0.6964285f, 0.40625f)
            ),
            Vector2(-0.5892857f, 0.34375f) to arrayOf(
                Vector2(-0.5464285f, 0.3866071f),
                Vector2(-0.525f, 0.40625f),
                Vector2(-0.4821428f, 0.40625f)
            ),
            Vector2(-0.4821428f, 0.40625f) to arrayOf(
                Vector2(-0.4392857f, 0.40625f),
                Vector2(-0.4178571f, 0.3866071f),
                Vector2(-0.3749999f, 0.34375f)
            ),
            Vector2(0.375f, 0.40625f) to arrayOf(
                Vector2(0.4178572f, 0.3633929f),
                Vector2(0.4392858f, 0.34375f),
                Vector2(0.4821429f, 0.34375f)
            ),
            Vector2(0.4821429f, 0.34375f) to arrayOf(
                Vector2(0.525f, 0.34375f),
                Vector2(0.5464286f, 0.3633929f),
                Vector2(0.5892857f, 0.40625f)
            ),
            Vector2(0.6964286f, 0.34375f) to arrayOf(
                Vector2(0.7392858f, 0.3866071f),
                Vector2(0.7607143f, 0.40625f),
                Vector2(0.8035715f, 0.40625f)
            ),
            Vector2(0.8035715f, 0.40625f) to arrayOf(
                Vector2(0.8464286f, 0.40625f),
                Vector2(0.8678572f, 0.3866071f),
                Vector2(0.9107143f, 0.34375f)
            ),
            Vector2(-0.75f, 0.59375f) to arrayOf(
                Vector2(-0.7071428f, 0.5508928f),
                Vector2(-0.6857143f, 0.53125f),
                Vector2(-0.6428571f, 0.53125f)
            ),
            Vector2(-0.6428571f, 0.53125f) to arrayOf(
                Vector2(-0.6f, 0.53125f),
                Vector2(-0.5785714f, 0.5508928f),
                Vector2(-0.5357143f, 0.59375f)
            ),
            Vector2(-0.4285714f, 0.53125f) to arrayOf(
                Vector2(-0.3857143f, 0.5741072f),
                Vector2(-0.3642857f, 0.59375f),
                Vector2(-0.3214286f, 0.59375f)
            ),
            Vector2(-0.3214286f, 0.59375f) to arrayOf(
                Vector2(-0.2785714f, 0.59375f),
                Vector2(-0.2571429f, 0.5741072f),
                Vector2(-0.2142857f, 0.53125f)
            ),
            Vector2(-0.1071429f, 0.59375f) to arrayOf(
                Vector2(-0.06428571f, 0.5508928f),
                Vector2(-0.04285714f, 0.53125f),
                Vector2(0.0f, 0.53125f)
            ),
            Vector2(0.0f, 0.53125f) to arrayOf(
                Vector2(0.04285714f, 0.53125f),
                Vector2(0.06428571f, 0.5508928f),
                Vector2(0.1071429f, 0.59375f)
            ),
            Vector2(0.2142857f, 0.53125f) to arrayOf(
                Vector2(0.2571429f, 0.5741072f),
                Vector2(0.2785714f, 0.59375f),
                Vector2(0.3214286f, 0.59375f)
            ),
            Vector2(0.3214286f, 0.59375f) to arrayOf(
                Vector2(0.3642857f, 0.59375f),
                Vector2(0.3857143f, 0.5741072f),
                Vector2(0.4285714f, 0.53125f)
            ),
            Vector2(0.5357143f, 0.59375f) to arrayOf(
                Vector2(0.5785714f, 0.5508928f),
                Vector2(0.6f, 0.53125f),
                Vector2(0.6428571f, 0.53125f)
            ),
            Vector2(0.6428571f, 0.53125f) to arrayOf(
                Vector2(0.6857143f, 0.53125f),
                Vector2(0.7071428f, 0.5508928f),
                Vector2(0.75f, 0.59375f)
            ),
            Vector2(-0.5892857f, 0.78125f) to arrayOf(
                Vector2(-0.5464286f, 0.7383928f),
                Vector2(-0.525f, 0.71875f),
                Vector2(-0.4821429f, 0.71875f)
            ),
            Vector2(-0.4821429f, 0.71875f) to arrayOf(
                Vector2(-0.4392857f, 0.71875f),
                Vector2(-0.4178571f, 0.7383928f),
                Vector2(-0.375f, 0.78125f)
            ),
            Vector2(-0.2678572f, 0.71875f) to arrayOf(
                Vector2(-0.225f, 0.7616072f),
                Vector2(-0.2035714f, 0.78125f),
                Vector2(-0.1607143f, 0.78125f)
            ),
            Vector2(-0.1607143f, 0.78125f) to arrayOf(
                Vector2(-0.1178572f, 0.78125f),
                Vector2(-0.09642859f, 0.7616072f),
                Vector2(-0.05357145f, 0.71875f)
            ),
            Vector2(0.05357141f, 0.78125f) to arrayOf(
                Vector2(0.09642856f, 0.7383928f),
                Vector2(0.1178571f, 0.71875f),
                Vector2(0.1607143f, 0.71875f)
            ),
            Vector2(0.1607143f, 0.71875f) to arrayOf(
                Vector2(0.2035714f, 0.71875f),
                Vector2(0.225f, 0.7383928f),
                Vector2(0.2678571f, 0.78125f)
            ),
            Vector2(0.375f, 0.71875f) to arrayOf(
                Vector2(0.4178571f, 0.7616072f),
                Vector2(0.4392857f, 0.78125f),
                Vector2(0.4821428f, 0.78125f)
            ),
            Vector2(0.4821428f, 0.78125f) to arrayOf(
                Vector2(0.525f, 0.78125f),
                Vector2(0.5464285f, 0.7616072f),
                Vector2(0.5892857f, 0.71875f)
            )
        )
    }
}
