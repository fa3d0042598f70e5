/*
 * Holds state that outlives single screens: save files with their cached previews, the metagame,
 * the shop and the running game. startGame passes the cheats into the game data and, for survival
 * mode only, the metagame model too. It then wraps the data in a RunningGame, starts it and saves
 * it at once. loadGame and previewOf read through the preview cache, and autosave clears the saved
 * file's entry so the next preview is read again from disk. The callback fields start as no-ops
 * until a screen assigns them.
 */
package com.dravotix.ancientstar1

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.modes.IGameMode
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.dialogs.ColonyView
import com.dravotix.ancientstar1.dialogs.RallyData
import com.dravotix.ancientstar1.game.MetagameView
import com.dravotix.ancientstar1.game.RunningGame
import com.dravotix.ancientstar1.game.SaveFiles
import com.dravotix.ancientstar1.game.SaveInfo
import com.dravotix.ancientstar1.game.SavePreview
import com.dravotix.ancientstar1.services.PlayService
import com.dravotix.ancientstar1.services.Shop

/**
 * State shared by the activity and every screen: saves, metagame, shop, Play Games, the running
 * game and the hand-offs between screens.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    val saves = SaveFiles(application)
    val metagame = MetagameView(application)
    /**
     * The shop gets viewModelScope, so its coroutines are cancelled when this view model is
     * cleared.
     */
    val shop = Shop(application, viewModelScope, metagame)
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var playService: PlayService
    val cheats = Cheats()

    var currentGame: RunningGame? = null
    var selectedMode: IGameMode = NormalMode()
    /** Session cache of the new game screen's last choices. */
    val settingProperties = HashMap<String, Any?>()
    var lastSelectedGame: String? = null

    var contact: PlayerInfo? = null
    var newsEvent: Any? = null
    var mapEvent: Any? = null
    var colonyInfo: ColonyView? = null
    var rallySelection: RallyData? = null

    var onModeSelect: (IGameMode) -> Unit = {}
    var onMissionSelect: () -> Unit = {}
    var onPromptDismiss: () -> Unit = {}

    /** True when a game with a current player is in place. */
    fun ensureGameRunning() = currentGame?.currentPlayer?.value != null

    fun startGame(data: GameData, saveFile: String) {
        data.cheats = cheats
        (data.mode as? SurvivalMode)?.apply {
            metagame = this@AppViewModel.metagame.model
            hookMetagame()
        }
        // start runs before autosave, so the first write happens right after the game starts.
        currentGame = RunningGame(GameController(data), saveFile).apply { start() }
        autosave()
    }

    fun loadGame(info: SaveInfo) {
        // A cached preview's game is used without reading the file again. If neither the cache nor
        // the file gives data, the call returns and the current game is left as it was.
        val data = saves.previews[info.fileName]?.game ?: saves.loadGame(info.fileName) ?: return
        startGame(data, info.fileName)
    }

    /**
     * The first call for a file loads it and caches the result, which may hold a null game. Later
     * calls return the cached preview until autosave drops it.
     */
    fun previewOf(info: SaveInfo): SavePreview = saves.previews.getOrPut(info.fileName) {
        SavePreview(saves.context.getFileStreamPath(info.fileName), saves.loadGame(info.fileName))
    }

    /** Writes the running game to its save file; its cached preview is dropped. */
    fun autosave() {
        val game = currentGame ?: return
        saves.saveGame(game.saveFile, game.controller.data)
        saves.previews.remove(game.saveFile)
    }

    fun endTurn() {
        // Throws NullPointerException when no game is running.
        currentGame!!.playerDone.value = true
    }
}
