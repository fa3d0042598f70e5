package com.dravotix.ancientstar1.drawing

import android.content.Context
import android.graphics.Paint

import android.preference.PreferenceManager

import com.dravotix.ancientstar1.core.game.modes.tutorial.MapNavigationStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarType.Debris
import com.dravotix.ancientstar1.core.map.StarType.Dwarf
import com.dravotix.ancientstar1.core.map.StarType.Giant
import com.dravotix.ancientstar1.core.map.StarType.Nebula
import com.dravotix.ancientstar1.core.map.StarType.Normal
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.util.Arc
import com.dravotix.ancientstar1.core.util.ArcInterval
import com.dravotix.ancientstar1.core.util.ArcPoint
import com.dravotix.ancientstar1.core.util.Circle
import com.dravotix.ancientstar1.core.util.ex
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.customviews.GalaxyMap
import com.dravotix.ancientstar1.drawing.border.BorderArc
import com.dravotix.ancientstar1.drawing.spans.EventIcon
import com.dravotix.ancientstar1.drawing.stars.AStarGraphics
import com.dravotix.ancientstar1.drawing.stars.DebrisStarGraphics
import com.dravotix.ancientstar1.drawing.stars.DwarfStarGraphics
import com.dravotix.ancientstar1.drawing.stars.GiantStarGraphics
import com.dravotix.ancientstar1.drawing.stars.NebulaStarGraphics
import com.dravotix.ancientstar1.drawing.stars.NormalStarGraphics
import com.dravotix.ancientstar1.players.PlayerViewData

import java.util.LinkedList

import kotlin.math.ceil

/**
 * minOf and maxOf throw on an empty collection, so the player must own at least one star when the
 * scene is created.
 */
class GalaxyMapScene(val player: PlayerController) {
    lateinit var renderer: GalaxyMap

    /**
     * Lower corner of the bounding box of all player's stars
     */
    val minBound: Vector2 = Vector2(
        this.player.stars().minOf { it.star.position.x },
        this.player.stars().minOf { it.star.position.y },
    )

    /**
     * Upper corner of the bounding box of all player's stars
     */
    val maxBound: Vector2 = Vector2(
        this.player.stars().maxOf { it.star.position.x },
        this.player.stars().maxOf { it.star.position.y },
    )

    /**
     * Center of the map viewport.
     *
     * Inherit from [player.customData] when loading the game.
     * Must be corrected to not go outside galaxy - see [correctOffset].
     *
     * Setting it stores the view in the player's data and tracks look distance for the tutorial.
     */
    var offset: Vector2 = this.player.player.customData?.offset ?: Vector2(0f, 0f)
        set(value) {
            // The field is stored first so the getter below already returns the new value. viewAt
            // gets the current zoom, so when both change, set zoom before offset. The cast throws
            // if customData is null or of another type.
            field = value
            (this.player.player.customData as PlayerViewData).viewAt(value, zoom)

            // Collect look distance statistics
            (player.mode as? TutorialModeController)?.mode?.step?.let { step ->
                if (step is MapNavigationStep) {
                    // On the first move the last offset equals the new one, so that move adds zero
                    // distance.
                    if (step.lastOffset == null) {
                        step.lastOffset = offset
                    }
                    // Example: moving from (0, 0) to (3, 4) adds 5.
                    step.lookDistance += offset.minus(step.lastOffset!!).length()
                    step.lastOffset = offset
                    step.checkTasks()
                }
            }
        }

    /**
     * Scale of the map view, see [correctZoom].
     *
     * Inherit from [player.customData] when loading the game.
     */
    var zoom: Float = this.player.player.customData?.zoom ?: 100f

    /**
     * Correct map offset to not go outside of galaxy, plus some space, scale with [zoom].
     */
    fun correctOffset(targetPoint: Vector2, zoom: Float, viewport: Viewport): Vector2 {
        // Padding is a quarter of the viewport, divided by zoom. Example: 800 × 600 at zoom 100
        // lets the center go 2 and 1.5 beyond the star bounds. Zoom must be positive, otherwise
        // the padding is negative and coerceIn throws once the range inverts.
        val padding = Vector2(viewport.width, viewport.height) * (0.25f / zoom)
        return Vector2(
            targetPoint.x.coerceIn(
                minBound.x - padding.x,
                maxBound.x + padding.x
            ),
            targetPoint.y.coerceIn(
                minBound.y - padding.y,
                maxBound.y + padding.y
            )
        )
    }

