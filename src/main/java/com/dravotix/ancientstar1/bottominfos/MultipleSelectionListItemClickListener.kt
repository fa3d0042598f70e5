/*
 * Resolves a tapped row of the multiple selection list back to its star, fleet or event. It tests
 * the row id against the adapter's three index ranges, then hands the object to the matching
 * callback on MultipleSelectionList.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import android.widget.AdapterView

import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController

class MultipleSelectionListItemClickListener(
    private val adapter: MapSelectionAdapter,
    private val selection: MultipleSelectionList,
    private val stars: List<StarController>,
    private val fleets: List<FleetController>,
    private val events: List<AMapEventInfo>
): AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Selecting anything but an event keeps a way back to this list
        if (id > adapter.eventIndices.last || adapter.eventIndices.first > id) {
            selection.backButton.show(stars, fleets, events)
        }

        when {
            // Star ids index stars directly, while fleet and event ids are shifted by the start of
            // their range. An id that falls in no range throws IllegalArgumentException.
            id <= adapter.starIndices.last && adapter.starIndices.first <= id ->
                selection.onSelectStar(stars[id.toInt()])
            id <= adapter.fleetIndices.last && adapter.fleetIndices.first <= id ->
                selection.onFleetSelect(fleets[id.toInt() - adapter.fleetIndices.first])
            id <= adapter.eventIndices.last && adapter.eventIndices.first <= id ->
                selection.onEventSelect(events[id.toInt() - adapter.eventIndices.first])
            else -> throw IllegalArgumentException()
        }
    }
}
