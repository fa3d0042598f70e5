/*
 * Base for star event views. It resolves the event's star through the perspective controller's
 * access, and keeps the perspective's own player info as player.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.players.PlayerInfo

abstract class AMapEventInfo(event: AStarEvent, perspective: PlayerController) : IEventInfo {
    val location: StarController = perspective.access(event.location)
    val player: PlayerInfo = perspective.self
}
