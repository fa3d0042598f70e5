/*
 * Shows a static about screen. The toolbar's back arrow pops the navigation back stack, and four
 * link text views are set up so that tapping a link embedded in their text opens it.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

class AboutFragment : Fragment(R.layout.fragment_about) {
    /**
     * The layout is inflated here even though the constructor also names it. `also` wires up the
     * new views and still returns the inflated view to the fragment manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_about, container, false).also {
        val toolbar: Toolbar = it.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        val wikiLink: TextView = it.findViewById(R.id.wiki_link)
        // Without LinkMovementMethod, links in the text would still be drawn but would not respond
        // to taps. The same setup is repeated for each of the four link views.
        wikiLink.movementMethod = LinkMovementMethod.getInstance()
        val issuesLink: TextView = it.findViewById(R.id.issues_link)
        issuesLink.movementMethod = LinkMovementMethod.getInstance()
        val discordLink: TextView = it.findViewById(R.id.discord_link)
        discordLink.movementMethod = LinkMovementMethod.getInstance()
        val forumLink: TextView = it.findViewById(R.id.forum_link)
        forumLink.movementMethod = LinkMovementMethod.getInstance()
    }
}
