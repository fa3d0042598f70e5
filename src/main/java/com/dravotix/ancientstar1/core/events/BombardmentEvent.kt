package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * The damage maps have untyped keys and values, so readers must cast them; the strengths are raw
 * floats.
 */
class BombardmentEvent(star: Star,
                       val attacker: Player,
                       val attackStrength: Float,
                       val defenseStrength: Float,
                       val populationDamage: Map<*, *>,
                       val factoryDamage: Map<*, *>,
                       val troopDamage: Map<*, *>)
    : AStarEvent(star) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return BombardmentEventInfo(this, controller)
    }
}
