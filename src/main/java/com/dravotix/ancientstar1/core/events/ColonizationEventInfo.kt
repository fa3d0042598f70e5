/*
 * Colonization report for one player, with no fields beyond AMapEventInfo.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

class ColonizationEventInfo(val event: ColonizationEvent, forPlayer: PlayerController) : AMapEventInfo(event, forPlayer)
