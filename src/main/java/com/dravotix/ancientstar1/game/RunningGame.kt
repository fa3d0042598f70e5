package com.dravotix.ancientstar1.game

import androidx.lifecycle.MutableLiveData
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.TurnPlayer
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.players.AiPlayer
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.PlayerType

/**
 * A game in play and its turn loop: each local human plays through [currentPlayer] until
 * [playerDone] is set, each AI player's turn is run by code, then the turn is processed and the
 * global news of the new turn are handed to the players.
 */
class RunningGame(val controller: GameController, val saveFile: String) {
    private val data get() = controller.data

    private val turnPlayers = data.mainPlayers.map { player ->
        val info = PlayerInfo(player, player)
        if (player.type == PlayerType.LocalHuman) TurnPlayer.AppManagedPlayer(info)
        else TurnPlayer.LocalCodePlayer { AiPlayer.takeTurn(controller, info) }
    }
    private var next = 0

    /** The player whose turn it is, or null while none is waiting. */
    val currentPlayer = MutableLiveData<PlayerController?>()
    /** Set once the end-of-game reward went to the metagame; a save of a finished game had its reward. */
    var rewarded = data.mode.ended(data)
    /** Set to true when the current player ends the turn. */
    val playerDone = MutableLiveData(false)

    /** The game mode as the local human sees it. */
    val mode: IGameModeController = data.mainPlayers.first { it.type == PlayerType.LocalHuman }
        .let { data.mode.controller(data, it) }

    /** Runs the players up to the first local human, whose turn then waits for [playerDone]. */
    fun start() {
        playerDone.observeForever { done ->
            if (done) {
                playerDone.value = false
                playOn()
            }
        }
        playOn()
    }

    private fun playOn() {
        while (true) {
            if (next == turnPlayers.size) {
                next = 0
                data.processTurn()
                controller.globalEvents.clear()
                controller.globalEvents.addAll(data.globalNews.news())
                data.mode.onNewTurn(controller)
            }
            when (val turnPlayer = turnPlayers[next++]) {
                is TurnPlayer.AppManagedPlayer -> {
                    currentPlayer.value = controller.makePlayerController(turnPlayer.info)
                    return
                }
                is TurnPlayer.LocalCodePlayer -> turnPlayer.run.invoke()
            }
        }
    }
}
