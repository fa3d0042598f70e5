/*
 * Fills one table row from one data item; it is the function object the table helper calls for
 * each item, and OwnFleetInfo passes kind 0 with its ship map entries. Both parameters are typed
 * Any, so each branch casts the item and the view itself, and an item of the wrong type for the
 * kind throws ClassCastException. Ship group rows get a per-type icon and a ShipSelectionAdapter
 * over the row's amount widgets. Queue rows get the infiltrator icon and an arrival turn count.
 */
package com.dravotix.ancientstar1.bottominfos

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.InfiltratorController
import com.dravotix.ancientstar1.core.map.ShipGroupController
import com.dravotix.ancientstar1.core.map.ShipType

import kotlin.math.ceil

// kind 0 binds a ship group row, any other kind binds an infiltrator queue row
class FleetViewBinder(private val context: Context, private val kind: Int) : (Any, Any) -> Unit {
    override fun invoke(item: Any, itemView: Any) {
        when (kind) {
            0 -> {
                // Only the Map.Entry part of this cast is checked at runtime, because the generic
                // types are erased; a mismatch only fails once the key or value is used.
                val group = item as Map.Entry<ShipType, ShipGroupController>
                val row = itemView as View
                val icon = row.findViewById<ImageView>(R.id.fleet_icon)
                // The when has no else branch, so this only compiles while every ShipType has a
                // drawable here.
                icon.setImageDrawable(context.getDrawable(when (group.key) {
                    ShipType.Cruiser -> R.drawable.cruiser
                    ShipType.Destroyer -> R.drawable.destroyer
                    ShipType.Battleship -> R.drawable.battleship
                    ShipType.ColonyShip -> R.drawable.colony_ship
                    ShipType.TroopTransport -> R.drawable.troop_ship
                }))
                // Gets the group's count and current selection; the callback writes each new
                // selection back through group.value.selected.
                ShipSelectionAdapter(row.findViewById(R.id.stay_amount), row.findViewById(R.id.send_amount),
                        group.value.count, { selected ->
                            group.value.selected = selected
                        }, row.findViewById(R.id.select_amount), group.value.selected)
            }
            else -> {
                val infiltrator = item as InfiltratorController
                val row = itemView as View
                val icon = row.findViewById<ImageView>(R.id.queue_item_icon)
                icon.setImageDrawable(context.getDrawable(R.drawable.infiltrator))
                // The last waypoint's time is rounded up, so 2.3 shows as 3; an empty waypoint
                // list throws at last().
                row.findViewById<TextView>(R.id.queue_item_eta).text =
                        context.getString(R.string.queue_item_eta, ceil(infiltrator.waypoints.last().time).toInt())
            }
        }
    }
}
