package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * Event for new ships.
 */
class ShipsBuiltEventInfo
(private val event: ShipsBuiltEvent, private val forPlayer: PlayerController)
: AMapEventInfo(event, forPlayer)
