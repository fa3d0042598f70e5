/*
 * Wraps a player as seen from another player; equality and hashing use only the wrapped player,
 * ignoring perspective.
 */
package com.dravotix.ancientstar1.core.players

class PlayerInfo(val player: Player, val perspective: Player) {

    /**
     * Requires at least two non-null items: the player, then the perspective.
     */
    constructor(items: List<Player?>) : this(items[0]!!, items[1]!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayerInfo

        if (player != other.player) return false

        return true
    }

    val name: String? get() {
        // Names are hidden for non-neutral strangers.
        if (player.type == PlayerType.Neutral || perspective.contacts.contains(player) || player == perspective) {
            return player.name
        } else {
            return null
        }
    }

    override fun hashCode(): Int {
        return player.hashCode()
    }
}
