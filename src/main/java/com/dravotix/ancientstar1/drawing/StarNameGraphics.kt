/*
 * Draws a star's name label and builds the row of info icons shown beneath it, according to what
 * the observing player knows about that star. The constructor picks the icon set once, from either
 * the colony state or the star's size and the observer's pending orders, and exposes it through
 * children(). onScale must run before draw: it chooses how much of the name fits the current zoom,
 * measures it and places it. Until onScale picks a level other than None, draw paints nothing.
 */
package com.dravotix.ancientstar1.drawing

import android.graphics.Canvas
import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.spans.BombardIcon
import com.dravotix.ancientstar1.drawing.spans.BuildFocusIcon
import com.dravotix.ancientstar1.drawing.spans.DomeIcon
import com.dravotix.ancientstar1.drawing.spans.ISpan
import com.dravotix.ancientstar1.drawing.spans.InvasionIcon
import com.dravotix.ancientstar1.drawing.spans.PlanetsIcon
import com.dravotix.ancientstar1.drawing.spans.ResearchFocusIcon
import com.dravotix.ancientstar1.utils.colorOf
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.toString

class StarNameGraphics(val star: StarController, observer: PlayerController, palette: Palette) : IUnscalingDrawable {
    val infoSpan: List<IDrawable>
    val namePaint = palette.starName(star.colony?.owner?.player?.color)

    /**
     * Every name length's text is built once here, in enum order, so onScale only has to look it
     * up.
     */
    val nameLevels = StarNameLength.values().associateWithTo(LinkedHashMap()) {
        nameOf(palette.context, star, it)
    }
    /**
     * Starts at None, so draw shows nothing until onScale picks a longer level.
     */
    var nameLength = StarNameLength.None
    var text: String = ""
    var textOffset: Vector2 = Vector2(0f, 0f)
    var textWidth: Float = 0f

    override fun children(): Iterable<IDrawable> = infoSpan

