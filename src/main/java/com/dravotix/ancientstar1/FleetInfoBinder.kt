package com.dravotix.ancientstar1

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dravotix.ancientstar1.bottominfos.OthersFleetInfo
import com.dravotix.ancientstar1.bottominfos.OwnFleetInfo
import com.dravotix.ancientstar1.bottominfos.ShipRowBinder
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarNameLength
import kotlin.math.ceil

/**
 * Fills the bottom fleet panel; kind 0 expects OwnFleetInfo, any other kind OthersFleetInfo, and a
 * wrong argument type throws on the cast.
 */
class FleetInfoBinder(private val controller: FleetController, private val kind: Int):(Any?)->Unit
{
    override fun invoke(it:Any?):Unit
    {
        val length = StarNameLength.Full
        when (kind) {
            0 -> with(it as OwnFleetInfo) {
                // A moving fleet shows its last waypoint's star and that time rounded up, so 2.3
                // shows as 3; a stationary fleet shows its current star.
                bottomLayout.findViewById<TextView>(R.id.fleet_info).text =
                    if (controller.isMoving) context.getString(
                        R.string.selected_fleet_eta,
                        ceil(controller.waypoints.last().time).toInt(),
                        nameOf(context, controller.waypoints.last().star, length)
                    ) else nameOf(context, controller.atStar, length)
                val tableContext = bottomLayout.context
                // Own fleets list every ship entry as a table row; other fleets show only icon,
                // owner and ship count.
                bottomLayout.findViewById<ViewGroup>(R.id.fleet_table).fillTable(
                    R.layout.item_ship_selection,
                    controller.ships.entries,
                    ShipRowBinder(tableContext, 0)
                )
            }
            else -> with(it as OthersFleetInfo) {
                bottomLayout.findViewById<TextView>(R.id.fleet_info).text =
                    if (controller.isMoving) context.getString(
                        R.string.selected_fleet_eta,
                        ceil(controller.waypoints.last().time).toInt(),
                        nameOf(context, controller.waypoints.last().star, length)
                    ) else nameOf(context, controller.atStar, length)
                bottomLayout.findViewById<ImageView>(R.id.others_fleet_icon).setImageResource(fleetIcon(controller))
                bottomLayout.findViewById<TextView>(R.id.fleet_owner_text).text = ownerName(context, controller)
                bottomLayout.findViewById<TextView>(R.id.others_ship_count).text =
                    shipCountText(context, controller).capitalize()
            }
        }
    }
}
