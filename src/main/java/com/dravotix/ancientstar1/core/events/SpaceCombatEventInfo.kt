package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * One combat as seen by forPlayer; the combat log dialog resolves the sides through forPlayer.
 */
class SpaceCombatEventInfo(val event: SpaceCombatEvent, val forPlayer: PlayerController) : AMapEventInfo(event, forPlayer)