    /** Correct zoom to be at least the one that fits the whole galaxy with some margin
     * and at most 500.
     */
    fun correctZoom(zoom: Float, viewport: Viewport): Float {
        // This is the zoom that fits the star span into the viewport on one axis; the smaller axis
        // wins and is divided by 1.25 to leave a margin. Example: width 1000, density 2 and x span
        // 5 give 100, so 80 if that axis is smaller. A zero span gives Infinity, so the other axis
        // decides; if both spans are zero the result ends at 500.
        val minZoomX = viewport.width / (maxBound.x - minBound.x) / viewport.density
        val minZoomY = viewport.height / (maxBound.y - minBound.y) / viewport.density
        val minZoom = (if (minZoomX <= minZoomY) minZoomX else minZoomY) / 1.25f

        // The upper limit is applied last, so 500 wins when the fitting zoom is above it.
        return zoom
            .coerceAtLeast(minZoom)
            .coerceAtMost(500f)
    }

    /**
     * Requires renderer to be set, since reading it earlier throws. Items are added in this order:
     * scan ranges, attack warnings, stars, moving fleets, orbiting fleets, infiltrators, ETA
     * labels.
     */
    fun makeDrawables(): List<IDrawable> = buildList<IDrawable> {
        // The "scan_range" preference defaults to "dashed"; only "off" hides scan ranges.
        val preferencesContext = renderer.palette.context
        val hideScanRanges = preferencesContext.getSharedPreferences(
            PreferenceManager.getDefaultSharedPreferencesName(preferencesContext),
            Context.MODE_PRIVATE
        ).getString("scan_range", "dashed") == "off"

        if (!hideScanRanges) {
            // Skip scan ranges that are fully inside larger others
            val disjointedScanRanges = buildList<Circle> {
                for (circle in player.player.scanners) {
                    // Here none checks only the circles kept so far, so a circle is dropped only
                    // if an earlier kept one strictly contains it. A larger circle listed later
                    // does not remove earlier smaller ones, and identical circles are both kept.
                    if (none { it.radius > it.center.minus(circle.center).length() + circle.radius }) {
                        add(circle)
                    }
                }
            }

            // Scan circles without intersections are drawn whole, the others only by their uncovered arcs.
            val wholeCircles = ArrayList<Circle>()
            val arcs = LinkedHashMap<Circle, List<Pair<ArcPoint, ArcPoint>>>()
            disjointedScanRanges.forEach { circle ->
                val intersections = LinkedList<Arc>()
                disjointedScanRanges.forEach { other ->
                    val otherRadius = other.radius
                    val d = other.center.minus(circle.center)
                    val distance = d.length()
                    val radius = circle.radius

                    // Only circles that actually cross count. Separated ones and ones lying inside
                    // this circle are skipped, and distance 0 skips the circle itself and
                    // concentric ones, which also avoids dividing by zero below.
                    if (!(distance > radius + otherRadius)
                        && !(distance + otherRadius < radius)
                        && distance != 0f
                    ) {
                        val dir = d.unit()
                        // The chord where the two circles cross lies (r² + d² − R²) / 2d from this
                        // circle's center toward the other one; here it is stored as a negative
                        // offset along the opposite direction. With r = R = 5 and d = 6 the offset
                        // is −3.
                        intersections.add(
                            Arc(
                                circle,
                                Vector2(-dir.x, -dir.y),
                                -(radius * radius + (distance * distance - otherRadius * otherRadius)) / 2f / distance,
                            )
                        )
                    }
                }

                if (intersections.isNotEmpty()) {
                    var arcIntervals: Iterable<ArcInterval> = listOf(ArcInterval(intersections.remove()))
                    while (intersections.isNotEmpty()) {
                        val remaining = ArrayList<ArcInterval>()
                        val interval = ArcInterval(intersections.remove())
                        // Intersect the next interval and its shifted copies with every interval kept so far
                        for ((first, second) in listOf(
                            interval,
                            ArcInterval(interval, -4f),
                            ArcInterval(interval, 4f)
                        ).ex(arcIntervals)) {
                            // Two intervals overlap when each one's right end is not past the
                            // other's left end; the overlap runs from the larger right end to the
                            // smaller left end.
                            if (second.right.angle <= first.left.angle && second.left.angle >= first.right.angle) {
                                remaining.add(
                                    ArcInterval(
                                        if (first.right.angle > second.right.angle) first.right else second.right,
                                        if (first.left.angle < second.left.angle) first.left else second.left,
                                    )
                                )
                            }
                        }
                        // If no pair overlapped, this list is empty, so the circle gets no arcs
                        // and is not in wholeCircles either, and nothing is drawn for it.
                        arcIntervals = remaining
                    }
                    // Each remaining interval becomes a pair running from its right end to its
                    // left end.
                    arcs[circle] = arcIntervals.map { it.right to it.left }
                } else {
                    wholeCircles.add(circle)
                }
            }
            val arcPoints = arcs.values.flatten()

            val paintContext = renderer.palette.context
            // Any value other than "dashed" here, including unknown ones, uses the unbroken paint.
            val paint: Paint = if (paintContext.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(paintContext),
                    Context.MODE_PRIVATE
                ).getString("scan_range", "dashed") == "dashed"
            ) {
                renderer.palette.scannerDashedPaint(player.player.color)
            } else {
                renderer.palette.scannerUnbrokenPaint(player.player.color)
            }

            addAll(wholeCircles.map { PathGraphics(it, paint) })
            addAll(arcPoints.map { BorderArc(it, paint) })
        }

