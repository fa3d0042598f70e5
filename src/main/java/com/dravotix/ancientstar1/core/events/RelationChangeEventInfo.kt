/*
 * Per-perspective view of a relation change, exposing the event and the resolved contact.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player

class RelationChangeEventInfo(val event: RelationChangeEvent,
                              perspective: Player)
    : ADiplomacyEventInfo(event, perspective)
