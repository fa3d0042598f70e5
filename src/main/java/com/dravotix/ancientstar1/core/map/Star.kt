/*
 * Holds a star's fixed map attributes along with its changing state: the colony and the spy
 * networks.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.Vector2

class Star(
    val position: Vector2,
    val prefix: Int,
    val constellation: Int,
    val size: Int,
    val type: StarType,
    val trait: TraitType
) {
    /**
     * Null when nothing has colonized the star.
     */
    var colony: Colony? = null
    /**
     * One spy network per player, iterated in insertion order.
     */
    val espionage = LinkedHashMap<Player, SpyNetwork>()
}
