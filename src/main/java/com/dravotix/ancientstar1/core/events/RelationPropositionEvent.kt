/*
 * Diplomacy event in which a player proposes a relation type; the constructor's player becomes the
 * base class's contact.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.RelationType

class RelationPropositionEvent(player: Player, val proposition: RelationType) : ADiplomacyEvent(player) {
    override fun info(perspective: Player): ADiplomacyEventInfo {
        return RelationPropositionEventInfo(this, perspective)
    }
}
