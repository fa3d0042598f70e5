/*
 * Star event for first contact with a player at a star. Being an AStarEvent rather than an
 * ADiplomacyEvent, it holds its own contact field, and info builds a FirstContactStarEventInfo.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController

class FirstContactStarEvent(location: Star,
                            val contact: Player)
    : AStarEvent(location) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return FirstContactStarEventInfo(this, controller)
    }
}
