package com.dravotix.ancientstar1.dialogs

import com.dravotix.ancientstar1.core.map.ColonyController
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.players.PlayerController

/**
 * Simple class holding the colony being inspected and game data
 */
data class ColonyView(
    val colony: ColonyController,
    val player: PlayerController,
    val metaGame: MetaGameController,
)
