/*
 * Holds one AI player's difficulty, defaulting to Normal, an optional guardian fleet position, and
 * per-contact countdowns and opinions.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.ancientstar1.core.util.Vector2

class AiData(val difficulty: AiDifficulty) {
    constructor() : this(AiDifficulty.Normal)

    var guardianFleet: Vector2? = null
    val relationCountdown = HashMap<PlayerInfo, Int>()
    val opinions = HashMap<PlayerInfo, AiContactOpinion>()
}
