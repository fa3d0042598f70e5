package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * The contact is seen from the viewing player's perspective.
 */
class FirstContactStarEventInfo(val event: FirstContactStarEvent, forPlayer: PlayerController) : AMapEventInfo(event, forPlayer) {
    val contact = forPlayer.info(event.contact)
}
