/*
 * Shows a mission prompt whose title and text come from a pair of string arrays chosen by prompt
 * name and index in the arguments. Cancelling the dialog also notifies the view model that the
 * prompt was dismissed.
 */
package com.dravotix.ancientstar1.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R

/**
 * A dialog which shows a mission prompt to the player.
 *
 * Cancelling the dialog marks the current player's prompts as read.
 */
class MissionPrompt : DialogFragment() {

    private val rootView by activityViewModels<AppViewModel>()
    /**
     * Set in onCreateView from the arguments; dereference must not run before that.
     */
    lateinit var message: Pair<String, Int>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_general_description, container, false)

        val arguments = requireArguments()

        val id = arguments.getString("PROMPT_ARRAY")!!
        val index = arguments.getInt("PROMPT_INDEX")
        message = id to index

        view.findViewById<TextView>(R.id.description_title).text = dereference("_title")
        view.findViewById<TextView>(R.id.description_text).text = dereference("_text").htmlToSpannable()

        return view
    }

    /**
     * Only a cancel (such as back or an outside tap) reaches here, not a call to dismiss(). If
     * there is no current game or player, the safe calls skip marking, but onPromptDismiss still
     * runs.
     */
    override fun onCancel(dialog: DialogInterface) {
        rootView.currentGame?.currentPlayer?.value?.player?.customData?.markRead()
        rootView.onPromptDismiss()
    }

    /**
     * Worked example: with PROMPT_ARRAY "intro" and suffix "_title", this reads the array
     * "intro_title" at PROMPT_INDEX.
     */
    fun dereference(suffix: String): String {
        val id = "${message.first}$suffix"

        // Looks up the string array "<prompt><suffix>" and picks the prompt's entry.
        val arrayId = resources.getIdentifier(id, "array", requireContext().packageName)
        // If no such array exists, getIdentifier returns 0 and getStringArray throws.
        val array = resources.getStringArray(arrayId)
        // An index past the array's end throws.
        return array[message.second]
    }

}
