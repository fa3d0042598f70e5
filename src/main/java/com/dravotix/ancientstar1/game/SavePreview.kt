/*
 * Pairs a save file's metadata with its loaded game, or null, and derives the local human player
 * and a position-keyed star map from that game; both recompute on each read and throw on a null
 * game.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.util.Vector2

import java.io.File

/**
 * Предпросмотр сохранения.
 */
class SavePreview(
    file: File,
    /**
     * Игра.
     * `null` в случае Exception.
     */
    val game: GameData?
) {
    /**
     * Файл с информацией.
     */
    val file: SaveInfo = SaveInfo(file)
    /**
     * Игрок по умолчанию.
     */
    val player: PlayerInfo get() =
        game!!.mainPlayers.first { it.type == PlayerType.LocalHuman }.let { PlayerInfo(it, it) }
    /**
     * Звезды для предпросмотра.
     */
    val stars: LinkedHashMap<Vector2, Star> get() {
        val n = game!!.starMap
        // Stars sharing a position collapse into one entry, where the later star replaces the
        // earlier one.
        return linkedMapOf(*n.map { it.position to it }.toTypedArray())
    }
}
