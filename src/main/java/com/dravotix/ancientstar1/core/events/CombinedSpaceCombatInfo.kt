/*
 * Merges several space combat views at one star. Location comes from the first subevent, so an
 * empty list throws at construction. participants rebuilds each attacker's info, as that
 * subevent's viewer sees it, on every read.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.PlayerController

class CombinedSpaceCombatInfo(val subevents: List<SpaceCombatEventInfo>,
                              forPlayer: PlayerController)
    : AMapEventInfo(subevents[0].event, forPlayer) {
    val participants
        get() = subevents
                .map {
                    it.forPlayer.info(it.event.attacker)
                }
}
