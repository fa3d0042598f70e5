/*
 * Per-perspective view of a fleet first contact; it keeps the event, so the fleet stays reachable.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.players.Player

class FirstContactFleetEventInfo(val event: FirstContactFleetEvent,
                                 perspective: Player)
    : ADiplomacyEventInfo(event, perspective)
