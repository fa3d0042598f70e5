/*
 * Checks the first screen after launch: the start menu with its buttons, with no continue or
 * cheats button shown.
 */
package com.dravotix.ancientstar1

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** The texts a person sees, in screen order: the README's start command prints them. */
    private fun visibleTexts(view: View): List<String> = when {
        // A view that is not visible hides its whole subtree. Blank texts are dropped, and buttons
        // are TextViews, so their labels are included.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startsOnTheStartMenu() {
        val activity = launchApp()
        assertEquals(R.id.startMenuFragment, activity.nav.currentDestination?.id)

        val texts = visibleTexts(activity.window.decorView)
        println("Start screen shows: " + texts.joinToString(" | "))
        for (button in listOf(R.string.new_game, R.string.settings, R.string.shop, R.string.about,
                R.string.test_screen, R.string.sign_in, R.string.community))
            assertTrue(activity.getString(button) in texts)
        // no save yet: no continue; the cheats button is hidden by design
        assertTrue(activity.getString(R.string.continue_game) !in texts)
        assertTrue(activity.getString(R.string.cheats) !in texts)
    }
}
