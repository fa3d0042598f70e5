/*
 * Shows everything under a map tap (stars, fleets and events) in one list. It also builds a click
 * listener over the same lists, so each tapped row resolves to the right object.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.ListView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.CombinedSpaceCombatInfo
import com.dravotix.ancientstar1.core.events.SpaceCombatEventInfo
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController

class MultipleSelectionList(
    val backButton: BackToMultiselect,
    val onSelectStar: (StarController) -> Unit,
    val onFleetSelect: (FleetController) -> Unit,
    val onEventSelect: (Any) -> Unit,
): ABottomInfo(R.layout.bottomsheet_multiple_selectables, null) {
    fun update(stars: List<StarController>, fleets: List<FleetController>, mapEvents: List<AMapEventInfo>, player: PlayerController) {
        // Space combats are folded into a single CombinedSpaceCombatInfo, added after the other
        // events and only when at least one combat exists. For example, [combat A, scout B, combat
        // C] becomes [scout B, combined(A, C)].
        val otherEvents = mapEvents.filter { event -> event !is SpaceCombatEventInfo }
        val spaceCombats = mapEvents.filterIsInstance<SpaceCombatEventInfo>()
        val events = buildList {
            addAll(otherEvents)
            if (spaceCombats.isNotEmpty()) add(CombinedSpaceCombatInfo(ArrayList(spaceCombats), player))
        }
        // The adapter and the listener must receive this same events list, because the listener
        // indexes into it by offsets from the adapter's event range.
        val mapSelectionAdapter = MapSelectionAdapter(
            stars,
            fleets,
            events,
            context,
        )
        val listView = bottomLayout.findViewById(R.id.selection_list) as ListView
        listView.adapter = mapSelectionAdapter
        listView.setOnItemClickListener(
            MultipleSelectionListItemClickListener(
                mapSelectionAdapter,
                this,
                stars,
                fleets,
                events
            )
        )
    }
}
