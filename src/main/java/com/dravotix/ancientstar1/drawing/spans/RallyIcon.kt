/*
 * Draws a rally marker inline: a circle with four diagonal arrows whose heads point in toward it.
 * Arrow paths are scaled by the paint's text size once, at construction, while the circle reads
 * the text size on each draw. Draw translates to position and uses the one paint for both.
 */
package com.dravotix.ancientstar1.drawing.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.util.Vector2

class RallyIcon(
    private val paint: Paint,
) : ISpan {

    // Coordinates are in units of the paint's text size.
    companion object {
        /**
         * At text size 20 this is a circle centred at (8.9, -10) with radius 4; negative y lies
         * above the baseline.
         */
        val circle: Pair<Vector2, Float> = Pair(Vector2(0.445f, -0.5f), 0.2f)
        val lines: List<Pair<Vector2, Vector2>> = listOf(
            Pair(Vector2(0.6924874f, -0.2525126f), Vector2(0.8339087f, -0.1110913f)),
            Pair(Vector2(0.6924874f, -0.7474874f), Vector2(0.8339087f, -0.8889087f)),
            Pair(Vector2(0.1975126f, -0.2525126f), Vector2(0.05609128f, -0.1110913f)),
            Pair(Vector2(0.1975126f, -0.7474874f), Vector2(0.05609128f, -0.8889087f)),
        )
        /**
         * Entry i pairs with lines[i]: a start point and the points the head runs through, turning
         * its corner at the line's end nearest the circle.
         */
        val arrowHeads: List<Pair<Vector2, List<Vector2>>> = listOf(
            Pair(Vector2(0.6924874f, -0.1110913f), listOf(
                Vector2(0.6924874f, -0.2525126f),
                Vector2(0.8339087f, -0.2525126f),
                Vector2(0.8339087f, -0.2525126f),
            )),
            Pair(Vector2(0.8339087f, -0.7474874f), listOf(
                Vector2(0.6924874f, -0.7474874f),
                Vector2(0.6924874f, -0.8889087f),
                Vector2(0.6924874f, -0.8889087f),
            )),
            Pair(Vector2(0.05609128f, -0.2525126f), listOf(
                Vector2(0.1975126f, -0.2525126f),
                Vector2(0.1975126f, -0.1110913f),
                Vector2(0.1975126f, -0.1110913f),
            )),
            Pair(Vector2(0.1975126f, -0.8889087f), listOf(
                Vector2(0.1975126f, -0.7474874f),
                Vector2(0.05609128f, -0.7474874f),
                Vector2(0.05609128f, -0.7474874f),
            )),
        )
    }

    override val width = paint.textSize * 1.1f
    override var position = Vector2(0f, 0f)

    /**
     * Shown at every zoom; contains always answers false whatever the point or radius.
     */
    override fun showAt(zoom: Float): Boolean { return true }
    override fun contains(vector: Vector2, radius: Float): Boolean { return false }

    /**
     * Indexes arrowHeads by the indices of lines, so the two lists must keep the same length and
     * order.
     */
    private val arrowPaths = lines.indices.map {
        Path().apply {
            moveTo(lines[it].first.x * paint.textSize, lines[it].first.y * paint.textSize)
            lineTo(lines[it].second.x * paint.textSize, lines[it].second.y * paint.textSize)
            moveTo(arrowHeads[it].first.x * paint.textSize, arrowHeads[it].first.y * paint.textSize)
            for (p in arrowHeads[it].second) {
                lineTo(p.x * paint.textSize, p.y * paint.textSize)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Restore undoes the translate, so the offset to position does not carry into later
        // drawing on the shared canvas.
        canvas.save()
        canvas.translate(position.x, position.y)
        canvas.drawCircle(
            paint.textSize * circle.first.x,
            paint.textSize * circle.first.y,
            paint.textSize * circle.second,
            paint,
        )
        for (p in arrowPaths) {
            canvas.drawPath(p, paint)
        }
        canvas.restore()
    }

}
