package com.dravotix.ancientstar1.bottominfos

import android.view.View
import android.view.ViewGroup

import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController

/**
 * The "back to multiselect" shortcut: the back_icons group (a click reopens the list of everything
 * at the last star), its indicator icons, and the last stars, fleets and events.
 */
class BackToMultiselect {
    lateinit var group: ViewGroup
    lateinit var starIcon: View
    lateinit var fleetsIcon: View
    lateinit var eventsIcon: View

    // The three lists start empty, so a tap on the back icons before any star has been selected
    // opens the multiselect with empty lists.
    var stars: List<StarController> = emptyList()
    var fleets: List<FleetController> = emptyList()
    var events: List<AMapEventInfo> = emptyList()

    fun show(stars: List<StarController>, fleets: List<FleetController>, events: List<AMapEventInfo>) {
        this.stars = stars
        this.fleets = fleets
        this.events = events
        starIcon.visibility = if (stars.isNotEmpty()) View.VISIBLE else View.GONE
        fleetsIcon.visibility = if (fleets.isNotEmpty()) View.VISIBLE else View.GONE
        eventsIcon.visibility = if (events.isNotEmpty()) View.VISIBLE else View.GONE
        group.visibility = View.VISIBLE
    }
}
