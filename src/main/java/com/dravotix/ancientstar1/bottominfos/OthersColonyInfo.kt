package com.dravotix.ancientstar1.bottominfos

import androidx.core.os.bundleOf

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.dialogs.GeneralDescription

/**
 * Bottom sheet for another player's colony. Its listeners call onDataChange after a rally or avoid
 * setting changes.
 */
class OthersColonyInfo(
    val onHailOwner: () -> Unit,
    val openEspionage: () -> Unit,
    val onDataChange: () -> Unit,
): ABottomInfo(R.layout.bottomsheet_others_colony, null) {
    /**
     * The empty ARGS array means the subject text is shown with no format arguments.
     */
    fun bombardDescription() {
        GeneralDescription().apply {
            arguments = bundleOf(
                "TITLE" to R.string.bomb_colony_description_title,
                "SUBJECT" to R.string.bomb_colony_description_text,
                "ARGS" to arrayOf<String>(),
            )

            show(this@OthersColonyInfo.fragmentManager, "bomb_colony_description")
        }
    }

    /**
     * This works like bombardDescription but uses the invasion texts and its own fragment tag.
     */
    fun invadeDescription() {
        GeneralDescription().apply {
            arguments = bundleOf(
                "TITLE" to R.string.invade_colony_description_title,
                "SUBJECT" to R.string.invade_colony_description_text,
                "ARGS" to arrayOf<String>(),
            )

            show(this@OthersColonyInfo.fragmentManager, "invade_colony_description")
        }
    }
}
