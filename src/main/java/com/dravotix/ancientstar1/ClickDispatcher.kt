/*
 * Routes toolbar back clicks from several fragments through one View.OnClickListener. onClick
 * casts the stored target according to classId and calls that type's private click extension.
 * Every extension shown pops the navigation back stack of its own fragment, so each supported
 * screen gets the same back navigation.
 */
package com.dravotix.ancientstar1

import android.view.View

import androidx.navigation.fragment.findNavController

// Shared click listener; classId selects which kind of target it acts on.
class ClickDispatcher(
    private val classId: Int,
    private val target: Any,
) : View.OnClickListener {


    /**
     * classId must match the runtime type of target, or the cast throws ClassCastException. Ids
     * other than 0 and 5..10 are all treated as SurvivalOverFragment.
     */
    override fun onClick(view: View) {
        // Each cast is checked at runtime. The click overload that runs is chosen by the static
        // type after the cast, so the id and the cast must agree.
        when (classId) {
            0 -> {
                (target as NewsFragment).click(view)
            }
            5 -> {
                (target as AboutFragment).click(view)
            }
            6 -> {
                (target as AudienceFragment).click(view)
            }
            7 -> {
                (target as ContactsFragment).click(view)
            }
            8 -> {
                (target as QubitBonusesFragment).click(view)
            }
            9 -> {
                (target as SelfInfoFragment).click(view)
            }
            10 -> {
                (target as ShopFragment).click(view)
            }
            else -> {
                (target as SurvivalOverFragment).click(view)
            }
        }
    }

    /**
     * The extensions are private members, so they resolve only inside this dispatcher. Each one
     * calls findNavController on its fragment receiver, which pops the back stack of the
     * NavController that hosts that fragment.
     */
    private fun NewsFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun AboutFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun AudienceFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun ContactsFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun QubitBonusesFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun SelfInfoFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun ShopFragment.click(view: View) {
        findNavController().popBackStack()
    }

    private fun SurvivalOverFragment.click(view: View) {
        findNavController().popBackStack()
    }
}
