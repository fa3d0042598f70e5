/*
 * Per-perspective view of a relation proposition, exposing the event and the contact as
 * PlayerInfo.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player

class RelationPropositionEventInfo(val event: RelationPropositionEvent,
                                   perspective: Player)
    : ADiplomacyEventInfo(event, perspective)
