/*
 * Holds the tutorial game mode's state: the player, the homeworld stars and the current tutorial
 * step, which starts as a map navigation step bound to this mode. Each new turn stores the game
 * data and passes it to the current step. The other mode hooks do nothing, and ended always
 * returns false.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.modes.IGameMode
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.gamecreation.GameMap
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player

class TutorialMode internal constructor(
    val player: Player,
    val homeworlds: List<Star>
) : IGameMode {
    override fun getModePlayers(): Iterable<Player> =
        listOf()

    override fun controller(data: GameData?, player: Player?): IGameModeController {
        // A new controller is returned on each call, but all of them read and change this same
        // mode.
        return TutorialModeController(this)
    }

    override fun onPlayerProcessingEnd(gameData: GameData, player: Player) {
    }

    var step: ATutorialStep = MapNavigationStep(this)
    /**
     * Only onNewTurn sets this, so reading it before the first turn throws
     * UninitializedPropertyAccessException.
     */
    lateinit var game: GameData
    var onTaskUpdate: () -> Unit = {}

    override fun onNewTurn(game: GameController) {
        this.game = game.data
        step.onNewTurn(this.game)
    }

    override fun onTurnProcessingBegin(gameData: GameData) {
    }

    override fun build(gameData: GameData?, gameMap: GameMap?) {
    }

    override fun hook(data: GameData?) {
    }

    override fun ended(gameData: GameData?): Boolean {
        return false
    }
}
