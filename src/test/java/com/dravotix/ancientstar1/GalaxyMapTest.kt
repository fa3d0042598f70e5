/*
 * Plays the galaxy map by drawing it and sending it finger taps, then checks the game state behind
 * it. Every test starts a new normal game through the menus. Taps go through tap, which first
 * centres the map on a position in map units and then taps the middle of the view, so no
 * conversion from map units to pixels is needed. A fleet order takes two taps in order: first on
 * the fleet's centre, then on the target star.
 */
package com.dravotix.ancientstar1

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dravotix.ancientstar1.core.events.CombinedSpaceCombatInfo
import com.dravotix.ancientstar1.core.events.SpaceCombatEventInfo
import com.dravotix.ancientstar1.dialogs.CombatLog
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.customviews.GalaxyMap
import com.dravotix.ancientstar1.dialogs.SupplyBreakdown
import com.dravotix.ancientstar1.drawing.FleetGraphics
import com.dravotix.ancientstar1.drawing.FleetSizeGraphics
import com.dravotix.ancientstar1.drawing.stars.AStarGraphics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalaxyMapTest {
    /** Start menu -> new game -> normal -> start: the galaxy map of a new normal game. */
    private fun startNormalGame(): MainActivity {
        val activity = launchApp()
        activity.findViewById<View>(R.id.new_game_button).performClick()
        idle()
        // Here the picker is found among the child fragments of the nav host.
        val picker = activity.navHost.childFragmentManager.findFragmentByTag("game_mode_picker")!!
        picker.requireView().findViewById<View>(R.id.normal_mode_button).performClick()
        idle()
        activity.findViewById<View>(R.id.startGameButton).performClick()
        idle()
        assertEquals(R.id.galaxyMapFragment, activity.nav.currentDestination?.id)
        return activity
    }

    private val MainActivity.map get() = findViewById<GalaxyMap>(R.id.map)
    /**
     * Both look the map up on each use; player throws until the map has a scene.
     */
    private val MainActivity.player get() = map.scene!!.player

    /** A finger tap on the map where [position] (map units) shows: the map is centred there first. */
    private fun GalaxyMap.tap(position: Vector2) {
        lookAt(position)
        val x = width / 2f
        val y = height / 2f
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart make a single tap, and a meta state of 0
        // means no modifier keys.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // a second later, so the next tap is no double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The map draws the scene: one drawable per star. */
    @Test
    fun mapShowsTheStars() {
        val activity = startNormalGame()
        val map = activity.map
        // Draws once into an offscreen bitmap of the map's own size; a map with zero width or
        // height would make createBitmap throw.
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        assertEquals(activity.player.stars().size, map.drawables.filterIsInstance<AStarGraphics>().size)
    }

    @Test
    fun tappingAnOwnColonyOpensItAndQueuesAShip() {
        val activity = startNormalGame()
        val home = activity.player.stars().first { it.isOwn }
        // Tapping the home star opens its colony panel, which holds the build buttons.
        activity.map.tap(home.star.position)
        val build = activity.findViewById<View>(R.id.build_destroyer)
        assertNotNull(build)
        // The queue length is read before the click, so the test only needs one more entry
        // whatever the queue held at the start.
        val before = home.colony!!.queue.size
        build.performClick()
        assertEquals(before + 1, home.colony!!.queue.size)
    }

    @Test
    fun anOwnFleetIsSentToATappedStar() {
        val activity = startNormalGame()
        val fleet = activity.map.drawables.filterIsInstance<FleetGraphics>().first { it.fleet.isOwn }
        activity.map.tap(fleet.center)
        // Any star other than the one the fleet sits at serves as the target.
        val target = activity.player.stars().first { it.star != fleet.fleet.fleet.atStar }
        activity.map.tap(target.star.position)
        assertTrue(activity.player.fleets().any { it.isOwn && it.fleet.finalDestination == target.star })
        // the fleet under way shows its count and a triangle, both in its owner's colour
        val size = activity.map.drawables.filterIsInstance<FleetSizeGraphics>().single { it.centerText }
        assertEquals(size.textPaint.color, size.iconPaint.color)
    }

    @Test
    fun aCombatReportOpensTheCombatLog() {
        val activity = startNormalGame()
        val data = activity.player.gameController.data
        // The star of the first fleet the guardians own; the forced non-null fails the test if
        // that fleet is not at a star.
        val guardians = data.fleets.first { it.owner == data.guardians }.atStar!!
        // the own fleet attacks the ancient guardians
        val fleet = activity.map.drawables.filterIsInstance<FleetGraphics>().first { it.fleet.isOwn }
        activity.map.tap(fleet.center)
        activity.map.tap(guardians.position)
        // Turns are ended until a space combat event appears; because the check is ++turns < 30,
        // at most 29 turns pass before the assert fails.
        var turns = 0
        while (activity.player.mapEvents().none { it is SpaceCombatEventInfo }) {
            assertTrue("no combat in 30 turns", ++turns < 30)
            activity.findViewById<View>(R.id.turn_button).performClick()
            idle()
        }
        // the star's panel offers the way back to everything there, its combat included
        activity.map.tap(guardians.position)
        activity.findViewById<View>(R.id.back_icons).performClick()
        val list = activity.findViewById<ListView>(R.id.selection_list)
        // The combined combat entry is found by its item type, so its position in the list does
        // not matter; first throws if there is none.
        val row = (0 until list.adapter.count).first { list.adapter.getItem(it) is CombinedSpaceCombatInfo }
        // performItemClick with a null view still calls the list's item click listener for that
        // row.
        list.performItemClick(null, row, list.adapter.getItemId(row))
        idle()
        (activity.navHost.childFragmentManager.findFragmentByTag("combat_log") as CombatLog).requireView()
    }

    @Test
    fun endingTheTurnAdvancesTheTurnNumber() {
        val activity = startNormalGame()
        val data = activity.player.gameController.data
        val turn = data.turn
        activity.findViewById<View>(R.id.turn_button).performClick()
        idle()
        // With data.turn at 0 before the click it becomes 1, and the button then reads turn 2.
        assertEquals(turn + 1, data.turn)
        // the button shows turns counted from 1
        assertEquals(activity.getString(R.string.turn, turn + 2), activity.findViewById<TextView>(R.id.turn_button).text)
    }

    @Test
    fun supplyBreakdownOpens() {
        val activity = startNormalGame()
        // Clicking the supply numbers opens the breakdown dialog; the cast and requireView throw
        // if the dialog or its view is missing.
        activity.findViewById<View>(R.id.supply_numbers).performClick()
        idle()
        (activity.navHost.childFragmentManager.findFragmentByTag("supply_breakdown") as SupplyBreakdown).requireView()
    }
}
