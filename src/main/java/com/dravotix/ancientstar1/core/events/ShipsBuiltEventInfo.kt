package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * Event for new ships.
 */
class ShipsBuiltEventInfo
(val event: ShipsBuiltEvent, val forPlayer: PlayerController)
: AMapEventInfo(event, forPlayer)
