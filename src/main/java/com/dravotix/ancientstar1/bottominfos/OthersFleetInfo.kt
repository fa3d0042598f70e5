/*
 * Fills the bottom panel for another player's fleet, or an own fleet in transit, from its
 * FleetController. update first runs showFleetInfo with the same controller. It then writes the
 * fleet icon, the owner name and the ship count into views found in bottomLayout.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.ImageView
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.util.capitalize
import com.dravotix.ancientstar1.utils.fleetIcon
import com.dravotix.ancientstar1.utils.ownerName
import com.dravotix.ancientstar1.utils.shipCountText

/**
 * A fleet of another player, or an own fleet in transit: icon, owner and ship count.
 */
class OthersFleetInfo(layoutId: Int, titleId: Int?) : ABottomInfo(layoutId, titleId) {
    fun update(controller: FleetController) {
        showFleetInfo(controller)
        // The three views are looked up by id on every update, so the inflated layout must contain
        // all three ids.
        bottomLayout.findViewById<ImageView>(R.id.others_fleet_icon).setImageResource(fleetIcon(controller))
        bottomLayout.findViewById<TextView>(R.id.fleet_owner_text).text = ownerName(context, controller)
        bottomLayout.findViewById<TextView>(R.id.others_ship_count).text =
            shipCountText(context, controller).capitalize()
    }
}
