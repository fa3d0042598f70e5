package com.dravotix.ancientstar1

import android.os.Bundle
import android.widget.ListView
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.internal.NavControllerImpl
import com.dravotix.ancientstar1.bottominfos.MapSelectionAdapter
import com.dravotix.ancientstar1.bottominfos.MultipleSelectionList
import com.dravotix.ancientstar1.bottominfos.MultipleSelectionListLambda0
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.CombinedSpaceCombatInfo
import com.dravotix.ancientstar1.core.events.SpaceCombatEventInfo
import kotlin.jvm.internal.Ref

/**
 * One class stands for two lambdas: classId picks which one, and the four slots mean different
 * things in each.
 */
class GalaxyMapFragmentLambda38 private constructor(
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) : Function1<Any, Unit> {
    /**
     * classId 0. The slots hold stars, fleets, the fragment and the events, in that order.
     */
    constructor(list1: List<*>, list2: List<*>, fragment: GalaxyMapFragment, events: List<AMapEventInfo>) : this(
        0, list1,
        list2,
        fragment,
        events
    )

    // Bundle goes into the third slot and the destination into the fourth
    constructor(select: Ref.BooleanRef, navigator: NavControllerImpl, destination: NavDestination, newState: Bundle?) : this(
        1, select,
        navigator,
        newState,
        destination
    )

    /**
     * The argument is a MultipleSelectionList for classId 0 and a NavBackStackEntry for any other
     * id.
     */
    override fun invoke(selectionList: Any) {
        when (classId) {
            0 -> {
                val stars = first as List<*>
                val fleets = second as List<*>
                val fragment = third as GalaxyMapFragment
                val mapEvents = fourth as List<AMapEventInfo>
                val selection = selectionList as MultipleSelectionList
                // Throws if the scene is null.
                val player = fragment.scene!!.player
                // Every space combat event is merged into one CombinedSpaceCombatInfo, placed
                // after the other events. For example, 5 events with 3 combats become 3 rows. No
                // combined row is added when there are no combats.
                val otherEvents = mapEvents.filter { event -> event !is SpaceCombatEventInfo }
                val spaceCombats = mapEvents.filterIsInstance<SpaceCombatEventInfo>()
                val events = buildList {
                    addAll(otherEvents)
                    if (spaceCombats.isNotEmpty()) add(CombinedSpaceCombatInfo(spaceCombats, player))
                }
                val context = fragment.requireContext()
                val mapSelectionAdapter = MapSelectionAdapter(
                    stars,
                    fleets,
                    events,
                    context,
                )
                val listView = selection.bottomLayout.findViewById(R.id.selection_list) as ListView
                listView.adapter = mapSelectionAdapter
                // The listener gets the same merged events list as the adapter, so clicked
                // positions line up with the rows.
                listView.setOnItemClickListener(
                    MultipleSelectionListLambda0(
                        mapSelectionAdapter,
                        selection,
                        stars,
                        fleets,
                        events
                    )
                )
            }

            else -> {
                val select = first as Ref.BooleanRef
                val navigator = second as NavControllerImpl
                val bundle = third as Bundle?
                val destination = fourth as NavDestination
                val entry = selectionList as NavBackStackEntry
                // The flag is set before the entry is added to the back stack.
                select.element = true
                navigator.addEntryToBackStack(destination, bundle, entry, emptyList())
            }
        }
    }
}