    init {
        val player = observer.player
        val context = palette.context
        val colony = star.colony
        // Three cases: a colony with known population gets colony icons, a star with only a known
        // size gets planet icons, and anything else gets no spans.
        infoSpan = if (colony != null && colony.population != null) {
            val infoSpans = mutableListOf<ISpan>()
            val report = colony.colony
            val intel = colony.intelLevel
            // Shows "population / limit" while below the limit, and only the limit once population
            // has reached it.
            val populationText =
                if (colony.population!! < colony.populationLimit!!)
                    "${toString(1, colony.population!!)} / ${toString(1, colony.populationLimit!!)} "
                else
                    "${toString(1, colony.populationLimit!!)} "
            val owner = colony.owner!!.player.color
            // One text paint is cached per owner color in the palette, so it is built only the
            // first time that color is seen.
            val textPaint = palette.colonyTextPaints.getOrPut(owner) {
                palette.makeTextPaint(colorOf(owner, context), 10f)
            }
            infoSpans.add(DomeIcon(populationText, textPaint))

            // Foreign colonies get an extra icon in their owner's color to mark who holds them.
            if (!star.isOwn) {
                infoSpans.add(DomeIcon(palette.colonyIcon(colony.owner!!.player.color), 0))
            }

            if (star.isOwn) {
                // Build focus is shown only when the colony also has positive industry, so a
                // build-focused colony with zero industry shows the research icon instead.
                if (colony.buildFocus!! && colony.industryPoints > 0f) {
                    infoSpans.add(BuildFocusIcon(palette.colonyIcon(colony.owner!!.player.color)))
                } else {
                    infoSpans.add(
                        ResearchFocusIcon(
                            palette.colonyIcon(colony.owner!!.player.color),
                            palette.colonyIconFills.getOrPut(colony.owner!!.player.color) {
                                palette.makeTextPaint(
                                    colorOf(colony.owner!!.player.color, context),
                                    8f
                                ).also {
                                    it.alpha = 128
                                }
                            })
                    )
                }

                // Reinforcement markers only show while below a third of the limit (at least 3)
                if (intel >= IntelLevel.Own) {
                    // For a limit of 12 the threshold is max(3, 4) = 4, and for a limit of 6 it is
                    // 3. So a population of 3.5 with a limit of 12 shows the marker when
                    // reinforcement is on.
                    if (report.population < maxOf(3f, report.populationLimit / 3f) &&
                        colony.reinforcePopulation!!
                    ) {
                        infoSpans.add(DomeIcon(palette.starIcon(player.color), 1))
                    }
                }
                if (intel >= IntelLevel.Own) {
                    // Same threshold rule, applied to troops against capacity.
                    if (report.troops < maxOf(3f, report.capacity / 3f) &&
                        colony.reinforceTroops!!
                    ) {
                        infoSpans.add(InvasionIcon(palette.starIcon(player.color)))
                    }
                }
            } else {
                // On foreign colonies, only the observer's own bombard and invade orders are
                // marked.
                if (star.perspective.bombardOrders.contains(star.star.colony)) {
                    infoSpans.add(BombardIcon(palette.starIcon(player.color)))
                }
                if (star.perspective.invadeOrders.contains(star.star.colony)) {
                    infoSpans.add(InvasionIcon(palette.starIcon(player.color)))
                }
            }

            // The row is anchored at the same point as the name and pushed down 2.2 name text
            // heights, so it sits below the label.
            listOf(
                SpansGraphics(
                    infoSpans.toList(),
                    star.star.position + Vector2(0f, 0.075f),
                    Vector2(
                        0f,
                        palette.starName(star.colony?.owner?.player?.color).textSize * 2.2f
                    ),
                    0.5f
                )
            )
        } else if (star.size != null) {
            val infoSpans = mutableListOf<ISpan>()
            infoSpans.add(
                DomeIcon(
                    "${star.size} ",
                    palette.starName(star.colony?.owner?.player?.color)
                )
            )
            infoSpans.add(
                PlanetsIcon(
                    palette.starIcon(star.colony?.owner?.player?.color),
                )
            )
            // Uncolonized stars can also carry the observer's colonize mark besides bombard and
            // invade orders.
            if (star.perspective.colonizeMarks.contains(star.star)) {
                infoSpans.add(DomeIcon(palette.starIcon(player.color), 1))
            }
            if (star.perspective.bombardOrders.contains(star.star.colony)) {
                infoSpans.add(BombardIcon(palette.starIcon(player.color)))
            }
            if (star.perspective.invadeOrders.contains(star.star.colony)) {
                infoSpans.add(InvasionIcon(palette.starIcon(player.color)))
            }
            listOf(
                SpansGraphics(
                    infoSpans.toList(),
                    star.star.position + Vector2(0f, 0.075f),
                    Vector2(
                        0f,
                        palette.starName(star.colony?.owner?.player?.color).textSize * 2.2f
                    ),
                    0.5f
                )
            )
        } else {
            listOf()
        }
    }

    /**
     * Never reports a hit, so the label does not take touches.
     */
    override fun contains(point: Vector2, tolerance: Float): Boolean = false

    override fun onScale(scale: Float, zoom: Float) {
        // Longer names are shown as the zoom grows
        val nameLength = when (zoom) {
            in 0f..50f -> StarNameLength.None
            in 50f..100f -> StarNameLength.Minimal
            in 100f..200f -> StarNameLength.ShortPrefix
            else -> StarNameLength.Full
        }
        // The text is remeasured only when the level changes, so a steady zoom does not call
        // measureText again.
        if (nameLength != this.nameLength) {
            this.nameLength = nameLength
            text = nameLevels[nameLength]!!
            textWidth = namePaint.measureText(text)
        }

        // The anchor sits 0.075 below the star in map units and is then scaled, the same offset
        // the info spans use.
        val position = (star.star.position + Vector2(0f, 0.075f)) * scale
        // The x coordinate centers the text on the anchor. The y coordinate puts the baseline one
        // text height below it, so the glyphs hang under the anchor point.
        textOffset = Vector2(
            position.x - textWidth / 2,
            position.y + namePaint.textSize
        )
    }

    override fun draw(canvas: Canvas) {
        // At the None level nothing is drawn, although the info spans are still returned by
        // children().
        if (nameLength != StarNameLength.None) {
            canvas.drawText(text, textOffset.x, textOffset.y, namePaint)
        }
    }
}
