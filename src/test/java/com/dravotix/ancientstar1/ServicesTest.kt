/*
 * Drives the app through its start menu buttons under Robolectric and checks the shop, the games
 * sign-in and leaderboard, the night mode setting, the about links, the test screen and the cheats
 * screen. Each test launches MainActivity with launchApp, clicks, then calls idle so queued
 * main-thread work has run before it asserts. Static state that outlives a test is reset around
 * the test that changes it: PlayGames, and AppCompat's default night mode and its set of activity
 * delegates.
 */
package com.dravotix.ancientstar1

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.google.android.gms.games.PlayGames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    /** Starts the app and clicks a start menu button; returns the activity once the screen shows. */
    private fun open(button: Int): MainActivity = launchApp().also {
        // The first idle lets the activity finish laying out its start menu before the click, and
        // the second lets the navigation the click queued finish, so screen is the new fragment.
        idle()
        it.findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun shopListsBothProductsAndABuyEndsUnpaid() {
        val activity = open(R.id.shop_button)
        assertTrue(activity.screen is ShopFragment)
        val list = activity.findViewById<ViewGroup>(R.id.shop_list)
        // The shop list must show exactly two rows in this order. The first row, named by
        // no_ads_name, is the product the shop keys as "full_version".
        assertEquals(listOf(activity.getString(R.string.no_ads_name), activity.getString(R.string.qubits1_name)),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.product_name).text.toString() })
        val fullVersion = list.getChildAt(0)
        val buy = fullVersion.findViewById<View>(R.id.product_buy)
        assertEquals(View.VISIBLE, buy.visibility)
        buy.performClick()
        idle()
        // the stand-in answers unpaid: nothing unlocked, the product still for sale
        assertEquals(false, activity.viewModel.shop.products["full_version"]!!.bought)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("full_version", false))
        assertEquals(View.VISIBLE, buy.visibility)
        assertEquals(View.GONE, fullVersion.findViewById<View>(R.id.bought_indicator).visibility)
    }

    @Test
    fun signInShowsTheLeaderboardAndSubmitsTheQubits() {
        // PlayGames keeps signedIn and submittedScores statically across tests in one process, so
        // both are cleared before the app starts and before the empty-score check.
        PlayGames.signedIn = false
        PlayGames.submittedScores.clear()
        val activity = launchApp()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.leaderboard).visibility)
        assertTrue(PlayGames.submittedScores.isEmpty())
        activity.findViewById<View>(R.id.sign_in).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.leaderboard).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sign_in).visibility)
        // The leaderboard is keyed by the qubit_leaderboard string, and the submitted value must
        // be the metagame's qubit total as a Long.
        assertEquals(activity.viewModel.metagame.controller.metagame.qubits.toLong(),
            PlayGames.submittedScores[activity.getString(R.string.qubit_leaderboard)])
    }

    /** AppCompat recreates every activity in its static delegate set on a night mode change; Robolectric
     *  never destroys earlier tests' activities, so they are forgotten around the change. */
    private fun forgetOtherActivities() = (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

    @Test
    fun nightModeSettingAppliesAtOnce() {
        // Clearing the delegate set first means that when the night mode changes, only this test's
        // activity is recreated.
        forgetOtherActivities()
        val activity = open(R.id.settings_button)
        val settings = activity.screen as SettingsFragment
        settings.findPreference<ListPreference>("night_mode")!!.performClick()
        idle()
        val dialog = settings.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        // Position 1 with id 1 picks the second entry of the list preference's dialog.
        dialog.listView.performItemClick(null, 1, 1) // "Night"
        idle()
        // The restore runs in finally because the default night mode is static: a failed assertion
        // would otherwise leave night mode on for later tests.
        try {
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // The night mode change recreated this test's activity and added its delegate, so the
            // set is cleared again before resetting to MODE_NIGHT_FOLLOW_SYSTEM, which would
            // otherwise recreate it once more.
            forgetOtherActivities()
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @Test
    fun aboutShowsItsLinks() {
        val activity = open(R.id.about_button)
        assertTrue(activity.screen is AboutFragment)
        for (id in listOf(R.id.wiki_link, R.id.issues_link, R.id.discord_link, R.id.forum_link)) {
            val link = activity.findViewById<TextView>(id)
            // A URLSpan must exist in each link's text, so the text is a Spanned with a real link,
            // not plain words.
            assertTrue((link.text as Spanned).getSpans(0, link.text.length, URLSpan::class.java).isNotEmpty())
            // Without LinkMovementMethod a TextView does not pass taps to its URLSpans, so the
            // links would show but not open.
            assertTrue(link.movementMethod is LinkMovementMethod)
        }
    }

    @Test
    fun testScreenSignsInAndOut() {
        val activity = open(R.id.testButton)
        assertTrue(activity.screen is TestFragment)
        activity.findViewById<View>(R.id.games_sign_in).performClick()
        // Signing in must start an activity for a result, which the shadow records instead of
        // running.
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
        activity.findViewById<View>(R.id.games_sign_out).performClick()
        // The sign-out click and the queued work after it pass as long as nothing throws.
        idle()
    }

    /** The cheats screen has no route: it is put on the activity directly. */
    @Test
    fun cheatsWriteTheViewModelsCheats() {
        val activity = launchApp()
        val cheats = CheatsFragment()
        // commitNow creates the fragment's preferences at once, so findPreference on the next line
        // finds "see_all".
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, cheats).commitNow()
        // One click must leave seeAllStart true, so the switch has to start off and be wired
        // straight to the view model's cheats.
        cheats.findPreference<SwitchPreferenceCompat>("see_all")!!.performClick()
        assertTrue(activity.viewModel.cheats.seeAllStart)
    }
}
