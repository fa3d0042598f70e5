/*
 * Scout report for one player, built by ScoutEvent.info.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

class ScoutEventInfo(val event: ScoutEvent, forPlayer: PlayerController) : AMapEventInfo(event, forPlayer)
