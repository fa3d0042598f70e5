package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * ships holds how many ships of each type were built.
 */
class ShipsBuiltEvent(location: Star, val ships: Map<ShipType, Int>) : AStarEvent(location) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return ShipsBuiltEventInfo(this, controller)
    }
}
