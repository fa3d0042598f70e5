/*
 * Drives the empire screens of a running game through real clicks: research, contacts, diplomacy,
 * own empire, news and the qubit bonus shop. Each test first reaches the galaxy map through
 * startGame. It then moves between screens with the click helper, which looks up views in the
 * fragment shown as activity.screen and runs the main looper afterwards, so navigation has settled
 * before the next assert. Assertions read the model behind the screen (the current player, the
 * game data or the metagame controller) and compare it with what the views show.
 */
package com.dravotix.ancientstar1

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.metaprogression.NormalReward
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.game.MetagameView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmpireScreensTest {
    /** Start menu -> new game -> mode picker -> new game screen -> start: the galaxy map. */
    private fun startGame(mode: Int = R.id.normal_mode_button, setup: (MainActivity) -> Unit = {}): MainActivity {
        val activity = launchApp()
        // The setup hook runs before the new game button is pressed, so any cheat it sets is
        // already in place when the game is created.
        setup(activity)
        activity.findViewById<Button>(R.id.new_game_button).performClick(); idle()
        // The mode picker is a dialog fragment found by tag in the fragment manager that holds the
        // current screen; if the dialog is missing, the cast fails.
        val picker = activity.screen.parentFragmentManager.findFragmentByTag("game_mode_picker") as DialogFragment
        picker.requireView().findViewById<Button>(mode).performClick(); idle()
        activity.findViewById<Button>(R.id.startGameButton).performClick(); idle()
        assertEquals(R.id.galaxyMapFragment, activity.nav.currentDestination?.id)
        return activity
    }

    /**
     * Looks up [id] only inside the view of the current screen, so a view that belongs to a dialog
     * or another screen is not found and performClick then fails on null.
     */
    private fun MainActivity.click(id: Int) { screen.requireView().findViewById<View>(id).performClick(); idle() }
    private fun MainActivity.text(id: Int) = screen.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Throws when no game is running or no current player is set, since both lookups are forced
     * non-null.
     */
    private val MainActivity.player get() = viewModel.currentGame!!.currentPlayer.value!!

    @Test
    fun choosingATechFieldChangesTheTargetAndItsEta() {
        val activity = startGame()
        activity.click(R.id.turn_button) // a turn of research goes into the first field
        activity.click(R.id.research_button)
        assertEquals(R.id.researchFragment, activity.nav.currentDestination?.id)
        // The ETA is kept as text before switching; the test only requires that it changes, not
        // that it takes a particular value.
        val before = activity.text(R.id.research_eta)
        activity.click(R.id.selectPhysicsTech)
        assertEquals(Technology.Physics, activity.player.player.selectedTech)
        assertNotEquals(before, activity.text(R.id.research_eta))
    }

    /** Rows of the contacts table, the header left out. */
    private fun MainActivity.contactRows(): List<View> =
        screen.requireView().findViewById<ViewGroup>(R.id.contacts_list).let { list -> (1 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun contactsOpenDiplomacyWherePeaceIsProposed() {
        val activity = startGame { it.viewModel.cheats.seeAllStart = true }
        activity.click(R.id.turn_button) // the next turn meets everyone in sight
        // first() throws if the turn met nobody, so the test needs at least one contact after the
        // first turn.
        val contact = activity.player.contacts.first()
        activity.click(R.id.diplomacy_button)
        val rows = activity.contactRows()
        val names = rows.map { it.findViewById<TextView>(R.id.contact_name).text.toString() }
        assertTrue(contact.name in names)
        // Rows and names are in the same order, so the row is picked by the name's position in the
        // list.
        rows[names.indexOf(contact.name)].performClick(); idle()
        assertEquals(R.id.diplomacyFragment, activity.nav.currentDestination?.id)
        // Each relation button changes what the player proposes to this contact; pressing war and
        // then peace checks that a later choice replaces the earlier one.
        activity.click(R.id.relation_war)
        assertEquals(RelationType.War, activity.player.proposedRelationsWith(contact))
        activity.click(R.id.relation_peace)
        assertEquals(RelationType.Peace, activity.player.proposedRelationsWith(contact))
    }

    @Test
    fun ownEmpireScreenShowsShipCounts() {
        val activity = startGame()
        activity.click(R.id.diplomacy_button)
        val self = activity.player.self.name
        // The own empire is listed in the contacts table under the player's own name, and opening
        // that row leads to the self-info screen rather than diplomacy.
        activity.contactRows().first { it.findViewById<TextView>(R.id.contact_name).text == self }.performClick(); idle()
        assertEquals(R.id.selfInfoFragment, activity.nav.currentDestination?.id)
        val ships = activity.screen.requireView().findViewById<ViewGroup>(R.id.own_ship_list)
        val shown = (0 until ships.childCount).map { ships.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.ship_count_name).text.toString() to it.findViewById<TextView>(R.id.ship_count_count).text.toString()
        }
        // The expected total adds the count of every ship entry over all own fleets, while the
        // shown total parses each row's count text, so a count that is not a number would throw.
        val own = activity.player.fleets().filter { it.isOwn }.flatMap { it.ships.values }.sumOf { it.count }
        assertTrue(shown.isNotEmpty())
        assertEquals(own, shown.sumOf { it.second.toInt() })
    }

    @Test
    fun globalNewsShowsItsText() {
        val activity = startGame()
        // Setting the threshold to 0 before the turn is what lets that turn end on the news
        // screen, as the next assert expects.
        activity.viewModel.currentGame!!.controller.data.globalNews.expansionThreshold = 0
        activity.click(R.id.turn_button)
        assertEquals(R.id.newsFragment, activity.nav.currentDestination?.id)
        val colonies = activity.viewModel.currentGame!!.controller.data.globalNews.colonyCount()
        // The expected text is built from the same string resource, with the colony count read
        // after the turn.
        assertEquals(activity.getString(R.string.expansion_news_text, colonies), activity.text(R.id.news_text))
    }

    @Test
    fun boughtQubitBonusLowersQubitsAndIsKept() {
        val activity = startGame(R.id.survival_mode_button)
        val metagame = activity.viewModel.metagame
        // The reward goes through applyNonGameReward, so unspent qubits rise before the bonus
        // screen is opened.
        metagame.controller.applyNonGameReward(NormalReward(0, 2))
        activity.click(R.id.qbonuses_button)
        assertEquals(R.id.qubitBonusesFragment, activity.nav.currentDestination?.id)
        val before = metagame.controller.qubitsUnspent
        // The second format argument is the total, 10, which stays fixed while the unspent qubits
        // fall.
        assertEquals(activity.getString(R.string.available_qubits, before, 10), activity.text(R.id.available_qubits))
        val list = activity.screen.requireView().findViewById<RecyclerView>(R.id.bonus_list)
        // The rows are created by measuring and laying out the list by hand; without this step
        // getChildAt(0) has no row to return.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The first row is the industry bonus, as the level check after loading shows, and its
        // first level costs 5 qubits.
        list.getChildAt(0).findViewById<Button>(R.id.add_bonus_button).performClick(); idle()
        assertEquals(before - 5, metagame.controller.qubitsUnspent)
        assertEquals(activity.getString(R.string.available_qubits, before - 5, 10), activity.text(R.id.available_qubits))
        // Saving and then building a fresh MetagameView reads the stored state back, and a new
        // controller over the loaded model must report the same unspent qubits as the live one.
        metagame.save()
        val loaded = MetagameView(activity).model
        assertEquals(1, loaded.bonusLevels[MetaBonusType.IndustryBonus])
        assertEquals(before - 5, MetaGameController(loaded).qubitsUnspent)
    }

    @Test
    fun bonusLevelsCostMoreEachLevelAndClearingRefunds() {
        val activity = startGame(R.id.survival_mode_button)
        val controller = activity.viewModel.metagame.controller
        controller.applyNonGameReward(NormalReward(0, 2)) // 10 qubits
        activity.click(R.id.qbonuses_button)
        val list = activity.screen.requireView().findViewById<RecyclerView>(R.id.bonus_list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The same row and button are reused for every click, and the checks read the controller
        // directly.
        val row = list.getChildAt(0)
        val add = row.findViewById<Button>(R.id.add_bonus_button)
        add.performClick() // level 1 costs 5
        // After level 1 is bought, the button shows the cost of the next level.
        assertEquals("6", add.text.toString())
        add.performClick() // level 2 would cost 6 of the 5 left: refused
        assertEquals(1, controller.metagame.bonusLevels[MetaBonusType.IndustryBonus])
        assertEquals(5, controller.qubitsUnspent)
        // Clearing drops the level to 0 and returns the 5 qubits, so the label shows 10 of 10
        // again.
        row.findViewById<View>(R.id.clear_bonus_button).performClick()
        assertEquals(0, controller.metagame.bonusLevels[MetaBonusType.IndustryBonus])
        assertEquals(activity.getString(R.string.available_qubits, 10, 10), activity.text(R.id.available_qubits))
    }

    @Test
    fun unmetPlayersAreNamelessAndStayClosed() {
        val activity = startGame()
        activity.click(R.id.diplomacy_button)
        // Players not met yet are listed under a placeholder name instead of their own.
        val unmet = activity.contactRows().filter {
            it.findViewById<TextView>(R.id.contact_name).text == activity.getString(R.string.uncontacted_name)
        }
        assertTrue(unmet.isNotEmpty())
        // Clicking such a row keeps the contacts screen in place instead of opening diplomacy.
        unmet.first().performClick(); idle()
        assertEquals(R.id.contactsFragment, activity.nav.currentDestination?.id)
    }
}
