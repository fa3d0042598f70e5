/*
 * Shows a titled text dialog. Both strings come from resource ids in the arguments, and the body
 * is formatted and rendered as HTML.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.R

class GeneralDescription : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_general_description, container, false)

        val arguments = requireArguments()
        // If TITLE or SUBJECT is missing, getInt yields 0 and getString throws.
        view.findViewById<TextView>(R.id.description_title).text = getString(arguments.getInt("TITLE"))
        // ARGS is required and throws when absent. Its strings are spread as format arguments into
        // SUBJECT before the HTML is parsed.
        view.findViewById<TextView>(R.id.description_text).text = (
            getString(arguments.getInt("SUBJECT"),
                *arguments.getStringArray("ARGS")!!)).htmlToSpannable()

        return view
    }

}
