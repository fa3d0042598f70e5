/*
 * Star event recording an invasion of the star by attacker; each info call builds a new
 * InvasionEventInfo for the given player controller.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController

class InvasionEvent(star: Star, val attacker: Player)
    : AStarEvent(star) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return InvasionEventInfo(this, controller)
    }
}
