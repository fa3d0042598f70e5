package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * The attacker is seen from the viewing player's perspective.
 */
class BombardmentEventInfo(val event: BombardmentEvent, forPlayer: PlayerController) : AMapEventInfo(event, forPlayer) {
    val attacker = forPlayer.info(event.attacker)
}
