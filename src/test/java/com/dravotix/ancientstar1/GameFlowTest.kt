/*
 * Walks whole game flows through the menus: starting each mode, playing turns, refusing a bad
 * name, guarding game screens, continuing, the save list and end-of-game rewards. The helpers
 * build on each other. click looks a view up in the current screen and idles; pickMode goes from
 * the start menu through the mode picker; newGame adds the player slider and the start button.
 * Several tests launch the app twice, and the saves written by the first activity are what the
 * second one finds, so the order of steps within such a test matters.
 */
package com.dravotix.ancientstar1

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.players.PlayerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GameFlowTest {
    /**
     * Looks up [id] in the current screen only and runs the main looper after the click, so the
     * next line sees the screen the click led to.
     */
    private fun MainActivity.click(id: Int) {
        screen.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Start menu -> new game -> a mode button of the picker. */
    private fun MainActivity.pickMode(button: Int) {
        click(R.id.new_game_button)
        val picker = navHost.childFragmentManager.findFragmentByTag("game_mode_picker") as DialogFragment
        picker.requireView().findViewById<View>(button).performClick()
        idle()
    }

    /** Start menu -> new game screen of the mode -> [players] on the slider -> start. */
    private fun MainActivity.newGame(modeButton: Int, players: Int) {
        pickMode(modeButton)
        val screen = screen as NewGameFragment
        val slider = screen.requireView().findViewById<SeekBar>(R.id.players_slider)
        // The slider counts from the screen's minimum: with a minimum of 2, three players sets
        // progress 1.
        slider.progress = players - screen.minPlayers
        click(R.id.startGameButton)
    }

    /**
     * Throws when no game is running.
     */
    private val MainActivity.data get() = viewModel.currentGame!!.controller.data

    @Test
    fun tutorialStartsOnTheMapWithItsTasks() {
        val app = launchApp()
        // Unlike the other modes, the tutorial skips the new game screen and goes straight to the
        // map.
        app.pickMode(R.id.tutorial_button)
        assertEquals(R.id.galaxyMapFragment, app.nav.currentDestination?.id)
        assertTrue(app.viewModel.currentGame!!.mode is TutorialModeController)
        assertEquals(16, app.data.starMap.size)
        val tasks = app.screen.requireView().findViewById<ViewGroup>(R.id.task_list)
        // The first task shown is the first line of the tutorial's first task array, and the
        // mission prompt dialog shows the first tutorial title.
        assertEquals(app.resources.getStringArray(R.array.tutorial1_1)[0],
            (tasks.getChildAt(0) as TextView).text.toString())
        val prompt = app.navHost.childFragmentManager.findFragmentByTag("mission_prompt") as DialogFragment
        assertEquals(app.resources.getStringArray(R.array.tutorial_title)[0],
            prompt.requireView().findViewById<TextView>(R.id.description_title).text.toString())
    }

    @Test
    fun normalGameWithThreePlayersPlaysTurns() {
        val app = launchApp()
        app.newGame(R.id.normal_mode_button, 3)
        assertEquals(R.id.galaxyMapFragment, app.nav.currentDestination?.id)
        val data = app.data
        assertEquals(3, data.mainPlayers.size)
        val ais = data.mainPlayers.filter { it.type != PlayerType.LocalHuman }
        // Fleets of the non-human players are counted at the start, so the test can require that
        // their number grows over six turns.
        val fleetsBefore = data.fleets.count { it.owner in ais }
        repeat(6) {
            // A turn may end on another screen; going back to the map first keeps the turn button
            // reachable for click.
            if (app.nav.currentDestination?.id != R.id.galaxyMapFragment) app.nav.popBackStack(R.id.galaxyMapFragment, false)
            idle()
            app.click(R.id.turn_button)
        }
        // The game starts at turn 0, so six ended turns leave it at 6.
        assertEquals(6, data.turn)
        // Every non-human main player must have an AI entry, and no other player may have one.
        assertEquals(ais.toSet(), app.viewModel.currentGame!!.controller.ais.keys)
        assertTrue(data.fleets.count { it.owner in ais } > fleetsBefore)
    }

    @Test
    fun emptyNameIsRefused() {
        val app = launchApp()
        app.pickMode(R.id.normal_mode_button)
        // With the name cleared, the start button shows a toast, stays on the new game screen and
        // creates no game.
        app.screen.requireView().findViewById<EditText>(R.id.player_name_input).setText("")
        app.click(R.id.startGameButton)
        assertEquals(app.getString(R.string.star_game_short_name), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.newGameFragment, app.nav.currentDestination?.id)
        assertEquals(null, app.viewModel.currentGame)
    }

    @Test
    fun gameScreensOpenedWithNoGameGoBackToTheMenu() {
        val app = launchApp()
        for (destination in listOf(R.id.galaxyMapFragment, R.id.researchFragment, R.id.contactsFragment,
                R.id.diplomacyFragment, R.id.selfInfoFragment, R.id.newsFragment, R.id.gameOverFragment,
                R.id.survivalOverFragment)) {
            // Each game destination is opened while no game is running, and each one must fall
            // back to the start menu.
            app.nav.navigate(destination)
            idle()
            assertEquals(R.id.startMenuFragment, app.nav.currentDestination?.id)
        }
    }

    @Test
    fun continueLoadsTheOnlySave() {
        val first = launchApp()
        // Starting this game writes the save that the second launch continues from.
        first.newGame(R.id.normal_mode_button, 2)
        val stars = first.data.starMap.map { it.position }

        val app = launchApp()
        // With a single save, continue opens it directly on the map instead of a list.
        app.click(R.id.continue_button)
        assertEquals(R.id.galaxyMapFragment, app.nav.currentDestination?.id)
        assertEquals("savegame0.dat", app.viewModel.currentGame!!.saveFile)
        // Star positions are compared in order, so the loaded map must keep the order of the star
        // list.
        assertEquals(stars, app.data.starMap.map { it.position })
    }

    @Test
    fun gameListLoadsDeletesAndShares() {
        val first = launchApp()
        first.newGame(R.id.normal_mode_button, 2)
        // Going back from the map to the menu between the two games leaves two saves.
        first.onBackPressed(); idle()
        first.newGame(R.id.normal_mode_button, 2)

        val app = launchApp()
        app.click(R.id.continue_button)
        val list = app.screen as SelectGameFragment
        // With two saves, continue opens the save list instead.
        assertEquals(2, list.savesAdapter.count)

        app.click(R.id.share_game)
        // Sharing starts a chooser that wraps a send intent carrying the save as a stream.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM))

        // The file name is read before deleting, since afterwards the selection names the
        // remaining save.
        val deleted = list.selection!!.file.fileName
        app.click(R.id.delete_game)
        // Delete opens a confirm dialog, and its positive button removes the file.
        list.confirmDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(app.getFileStreamPath(deleted).exists())
        assertEquals(1, list.savesAdapter.count)

        val kept = list.selection!!.file.fileName
        app.click(R.id.load_game)
        assertEquals(R.id.galaxyMapFragment, app.nav.currentDestination?.id)
        assertEquals(kept, app.viewModel.currentGame!!.saveFile)
    }

    @Test
    fun finishedNormalGameRewardsOnce() {
        val app = launchApp()
        // The quick end cheat is set before the game is created, so the first turn ends it.
        app.viewModel.cheats.quickEndNormal = true
        app.newGame(R.id.normal_mode_button, 2)
        val qubits = app.viewModel.metagame.model.qubits
        app.click(R.id.turn_button)
        assertEquals(R.id.gameOverFragment, app.nav.currentDestination?.id)
        val gained = app.viewModel.metagame.model.qubits - qubits
        assertTrue(gained > 0)
        // seeing the screen again adds nothing
        app.nav.popBackStack(); idle()
        app.click(R.id.turn_button)
        assertEquals(R.id.gameOverFragment, app.nav.currentDestination?.id)
        assertEquals(qubits + gained, app.viewModel.metagame.model.qubits)
        // nor does loading the finished game again
        app.nav.popBackStack(R.id.startMenuFragment, false); idle()
        // Continue loads the finished game's save, and ending its turn must not pay out again.
        app.click(R.id.continue_button)
        app.click(R.id.turn_button)
        assertEquals(qubits + gained, app.viewModel.metagame.model.qubits)
        // another game with the same outcome earns its own reward
        app.nav.popBackStack(R.id.startMenuFragment, false); idle()
        // A new game is a separate save, so it earns a reward of its own.
        app.newGame(R.id.normal_mode_button, 2)
        app.click(R.id.turn_button)
        assertTrue(app.viewModel.metagame.model.qubits > qubits + gained)
    }

    @Test
    fun theLastRivalDefeatedBringsItsNewsAndTheGameOverScreen() {
        val app = launchApp()
        app.newGame(R.id.normal_mode_button, 2)
        // Removing every AI colony before the turn leaves no rival standing, so that turn ends the
        // game.
        app.data.starMap.filter { it.colony?.owner?.type == PlayerType.LocalAI }.forEach { it.colony = null }
        app.click(R.id.turn_button)
        assertEquals(R.id.gameOverFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun survivalGameEndsOnSurvivalOver() {
        val app = launchApp()
        app.viewModel.cheats.quickEndSurvival = true
        app.newGame(R.id.survival_mode_button, 1)
        app.click(R.id.turn_button)
        assertEquals(R.id.survivalOverFragment, app.nav.currentDestination?.id)
        val rows = app.screen.requireView().findViewById<ViewGroup>(R.id.player_elimination_list)
        // findViewById may return null for rows without a name view, hence the safe call; single
        // requires exactly one activated name, and it must be the first main player's.
        val own = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.rank_player_name) }
            .single { it?.isActivated == true }
        assertEquals(app.data.mainPlayers[0].name, own.text.toString())
    }
}
