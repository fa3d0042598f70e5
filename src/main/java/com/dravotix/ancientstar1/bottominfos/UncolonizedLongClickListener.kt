/*
 * Opens help for a long-clicked element of the uncolonized star sheet. Kinds 0, 2 and 3 show a
 * GeneralDescription dialog built from a title and a text string id, each shown through the
 * sheet's fragment manager under its own tag. Kind 1 and any unknown kind open the avoid
 * description, and kinds 4 and 5 open the rally description. UncolonizedInfo uses 0 for colonize,
 * 1 for avoid, 4 for rally, and 2 or 3 for the star name.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View

import androidx.core.os.bundleOf

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.dialogs.GeneralDescription

// kind selects which description a long click opens
class UncolonizedLongClickListener(private val info: UncolonizedInfo, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        when (kind) {
            0 -> GeneralDescription().apply {
                arguments = bundleOf(
                        "TITLE" to R.string.colonize_description_title,
                        "SUBJECT" to R.string.colonize_description_text).apply {
                    // ARGS is set to an empty string array rather than left out of the bundle.
                    putStringArray("ARGS", arrayOf<String>())
                }
            }.show(info.fragmentManager, "colonize_description")
            1 -> info.setAvoidDescription()
            2 -> GeneralDescription().apply {
                arguments = bundleOf(
                        "TITLE" to R.string.uncolonized_description_title,
                        "SUBJECT" to R.string.uncolonized_description_text).apply {
                    putStringArray("ARGS", arrayOf<String>())
                }
            }.show(info.fragmentManager, "uncolonized_description")
            3 -> GeneralDescription().apply {
                arguments = bundleOf(
                        "TITLE" to R.string.unscouted_description_title,
                        "SUBJECT" to R.string.unscouted_description_text).apply {
                    putStringArray("ARGS", arrayOf<String>())
                }
            }.show(info.fragmentManager, "unscouted_description")
            4 -> info.setRallyDescription()
            5 -> info.setRallyDescription()
            else -> info.setAvoidDescription()
        }
        // Returning true marks the long click as consumed, so no normal click follows it.
        return true
    }
}
