/*
 * Base for diplomacy event views; contact resolves the event's other player as seen from the
 * perspective player at construction.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo

abstract class ADiplomacyEventInfo(event: ADiplomacyEvent, perspective: Player) : IEventInfo {
    val contact = PlayerInfo(event.contact, perspective)
}
