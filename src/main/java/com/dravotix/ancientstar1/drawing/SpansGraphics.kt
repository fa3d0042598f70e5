/*
 * Lays out a row of spans next to an anchor and draws only those visible at the current zoom
 * level. onScale must run before drawing, because it stores the zoom level and sets each visible
 * span's position. The anchor's scaled part is multiplied by the map scale and its unscaled part
 * is added as-is.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.spans.ISpan

class SpansGraphics(
    val spans: Iterable<ISpan>,
    val spanAnchorScaled: Vector2,
    val spanAnchorUnscaled: Vector2,
    val alignment: Float
) : IUnscalingDrawable {

    override fun children(): Iterable<IDrawable> {
        return ArrayList()
    }

    override fun draw(canvas: Canvas) {
        for (span in spans) {
            if (span.showAt(zoomLevel)) {
                span.draw(canvas)
            }
        }
    }

    var zoomLevel = 0f

    override fun contains(vector: Vector2, distance: Float): Boolean {
        return spans.any { it.showAt(zoomLevel) && it.contains(vector, distance) }
    }

    override fun onScale(scale: Float, zoomLevel: Float) {
        this.zoomLevel = zoomLevel

        val anchor = spanAnchorScaled * scale + spanAnchorUnscaled
        val visible = spans.filter { it.showAt(zoomLevel) }
        // The row starts left of the anchor by alignment times the total width. For example,
        // widths 20 and 30 with alignment 0.5 start at -25, which places the spans at anchor.x-25
        // and anchor.x-5.
        var currentX = -visible.map { it.width }.sum() * alignment
        for (span in visible) {
            span.position = Vector2(anchor.x + currentX, anchor.y)
            currentX += span.width
        }
    }
}
