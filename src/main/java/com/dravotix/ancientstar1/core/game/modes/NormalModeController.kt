/*
 * Provides normal-mode end-of-game data: a description key with no parameters, each player's score
 * from the mode, and the mode's ranking wrapped as PlayerInfo. The controller stores none of these
 * values and reads them from the mode when asked.
 */
package com.dravotix.ancientstar1.core.game.modes

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.util.get

class NormalModeController(val mode: NormalMode, val game: GameData, val perspective: Player?) : IGameModeController {
    override val modeDescriptionId = "normal_mode_end_description"
    override val modeDescriptionParams = emptyArray<String>()
    override val messages = emptyList<Pair<String, Int>>()
    override val tasks = emptyList<TaskInfo>()

    fun score(player: PlayerInfo) = mode.scores.get(player.player, 0f)
    /**
     * When perspective is null, each player is shown from its own view.
     */
    val leaderboard get() = mode.playerRanking(game).map { PlayerInfo(it, perspective ?: it) }
}
