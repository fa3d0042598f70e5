/*
 * Checks that games and the metagame survive a save and a load. startGameFromMenu starts a game
 * the way a person does. fingerprint turns a GameData into text, so a running game and the same
 * game read back from its file compare in one assert. The tests cover whole saves, an edited older
 * save, a hand-built old object graph passed straight to ViewSaveUpgrader, a corrupt file and the
 * metagame store.
 */
package com.dravotix.ancientstar1

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.metaprogression.NormalReward
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward
import com.dravotix.ancientstar1.game.MetagameView
import com.dravotix.ancientstar1.game.ViewSaveUpgrader
import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts a game as a person does: new game, a mode, then (not for the tutorial) the new game screen's start. */
internal fun startGameFromMenu(modeButton: Int, players: Int = 3, shape: Int = 0, size: Int = 0, start: Boolean = true): MainActivity {
    val activity = launchApp()
    activity.findViewById<View>(R.id.new_game_button).performClick(); idle()
    val picker = activity.navHost.childFragmentManager.findFragmentByTag("game_mode_picker") as DialogFragment
    picker.requireView().findViewById<View>(modeButton).performClick(); idle()
    // With start false, the activity is returned on whatever screen the picker led to, and the map
    // assert is skipped.
    if (!start) return activity
    if (modeButton != R.id.tutorial_button) {
        val screen = activity.screen as NewGameFragment
        // The choices are set on the fragment's fields directly rather than through its widgets;
        // the name is filled because an empty name is refused.
        screen.selectedPlayers = players
        screen.selectedMapShape = shape
        screen.selectedMapSize = size
        screen.nameInput.setText("Tester")
        screen.requireView().findViewById<View>(R.id.startGameButton).performClick(); idle()
    }
    assertEquals(R.id.galaxyMapFragment, activity.nav.currentDestination?.id)
    return activity
}

internal val MainActivity.game: GameData get() = viewModel.currentGame!!.controller.data

/** What a save must keep, written out as text so two games compare in one assert. */
internal fun fingerprint(d: GameData): String = buildString {
    // Relations are printed as sorted name pairs, so map iteration order cannot change the text.
    appendLine("turn ${d.turn} mode ${d.mode.javaClass.simpleName} relations ${d.relations.map { "${it.key.first.name}-${it.key.second.name}=${it.value}" }.sorted()}")
    (d.mode as? TutorialMode)?.let { appendLine("step ${it.step.javaClass.simpleName} ${it.homeworlds.map { s -> s.position }}") }
    (d.mode as? SurvivalMode)?.let { appendLine("survival ${it.modeTurn} ${it.hoardPlayed} ${it.coloniesLost}") }
    // News items are compared by count only.
    with(d.globalNews) { appendLine("news $nextReportTurn $ancientStarColonized $ancientGuardians $expansionThreshold ${lastAlivePlayers.map { it.name }.sorted()} ${news().toList().size}") }
    // Stars are printed in star map order, so a load must keep that order; espionage is compared
    // by size only.
    for (s in d.starMap) {
        append("star ${s.position} ${s.prefix} ${s.constellation} ${s.size} ${s.type} ${s.trait} ${s.espionage.size}")
        s.colony?.run { append(" colony ${owner.name} $population $factories $stockpile $troops $buildFocus $developFocus ${queue.map { "${it.type}x${it.amount}" }}") }
        appendLine()
    }
    // Fleets are printed one line each and then sorted, so fleet order may differ between the
    // running and the loaded game, while each ship map is sorted by key.
    d.fleets.map { "fleet ${it.owner.name} ${it.position} ${it.atStar?.position} ${it.finalDestination?.position} ${it.ships.toSortedMap()}" }.sorted().forEach { appendLine(it) }
    // Techs are sorted by key and contacts by name; inventions, scouted stars and the three event
    // lists are compared by size only, so their contents are not checked.
    for (p in d.getAllPlayers()) appendLine("player ${p.name} ${p.type} ${p.color} ${p.money} ${p.lastAliveTurn} ${p.selectedTech} " +
            "${p.techs.entries.sortedBy { it.key }.map { "${it.value.level}/${it.value.points}" }} ${p.inventions.size} ${p.contacts.map { it.name }.sorted()} " +
            "${p.scoutedStars.size} ${p.mapEvents.size} ${p.diplomacyEvents.size} ${p.researchEvents.size} ${p.aiData.difficulty}")
}

@RunWith(RobolectricTestRunner::class)
class SaveLoadTest {

    @Test
    fun runningGamesOfEveryModeLoadBackTheSame() {
        // Each mode launches its own activity, and the tutorial skips the new game screen inside
        // startGameFromMenu.
        for (mode in listOf(R.id.normal_mode_button, R.id.survival_mode_button, R.id.tutorial_button)) {
            val activity = startGameFromMenu(mode)
            activity.viewModel.endTurn(); idle()          // a turn played: AI moves, news, events
            // The autosave after the turn is what the load reads back, so the file holds the same
            // state as the running game.
            activity.viewModel.autosave()
            val running = activity.viewModel.currentGame!!
            val loaded = activity.viewModel.saves.loadGame(running.saveFile)!!
            assertEquals(fingerprint(running.controller.data), fingerprint(loaded))
        }
    }

