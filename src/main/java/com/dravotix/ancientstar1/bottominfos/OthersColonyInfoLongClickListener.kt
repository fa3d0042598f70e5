/*
 * Opens the help dialog for whichever field or checkbox of OthersColonyInfo was long-pressed,
 * picking it by the numeric code given at construction.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View

import androidx.core.os.bundleOf

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.dialogs.GeneralDescription

class OthersColonyInfoLongClickListener(
    private val info: OthersColonyInfo,
    private val which: Int,
): View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        // Codes 0, 5 and 6 open the troops, population and factories texts. Codes 1 or 2 open
        // rally, 3 or 4 avoid, and 7 or 8 bombard, and any other value, including 9, opens invade.
        when (which) {
            0 -> {
                GeneralDescription().apply {
                    arguments = bundleOf(
                        "TITLE" to R.string.troops_description_title,
                        "SUBJECT" to R.string.troops_description_text,
                        "ARGS" to arrayOf<String>(),
                    )

                    // Shown on the info sheet's fragment manager under a tag named after the
                    // topic.
                    show(info.fragmentManager, "troops_description")
                }
            }
            1, 2 -> info.setRallyDescription()
            3, 4 -> info.setAvoidDescription()
            5 -> {
                GeneralDescription().apply {
                    arguments = bundleOf(
                        "TITLE" to R.string.population_description_title,
                        "SUBJECT" to R.string.population_description_text,
                        "ARGS" to arrayOf<String>(),
                    )

                    show(info.fragmentManager, "population_description")
                }
            }
            6 -> {
                GeneralDescription().apply {
                    arguments = bundleOf(
                        "TITLE" to R.string.factories_description_title,
                        "SUBJECT" to R.string.factories_description_text,
                        "ARGS" to arrayOf<String>(),
                    )

                    show(info.fragmentManager, "factories_description")
                }
            }
            7, 8 -> info.bombardDescription()
            else -> info.invadeDescription()
        }

        // Returning true consumes the long press, so the view does not also run its normal click,
        // which would toggle the checkboxes.
        return true
    }
}
