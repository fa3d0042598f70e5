package com.dravotix.ancientstar1

import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.dravotix.ancientstar1.bottominfos.MessageList
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.drawing.GalaxyMapScene
import com.dravotix.ancientstar1.players.PlayerViewData

/**
 * One callback type serves several map events; kind picks the branch, and the argument must have
 * the type that branch casts to or the cast throws.
 */
class GalaxyMapCallback(private val fragment: GalaxyMapFragment, private val kind: Int): (Any?) -> Unit
{
    override fun invoke(it: Any?) {
        when (kind) {
            0 -> {
                // The selection may mix types; each list keeps only its own type, so anything else
                // in it is ignored.
                val items = it as Iterable<*>
                val stars = items.filterIsInstance<StarController>()
                val fleets = items.filterIsInstance<FleetController>()
                val events = items.filterIsInstance<AMapEventInfo>()
                val player = fragment.scene!!.player
                // reset the back-to-multiselect state and hide it
                val backToMultiselect = fragment.backToMultiselect
                backToMultiselect.mTmpDisplayFrame = emptyList()
                backToMultiselect.mTmpAnchorPos = emptyList()
                backToMultiselect.mTmpAppPos = emptyList()
                (backToMultiselect.mContext as ViewGroup).visibility = View.INVISIBLE
                // A single star picked while an own fleet is selected is a move order for that
                // fleet, not a selection.
                if (stars.size == 1 && player.selectedFleet?.isOwn == true) {
                    fragment.sendFleet(stars.first())
                } else if (stars.size + fleets.size > 1 || events.isNotEmpty()) {
                    fragment.infoGroup.show(fragment.multipleSelection) {
                        show(
                            stars,
                            fleets,
                            fragment,
                            events
                        )
                    }
                    val selectedFleet = fragment.scene!!.player.selectedFleet
                    // Another player's fleet is deselected entirely; otherwise only this player's
                    // star selection is cleared.
                    if (selectedFleet != null && !selectedFleet.isOwn) {
                        fragment.scene!!.player.deselect()
                    } else {
                        val scenePlayer = fragment.scene!!.player
                        scenePlayer.selectedStars[scenePlayer.player] = null
                    }
                } else {
                    //one selected star or one selected fleet or nothing
                    if (stars.size == 1 && player.selectedFleet == null) {
                        fragment.selectStar(stars.first())
                        player.selectedStars[player.player]=stars.first().star
                    } else if (fleets.size == 1) {
                        fragment.selectFleet(fleets.first())
                        player.selectedFleets[player.player]=fleets.first()
                        fragment.scene!!.redraw()
                    } else {//nothing to select - deselect
                        // Read before deselect clears it; only a previously selected fleet needs a
                        // redraw.
                        val redraw = player.selectedFleet != null
                        player.deselect()
                        fragment.infoGroup.hideAll()
                        if (redraw) fragment.scene!!.redraw()
                    }
                }
            }
            1 -> {
                // A star tap sends an own selected fleet there; with no fleet or a foreign one it
                // selects the star.
                val star = it as StarController
                val selectedFleet = fragment.scene!!.player.selectedFleet
                if (selectedFleet != null && selectedFleet.isOwn) {
                    fragment.sendFleet(star)
                } else {
                    fragment.selectStar(star)
                }
            }
            2 -> {
                val fleet = it as FleetController
                fragment.selectFleet(fleet)
                val player = fragment.scene!!.player
                player.selectedFleets[player.player] = fleet
                fragment.scene!!.redraw()
            }
            3 -> {
                val list = it as MessageList
                list.show(fragment.game.currentPlayer.value!!, fragment::openEvent)
            }
            else -> {
                // Every kind above 3 is treated as a new player controller, and the scene is
                // rebuilt for it.
                val controller = it as PlayerController
                val context = fragment.requireContext()
                // Rally defaults to on when the preference was never stored.
                val defaultRally = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("default_rally", true)
                val player = controller.player
                player.defaultRally = defaultRally
                // View data is built once per player and reused on later calls.
                if (player.customData == null) {
                    val data = PlayerViewData()
                    data.initView(controller)
                    controller.player.customData = data
                }
                val scene = GalaxyMapScene(controller)
                fragment.scene = scene
                fragment.map.scene = scene
                // The stored turn is zero-based, so turn 0 is shown as 1.
                fragment.turnButton.text =
                    fragment.resources.getString(R.string.turn, controller.gameController.data.turn + 1)
                fragment.onPlayerDataChange()
                val destination = fragment.findNavController().currentDestination
                // News and selection restore only happen while the map itself is the current
                // destination.
                if (destination != null && destination.id == R.id.galaxyMapFragment) {
                    val globalEvents = fragment.game.currentPlayer.value!!.globalEvents
                    if (globalEvents.any()) {
                        // One global event is shown per call, removed first so returning to the
                        // map shows the next one instead.
                        val info = globalEvents.first()
                        globalEvents.remove(info)
                        fragment.rootView.newsEvent = info
                        fragment.findNavController().navigate(R.id.action_galaxyMapFragment_to_newsFragment)
                    } else {
                        fragment.restoreSelection()
                    }
                }
                // Runs whether or not news was opened.
                fragment.modeUpdate()
            }
        }
    }
}
