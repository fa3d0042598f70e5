/*
 * Draws one star on the map. When zoomed out it is a plain colored oval. At high zoom the subclass
 * draws the star and the trait emblem is drawn on top of it. The paints, the trait drawable, the
 * canvas position and the child list (name label plus icon lines) are all built once in the
 * constructor from the star, the viewing player's events and the settings. onScale sets
 * fullDetail, which draw reads, so only the oval is drawn until onScale is first called. Hit tests
 * use map coordinates, not the canvas coordinates scaled by 5000.
 */
package com.dravotix.ancientstar1.drawing.stars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.dravotix.ancientstar1.core.events.ShipsBuiltEventInfo
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.IDrawable
import com.dravotix.ancientstar1.drawing.IScaleListener
import com.dravotix.ancientstar1.drawing.Palette
import com.dravotix.ancientstar1.drawing.SpansGraphics
import com.dravotix.ancientstar1.drawing.StarNameGraphics
import com.dravotix.ancientstar1.drawing.rectAround
import com.dravotix.ancientstar1.drawing.spans.AvoidIcon
import com.dravotix.ancientstar1.drawing.spans.EventIcon
import com.dravotix.ancientstar1.drawing.spans.RallyIcon
import com.dravotix.ancientstar1.drawing.spans.SupplyIcon
import com.dravotix.ancientstar1.utils.colorOf
import com.dravotix.ancientstar1.utils.scale as scaled
import com.dravotix.ancientstar1.utils.setting
import kotlin.math.max

abstract class AStarGraphics(
    val star: StarController,
    controller: PlayerController,
    palette: Palette,
    context: Context
) : IDrawable, IScaleListener {

    /**
     * The test groups as isOwn || (isScouted && isOthers). Those stars get the owner's color, and
     * both paths assume the colony and its owner are non-null. The paint is cached per color in
     * palette.colonyPaints, so all stars of one player share it.
     */
    @JvmField protected val starPaint: Paint = with(star) {
        when {
            isOwn || isScouted && isOthers -> {
                colony!!.owner!!.player.color.let { playerColor ->
                    palette.colonyPaints.getOrPut(playerColor) {
                        palette.makePaint(1f) { color = colorOf(playerColor, palette.context) }
                    }
                }
            }
            isScouted -> palette.neutralStar
            else -> palette.unscoutedStar
        }
    }

    /**
     * Uses the same ownership test as starPaint, so a trait on a colored star gets the inverted
     * trait paint.
     */
    @JvmField protected val traitPaint: Paint = with(star) {
        when {
            isOwn || isScouted && isOthers -> palette.traitInverted
            isScouted -> palette.neutralStar
            else -> palette.unscoutedStar
        }
    }

    /**
     * Both a Normal trait and a missing trait give null, and draw then skips the trait step.
     */
    private val trait: IDrawable? = star.trait?.let {
        when (it) {
            TraitType.Normal -> null
            TraitType.Ancient -> AncientTraitGraphics(traitPaint)
            TraitType.Rich -> RichTraitGraphics(traitPaint)
            TraitType.Gems -> GemsTraitGraphics(traitPaint)
            TraitType.Pleasant -> PleasantTraitGraphics(traitPaint)
            TraitType.Ruins -> RuinsTraitGraphics(traitPaint)
        }
    }

    @JvmField protected val position: Vector2 = star.star.position * 5000.0f
    /**
     * The oval is built around the unscaled position and then scaled by the same factor of 5000 as
     * position, so it stays centered on the star.
     */
    @JvmField protected val normalBounds: RectF = with(star.star.position) {
        rectAround(this, 0.056250002f).scaled(5000.0f)
    }

    private var fullDetail = false

    protected abstract fun drawStar(canvas: Canvas)

    /**
     * This list is evaluated once at construction. Ship-built events pass only if event_ship_built
     * is on, or if they include a colony ship and event_colony_ship_built is on. All other events
     * always pass.
     */
    private val information: List<IDrawable> =
        listOf(StarNameGraphics(star, controller, palette)).plus(
            controller.player.let { player ->
                val events = controller.eventsAt(star)
                    .filter { it !is ShipsBuiltEventInfo || setting(context, "event_ship_built") ||
                        it.event.ships.containsKey(ShipType.ColonyShip) && setting(context, "event_colony_ship_built") }
                val icons = listOfNotNull(
                    if (events.isNotEmpty()) EventIcon(events, palette.colonyInfoFilled.getOrPut(player.color) {
                        palette.makeTextPaint(colorOf(player.color, palette.context), 10f)
                    }) else null,
                    if (star.perspective.rallyPoints.contains(star.star)) RallyIcon(palette.colonyInfo(player.color)) else null,
                    if (star.perspective.avoidPoints.contains(star.star)) AvoidIcon(palette.colonyInfo(player.color)) else null
                )
                // Each line carries its height, which is 1.1 times the text size, so a 10f paint
                // gives 11. The supply line needs a non-null stimulate flag on an own colony.
                val lines = listOfNotNull(
                    if (icons.isNotEmpty()) (icons to palette.colonyInfoFilled.getOrPut(player.color) {
                        palette.makeTextPaint(colorOf(player.color, palette.context), 10f)
                    }.textSize * 1.1f) else null,
                    if (star.isOwn && star.colony!!.stimulate!!) (listOf(SupplyIcon(palette.colonyInfo(player.color))) to
                        palette.colonyInfo(player.color).textSize * 1.1f) else null
                )
                // 0.75/10 is 0.075, the same minimum radius that contains uses.
                val origin = star.star.position - Vector2(0.75f / 10.0f, 0.75f / 10.0f)
                val startY = -palette.colonyIcon(player.color).textSize / 2

                // Lines are stacked: each one is lowered by the heights of all lines up to and including it,
                // after an empty line at the top
                var offset = 0f
                // With two lines of height 11, the empty line sits at startY, the icon line at
                // startY + 11 and the supply line at startY + 22.
                listOf(SpansGraphics(emptyList(), origin, Vector2(0f, offset + startY), 1f)) +
                    lines.map { (spans, height) ->
                        offset += height
                        SpansGraphics(spans, origin, Vector2(0f, offset + startY), 1f)
                    }
            }
        )

    final override fun draw(canvas: Canvas) {
        if(fullDetail) {
            drawStar(canvas)

            // Trait shapes are defined around the origin, so the canvas is moved to the star and
            // then restored, which keeps the translation out of later drawing.
            trait?.let {
                canvas.save()
                canvas.translate(position.x, position.y)
                it.draw(canvas)
                canvas.restore()
            }
        }else {
            canvas.drawOval(normalBounds, starPaint)
        }
    }

    final override fun children(): Iterable<IDrawable> = information

    /**
     * Distance is in map units, and a radius below 0.075 is raised to 0.075. For example, a radius
     * of 0.01 still hits anything within 0.075.
     */
    final override fun contains(vector: Vector2, radius: Float): Boolean =
        (star.star.position - vector).length() <= max(radius, 0.75f / 10.0f)

    final override fun onScale(scale: Float, zoom: Float) {
        this.fullDetail = zoom > 100.0f
    }
}
