package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * Representation of space combat at a star.
 * @property attacker the player who attacked.
 * @property defender the incumbent defending player
 * @property attackStrength the attacker's shipWeapons level
 * @property defenseStrength the incumbent/defender's shipHull level
 * @property ships the attacker's ship counts by type
 * @property log combat details
 */
class SpaceCombatEvent
(star: Star
, val attacker: Player
, val defender: Player
, val attackStrength: Float
, val defenseStrength: Float
, val ships: Map<ShipType, Int>
, val log: List<CombatRoundLog>)
: AStarEvent(star) {

    /** @return a SpaceCombatEventInfo of this */
    override fun info(controller: PlayerController): AMapEventInfo {
        // Each controller gets its own info view of this one event, which is added to both the
        // attacker's and the defender's event lists.
        return SpaceCombatEventInfo(this, controller)
    }
}