        // Fleets
        player
            // Fleets of enemies at war - they are in orbit of [PlayerController.player]'s star or come to it in one turn.
            .fleets()
            .filter {
                // Enemy fleets count when orbiting an own star, or when moving toward an own first
                // waypoint reached within one turn after rounding up: a time of 0.3 counts, 1.2
                // does not. Moving fleets need at least one waypoint here. distinct below leaves
                // one warning per star, in first-seen order.
                player.atWarWith(it.owner)
                        && ((it.inOrbit && it.atStar.isOwn)
                        || (it.isMoving && ceil(it.waypoints.first().time).toInt() <= 1 && it.waypoints.first().star.isOwn))
            }

            // Display attack warning for player's stars at which another player's fleets are in orbit or arriving in one turn.
            .map { fleet -> if (fleet.inOrbit) fleet.atStar else fleet.waypoints.first().star }
            .distinct()
            .mapTo(this) { star ->
                AttackWarning(
                    star,
                    renderer.palette
                )
            }

        // Stars
        addAll(player.stars().map { starController ->
            when (starController.star.type) {
                // The when covers every StarType, so a new type fails to compile until it gets a
                // graphics class here.
                Normal -> NormalStarGraphics(
                    starController,
                    player,
                    renderer.palette,
                    renderer.palette.context
                )

                Dwarf -> DwarfStarGraphics(
                    starController,
                    player,
                    renderer.palette,
                    renderer.palette.context
                )

                Giant -> GiantStarGraphics(
                    starController,
                    player,
                    renderer.palette,
                    renderer.palette.context
                )

                Nebula -> NebulaStarGraphics(
                    starController,
                    player,
                    renderer.palette,
                )

                Debris -> DebrisStarGraphics(
                    starController,
                    player,
                    renderer.palette,
                )
            }
        })

        // Ships moving on the map.
        addAll(player
            .fleets()
            .filter { fleet -> fleet.isMoving }
            .flatMap { fleet ->
                listOf<IDrawable>(
                    PathGraphics(
                        position = fleet.fleet.position,
                        info = fleet.owner,
                        waypoints = fleet.waypoints,
                        palette = renderer.palette
                    ),
                    FleetGraphics(
                        fleet = fleet,
                        palette = renderer.palette,
                        slot = 0
                    ),
                    FleetSizeGraphics(
                        controller = fleet,
                        palette = renderer.palette,
                        slot = 0
                    ),
                )
            })

