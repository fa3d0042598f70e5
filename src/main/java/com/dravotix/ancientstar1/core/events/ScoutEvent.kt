package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * A star was scouted for the first time.
 */
class ScoutEvent(location: Star) : AStarEvent(location) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return ScoutEventInfo(this, controller)
    }
}
