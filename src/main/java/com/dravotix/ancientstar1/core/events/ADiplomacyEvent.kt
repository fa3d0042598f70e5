/*
 * Base for diplomacy events with another player; info builds a per-player view.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player

abstract class ADiplomacyEvent(val contact: Player) {
    abstract fun info(perspective: Player): ADiplomacyEventInfo
}
