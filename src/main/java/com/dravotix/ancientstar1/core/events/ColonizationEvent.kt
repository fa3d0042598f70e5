/*
 * Star event for a newly founded colony, turned into per-player report info.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * A colony was founded at the star.
 */
class ColonizationEvent(location: Star) : AStarEvent(location) {
    /**
     * Each call builds a new info object for the given player.
     */
    override fun info(controller: PlayerController): AMapEventInfo {
        return ColonizationEventInfo(this, controller)
    }
}