        // Ships in orbits of stars, numbered per star.
        player
            .fleets()
            .filter { !it.isMoving }
            .groupBy { it.atStar }
            .forEach { (_, fleets) ->
                fleets
                    .sortedWith(compareByDescending<FleetController> { it.isOwn })
                    .forEachIndexed { indexAtStar, fleet ->
                        add(
                            FleetGraphics(
                                fleet = fleet,
                                palette = renderer.palette,
                                slot = indexAtStar
                            )
                        )
                        // Both graphics of a fleet share indexAtStar. Sorting descending on isOwn
                        // puts own fleets first, so they get the lowest indices at each star.
                        add(
                            FleetSizeGraphics(
                                controller = fleet,
                                palette = renderer.palette,
                                slot = indexAtStar
                            )
                        )
                    }
            }

        // Infiltrators and their paths.
        addAll(player
            .infiltrators()
            .flatMap { infiltrator ->
                listOf<IDrawable>(
                    InfiltratorGraphics(
                        unit = infiltrator,
                        palette = renderer.palette
                    ), PathGraphics(
                        position = infiltrator.unit.position,
                        info = PlayerInfo(
                            player = infiltrator.unit.owner,
                            perspective = infiltrator.perspective
                        ),
                        waypoints = infiltrator.waypoints,
                        palette = renderer.palette
                    )
                )
            })

        // ETA to reachable stars when an own fleet is selected.
        val selectedFleet = player.selectedFleet
        if (selectedFleet != null && selectedFleet.isOwn) {
            // Only stars with a path get a label. pathTo runs again for the turn count, so
            // player.selectedFleet must not change while the list is built.
            addAll(player
                .stars()
                .filter { star -> player.selectedFleet!!.pathTo(star) != null }
                .map { star ->
                    EtaTextGraphics(
                        center = star.star.position,
                        eta = player.selectedFleet!!.pathTo(star)!!.turns,
                        color = player.player.color,
                        palette = renderer.palette,
                        context = renderer.context,
                        zoomLimited = false,
                    )
                })
        }
    }

    /**
     * Receives what a tap hit: the [StarController]s, [FleetController]s and map events under it.
     * An empty list means the tap hit nothing.
     */
    var onSelect: (List<Any>) -> Unit = {}

    /**
     * Hit-tests the drawables and their children at [point] (map units) with a 10 dp threshold and
     * hands the stars, fleets and events found to [onSelect]. Screen-space drawables are tested in
     * pixels, the others in map units.
     */
    fun onTap(point: Vector2) {
        val scale = zoom * renderer.resources.displayMetrics.density
        val thresh = 10f / zoom
        val hits = ArrayList<Any>()
        fun visit(drawable: IDrawable) {
            val hit = if (drawable is IUnscalingDrawable) drawable.contains(point * scale, thresh * scale)
                else drawable.contains(point, thresh)
            if (hit) when (drawable) {
                is AStarGraphics -> hits.add(drawable.star)
                is FleetGraphics -> hits.add(drawable.fleet)
                is SpansGraphics -> drawable.spans.filterIsInstance<EventIcon>()
                    .filter { it.contains(point * scale, thresh * scale) }.forEach { hits.addAll(it.events) }
            }
            drawable.children().forEach { visit(it) }
        }
        renderer.drawables.forEach { visit(it) }
        onSelect(hits.distinct())
    }

    /**
     * Rebuild all drawables of the map and re-apply the view transforms.
     * Does nothing while no renderer is attached.
     */
    fun redraw() {
        if (!this::renderer.isInitialized) return
        // Clearing first leaves only this build's drawables, and applyTransforms runs after add so
        // it sees the new list.
        this.renderer.drawables.clear()
        this.renderer.add(this.makeDrawables())
        this.renderer.applyTransforms(true)
    }
}
