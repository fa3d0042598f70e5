/*
 * Diplomacy event recording that the relation with contact moved from oldRelation to newRelation.
 * info wraps it for a perspective player, and both relation values stay readable through the
 * event.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.RelationType

class RelationChangeEvent(contact: Player,
                          val oldRelation: RelationType,
                          val newRelation: RelationType)
    : ADiplomacyEvent(contact) {
    override fun info(perspective: Player): ADiplomacyEventInfo {
        return RelationChangeEventInfo(this, perspective)
    }
}