    @Test
    fun oldSaveIsUpgradedOnLoad() {
        val activity = startGameFromMenu(R.id.normal_mode_button)
        val saves = activity.viewModel.saves
        val file = activity.viewModel.currentGame!!.saveFile
        // A save of version 111: stamped so, with the fleet fields that version still had (colony.fleet, player.fleets)
        val arr = JSONArray(saves.context.getFileStreamPath(file).readText())
        arr.put(0, 111)
        for (i in 2 until arr.length()) {
            val anchor = arr.getJSONObject(i)
            val ref = anchor.getString("ref")
            val data = anchor.getJSONArray("data")
            // matches needs the whole name to fit, so Colony3 is changed while a name that merely
            // contains Colony is not; each colony gets a fleet entry that refers to its own name.
            if (ref.matches(Regex("Colony\\d+"))) data.put("fleet").put(org.json.JSONObject().put("ref", ref))
            if (ref.matches(Regex("Player\\d+"))) data.put("fleets").put(JSONArray().put("list"))
        }
        saves.context.getFileStreamPath("old_save.dat").writeText(arr.toString())
        // The edited file must load into the same fingerprint as the running game, so the added
        // fields must leave no trace in the loaded data.
        assertEquals(fingerprint(activity.game), fingerprint(saves.loadGame("old_save.dat")!!))
    }

    @Test
    fun version14SaveKeepsEveryCombatEventAndMovesAiFleetsToTheBots() {
        val player = ReferencePointer("Player0")
        // Objects are given by pointer name with their data maps, and references between them are
        // ReferencePointer values; both fleets point to Player0 through @handle.
        val objects = mapOf(
            "GameData0" to mapOf("day" to 3),
            "Star0" to mapOf("x" to 0.0),
            "Player0" to mapOf("scoutedStars" to mapOf("Star0" to true), "spaceCombatEvents" to listOf(ReferencePointer("Event0"), ReferencePointer("Event1")),
                "shipDesigns" to listOf<Any>(), "reviveAll" to true, "diplomacyEvents" to listOf(mapOf("opinions" to "kind")),
                "atWarWith" to listOf<Any>(), "fleets" to listOf(ReferencePointer("Fleet0"), ReferencePointer("Fleet1"))),
            "Fleet0" to mapOf("name" to "Magellan Fleet", "@handle" to player, "starLocation" to ReferencePointer("Star0")),
            "Fleet1" to mapOf("name" to "Red Fleet", "@handle" to player, "starLocation" to ReferencePointer("Star0")),
        )
        // The upgrader gets these anchors stamped 14, and its result is turned back into a
        // name-to-data map for the asserts.
        val upgraded = ViewSaveUpgrader(objects.map { (name, value) -> ReferenceAnchor(value, ReferencePointer(name)) }, 14, 0)
            .upgrade().associate { it.pointer.name to it.value as Map<*, *> }
        // The two combat events given as a list must come out as a map with two entries, and the
        // fleets' handles must be rewritten to combineFleets and bots.
        assertEquals(2, (upgraded["Player0"]!!["spaceCombatEvents"] as Map<*, *>).size)
        assertEquals("combineFleets", upgraded["Fleet0"]!!["@handle"])
        assertEquals("bots", upgraded["Fleet1"]!!["@handle"])
    }

    @Test
    fun corruptSaveLoadsAsNullAndTheListShowsSaveError() {
        // The first launch only supplies a context for writing a cut-off JSON array under the
        // first save name, so the second launch starts with that file present.
        launchApp().viewModel.saves.context.getFileStreamPath("savegame0.dat").writeText("[118, [\"map\", \"turn\"")
        val activity = launchApp()
        assertNull(activity.viewModel.saves.loadGame("savegame0.dat"))
        activity.findViewById<View>(R.id.continue_button).performClick(); idle()
        // This text search walks every TextView, whether it is visible or not.
        assertTrue(activity.getString(R.string.save_error) in texts(activity.window.decorView))
    }

    @Test
    fun metagameLoadsBackWithQubitsBonusesRewardsAndUnlocks() {
        val activity = launchApp()
        val view = activity.viewModel.metagame
        // Rewards of both kinds, plus a bonus level set straight on the model, give the store
        // content other than its defaults to carry through the round trip.
        view.controller.applyGameReward(NormalReward(0, 4))
        view.controller.applyNonGameReward(SurvivalReward(12))
        view.model.bonusLevels[MetaBonusType.IndustryBonus] = 2
        view.save()

        // A new MetagameView built on the same context reads the stored metagame.
        val loaded = MetagameView(activity.viewModel.saves.context).model
        assertTrue(view.model.qubits > 0)
        assertEquals(view.model.qubits, loaded.qubits)
        // Reward sources are compared as sorted lines of class name, value and amount, so their
        // order does not matter.
        assertEquals(view.model.qubitSources.map { (k, v) -> "${k.javaClass.simpleName} ${k.value} $v" }.sorted(),
            loaded.qubitSources.map { (k, v) -> "${k.javaClass.simpleName} ${k.value} $v" }.sorted())
        assertEquals(view.model.bonusLevels, loaded.bonusLevels)
        // Unlocks are compared as lists, so their order must survive too; the size check keeps
        // this from passing on a near-empty set.
        assertEquals(view.model.unlocked.toList(), loaded.unlocked.toList())
        assertTrue(view.model.unlocked.size > 1)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
