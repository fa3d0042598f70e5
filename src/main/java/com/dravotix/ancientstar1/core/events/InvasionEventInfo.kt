package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * The attacker is seen from the viewing player's perspective.
 */
class InvasionEventInfo(val event: InvasionEvent, forPlayer: PlayerController) : AMapEventInfo(event, forPlayer) {
    val attacker = forPlayer.info(event.attacker)
}
