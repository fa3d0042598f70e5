/*
 * Diplomacy event for first meeting a player through a fleet; info wraps it in a
 * FirstContactFleetEventInfo for the perspective player.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.players.Player

class FirstContactFleetEvent(contact: Player,
                             val fleet: Fleet)
    : ADiplomacyEvent(contact) {
    override fun info(perspective: Player): ADiplomacyEventInfo {
        return FirstContactFleetEventInfo(this, perspective)
    }
}
