/*
 * Lists what sits at a map selection in one adapter: stars first, then events, then fleets, each
 * in the order given. A position is mapped to its list through three consecutive index ranges
 * built at construction, and both getItem and getView use them. Rows may be recycled, so every
 * branch sets both the icon and the description.
 */
package com.dravotix.ancientstar1.bottominfos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.utils.fleetIcon
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.ownerName
import com.dravotix.ancientstar1.utils.shipCountText
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.BombardmentEventInfo
import com.dravotix.ancientstar1.core.events.ColonizationEventInfo
import com.dravotix.ancientstar1.core.events.CombinedSpaceCombatInfo
import com.dravotix.ancientstar1.core.events.FirstContactStarEventInfo
import com.dravotix.ancientstar1.core.events.InvasionEventInfo
import com.dravotix.ancientstar1.core.events.ScoutEventInfo
import com.dravotix.ancientstar1.core.events.ShipsBuiltEventInfo
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.util.capitalize

class MapSelectionAdapter(private val stars: List<StarController>, private val fleets: List<FleetController>, private val events: List<AMapEventInfo>, private val context: Context) : BaseAdapter()
{
  val starIndices = stars.indices
  /**
   * Events start right after the last star index. For example, 2 stars, 3 events and 1 fleet give
   * stars 0..1, events 2..4 and fleets 5..5. With no stars, starIndices.last is -1, so events
   * start at 0.
   */
  val eventIndices = starIndices.last.inc().rangeTo(starIndices.last + events.count())
  val fleetIndices = eventIndices.last.inc().rangeTo(eventIndices.last + fleets.count())

  override fun getCount() = stars.count() + events.count() + fleets.count()
  /**
   * Any position past the event range is treated as a fleet; position 5 in the example gives
   * fleets[5 - 5], which is fleets[0].
   */
  override fun getItem(position: Int) = when (position)
  {
    in starIndices -> stars[position]
    in eventIndices -> events[eventIndices.first.let { position - it }]
    else -> fleets[fleetIndices.first.let { position - it }]
  }

  override fun getItemId(position: Int) = position.toLong()
  override fun isEnabled(position: Int) = true
  override fun areAllItemsEnabled() = false
  /**
   * convertView is reused when given, so the layout is inflated only for fresh rows.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = (convertView ?: LayoutInflater.from(context).inflate(R.layout.item_map_selection, parent, false)).also { view ->
    val itemIcon = view.findViewById<ImageView>(R.id.item_icon)
    val itemDescription = view.findViewById<TextView>(R.id.item_description)
    when (position)
    {
      in starIndices ->
      {
        itemIcon.setImageResource(R.drawable.star)
        itemIcon.contentDescription = context.getString(R.string.star_icon_description)
        itemDescription.text = nameOf(context, stars[position], StarNameLength.Full)
      }
      in eventIndices ->
      {
        val event = events[eventIndices.first.let { position - it }]
        itemIcon.setImageResource(R.drawable.event_icon)
        itemIcon.contentDescription = context.getString(R.string.event_icon_description)
        val location = nameOf(context, event.location, StarNameLength.Full)
        // Each event type picks its own string resource; an unmatched type gets an empty
        // description.
        itemDescription.text = when (event)
        {
          is BombardmentEventInfo -> context.getString(R.string.bombardment_event, location, event.attacker.name)
          is ColonizationEventInfo -> context.getString(R.string.colonization_event, location)
          is CombinedSpaceCombatInfo -> event.participants.filter { it != event.player }.joinToString(transform = { it.name ?: context.getString(R.string.uncontacted_name) }).let { participants ->
            context.getString(R.string.space_combat_event, participants, location)
          }
          is InvasionEventInfo -> context.getString(R.string.invasion_combat_event, event.attacker.name, location)
          is ShipsBuiltEventInfo -> context.getString(R.string.ships_built_event, shipCountText(context, event.event.ships))
          is ScoutEventInfo -> context.getString(R.string.scout_event, location)
          is FirstContactStarEventInfo -> context.getString(R.string.first_contact_event, event.contact.name)
          else -> ""
        }
      }
      else ->
      {
        fleets[fleetIndices.first.let { position - it }].let { fleet ->
          itemIcon.setImageResource(fleetIcon(fleet))
          itemIcon.contentDescription = context.getString(R.string.fleet_icon_description)
          // A moving fleet names its owner and the star of its last waypoint, then its ship count
          // on a second line; a stationary one shows only its owner and count.
          itemDescription.text = if (fleet.isMoving) context.getString(R.string.fleet_movement_description, ownerName(context, fleet), nameOf(context, fleet.waypoints.last().star, StarNameLength.Full)) + "\n" + shipCountText(context, fleet).capitalize() else ownerName(context, fleet) + "\n" + shipCountText(context, fleet).capitalize()
        }
      }
    }
  }
}
