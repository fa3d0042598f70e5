package com.dravotix.ancientstar1.bottominfos

import android.view.ViewGroup
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.utils.fillTable
import com.dravotix.ancientstar1.utils.nameOf

import kotlin.math.ceil

/**
 * The layout id and optional title id pass straight through to ABottomInfo.
 */
class OwnFleetInfo(layoutId: Int, titleId: Int?) : ABottomInfo(layoutId, titleId) {
    fun update(controller: FleetController) {
        showFleetInfo(controller)
        val tableContext = bottomLayout.context
        // Own fleets list every ship entry as a table row; other fleets show only icon,
        // owner and ship count.
        fillTable(bottomLayout.findViewById<ViewGroup>(R.id.fleet_table),
            R.layout.item_ship_selection,
            controller.ships.entries,
            FleetViewBinder(tableContext, 0)
        )
    }
}

/** Where the fleet is, or where it goes and in how many turns; own and others' fleets alike. */
fun ABottomInfo.showFleetInfo(controller: FleetController) {
    val length = StarNameLength.Full
    // A moving fleet shows its last waypoint's star and that time rounded up, so 2.3 shows as 3; a
    // stationary fleet shows its current star.
    bottomLayout.findViewById<TextView>(R.id.fleet_info).text =
        if (controller.isMoving) context.getString(
            R.string.selected_fleet_eta,
            ceil(controller.waypoints.last().time).toInt(),
            nameOf(context, controller.waypoints.last().star, length)
        ) else nameOf(context, controller.atStar, length)
}
