/*
 * Labels a fleet with its size as text in screen pixels beside its icon. The constructor picks
 * cached paints, builds the text and fixes the map-space center. Each onScale then converts that
 * center to a pixel offset, sets visibility, and for moving fleets builds the small triangle drawn
 * after the centred text. Until the first onScale, textOffset is (0, 0).
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.utils.colorOf

class FleetSizeGraphics(
    controller: FleetController,
    palette: Palette,
    slot: Int
) : IUnscalingDrawable {
    companion object {
        private val trianglePoints = arrayOf(
            Vector2(0f, 1f),
            Vector2(.25f, .4f),
            Vector2(.5f, 1f),
            Vector2(0f, 1f)
        )
    }

    val textPaint: Paint
    val iconPaint: Paint
    val text: String
    val textWidth: Float
    var textOffset: Vector2
    val centerText: Boolean
    var show: Boolean
    val center: Vector2
    var triangles: Path

    init {
        textPaint = palette.fleetEtaPaints.getOrPut(
            controller.owner.player.color, {
                palette.makePaint(configure = PaletteTextStyle(
                    colorOf(controller.owner.player.color, palette.context),
                    palette))
            })
        // Drawn in screen pixels, so the paint is not rescaled with the map.
        iconPaint = palette.fleetIconPaints.getOrPut(
            controller.owner.player.color) {
            palette.makeLineUnscaledPaint(colorOf(controller.owner.player.color, palette.context), 10f)
        }
        val size = size(controller)
        text = " $size"
        // Half the text size is added as padding; the width centres moving labels and places their
        // triangle.
        textWidth = textPaint.measureText(text) + textPaint.textSize * .5f

        textOffset = Vector2(0f, 0f)
        centerText = controller.isMoving
        show = true
        // Parked labels use FleetGraphics' slot stacking, offset by +0.015 in x and +0.01 in y
        // from its icon offset; moving ones move 0.06 in y.
        center = visualPosition(controller) + (if (controller.isMoving) {
            Vector2(0f, 0.06f)
        } else {
            Vector2(
                0.09f,
                -0.065000005f + 0.025f * slot
            )
        })
        triangles = Path()
    }

    override fun draw(canvas: Canvas) {
        if (show) {
            canvas.drawText(text, textOffset.x, textOffset.y, textPaint)
            // The triangle's coordinates are relative to the text start, which is why the canvas
            // is translated first.
            if (centerText) {
                canvas.save()
                canvas.translate(textOffset.x, textOffset.y)
                canvas.drawPath(triangles, iconPaint)
                canvas.restore()
            }
        }
    }

    override fun contains(point: Vector2, radius: Float): Boolean {
        return false
    }

    override fun onScale(scale: Float, zoom: Float) {
        // Hidden while zoom is below 100.
        show = zoom >= 100f
        val screen = center * scale

        // Centred labels start half their width to the left of the point.
        textOffset = Vector2(
            screen.x - if (centerText) textWidth / 2 else 0f,
            screen.y
        )

        // Built only once, because it depends only on text size and width: with text size 40 the
        // points are (-10, 0), (0, -24) and (10, 0), shifted right by textWidth, an upward
        // triangle on the baseline.
        if (triangles.isEmpty && centerText) {
            val offset = Vector2(-.25f, -1f)
            val symbol = trianglePoints.map { point ->
                (point + offset) * textPaint.textSize + Vector2(textWidth, 0f)
                }
            triangles = Path()
            triangles.moveTo(
                symbol[0].x,
                symbol[0].y
            )
            triangles.lineTo(
                symbol[1].x,
                symbol[1].y
            )
            triangles.lineTo(
                symbol[2].x,
                symbol[2].y
            )
            triangles.close()
        }
    }

    override fun children(): Iterable<IDrawable> = ArrayList()
}
