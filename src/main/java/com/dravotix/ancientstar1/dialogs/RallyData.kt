package com.dravotix.ancientstar1.dialogs

import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * Input of the rally picker: the colony's star, the player picking, the star left out of the
 * options, and the refresh run after a pick.
 */
class RallyData(
    val input: StarController,
    val player: PlayerController,
    val start: StarController,
    val groups: () -> Any,
)
