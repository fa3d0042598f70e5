package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * ships has untyped keys and values, so readers must cast the entries.
 */
class ShipsBuiltEvent(location: Star, val ships: Map<*, *>) : AStarEvent(location) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return ShipsBuiltEventInfo(this, controller)
    }
}
