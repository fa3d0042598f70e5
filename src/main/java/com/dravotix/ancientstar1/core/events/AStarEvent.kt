/*
 * Base for events tied to one star; info builds that event's view for a given player controller.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.PlayerController

abstract class AStarEvent(val location: Star) {
    abstract fun info(controller: PlayerController): AMapEventInfo
}
