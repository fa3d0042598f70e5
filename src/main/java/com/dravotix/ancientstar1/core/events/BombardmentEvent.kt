/*
 * Star event recording a bombardment by attacker. Each info call wraps it in a new
 * BombardmentEventInfo for the asking controller, and the event itself keeps no per-player state.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * The damage maps hold the losses caused by each ship type; the strengths are raw floats.
 */
class BombardmentEvent(star: Star,
                       val attacker: Player,
                       val attackStrength: Float,
                       val defenseStrength: Float,
                       val populationDamage: Map<ShipType, Float>,
                       val factoryDamage: Map<ShipType, Float>,
                       val troopDamage: Map<ShipType, Float>)
    : AStarEvent(star) {
    override fun info(controller: PlayerController): AMapEventInfo {
        return BombardmentEventInfo(this, controller)
    }
}
