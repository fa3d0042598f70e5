package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.players.Player

/**
 * A player's spy network at a star, as seen by that player.
 */
class Espionage(val network: SpyNetwork, val perspective: Player)
