package com.dravotix.ancientstar1

import com.dravotix.ancientstar1.core.events.AMapEventInfo

class GalaxyMapFragmentLambda9(@JvmField val fragment: GalaxyMapFragment) :
    Function3<List<*>, List<*>, List<AMapEventInfo>, Unit> {
    override fun invoke(p1: List<*>, p2: List<*>, p3: List<AMapEventInfo>) {
        // The multiple selection panel is shown, and GalaxyMapFragmentLambda38 fills its list.
        fragment.infoGroup.show(
            fragment.multipleSelection,
            GalaxyMapFragmentLambda38(p1, p2, fragment, p3)
        )
        // Throws if the scene is null.
        fragment.scene!!.player.deselect()
        fragment.scene!!.redraw()
    }
}
