/*
 * Shows a diplomacy screen about the contact stored in the activity-scoped view model. It lists
 * what the current player knows about that contact, including score (in normal mode only),
 * population, starships, wars and alliances. Three radio buttons let the player propose war, peace
 * or alliance. onViewCreated first confirms that a game is running and leaves the screen if not.
 * After that it force-unwraps the current game, current player and contact, so all three must be
 * set before this screen is opened. Each radio label depends on the current relation, and each
 * click sends a proposal straight to the player.
 */
package com.dravotix.ancientstar1

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.game.RunningGame
import com.dravotix.ancientstar1.utils.colorOf
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.utils.resourceOf
import com.dravotix.ancientstar1.utils.toString

class AudienceFragment : Fragment(R.layout.fragment_audience) {
    /**
     * The view model is scoped to the activity, so the game and contact chosen on an earlier
     * screen are visible here.
     */
    private val rootView by activityViewModels<AppViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_audience, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The early return matters: without it the `!!` reads below would run against a missing
        // game and throw.
        if (!rootView.ensureGameRunning()) {
            findNavController().popBackStack()
            return
        }

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = rootView.contact!!.name
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        val game: RunningGame = rootView.currentGame!!
        val player = game.currentPlayer.value!!
        val contact = rootView.contact!!
        // Every figure shown below is read from this intelligence object rather than from the
        // contact itself.
        val intelligence = player.intelligenceAbout(contact)

        val mode = player.mode
        val score = view.findViewById<TextView>(R.id.audience_others_score)
        // Only the normal mode controller has a score to show. In any other mode the line is set
        // to GONE, so it takes up no space.
        if (mode is NormalModeController) {
            score.text =
                getString(R.string.audience_others_score, toString(0, mode.score(contact)))
        } else {
            score.visibility = View.GONE
        }

        val population = view.findViewById<TextView>(R.id.audience_others_population)
        population.text = getString(
            R.string.audience_others_population,
            toString(0, intelligence.population)
        )

        val military = view.findViewById<TextView>(R.id.audience_others_military)
        military.text = getString(
            R.string.audience_others_military,
            intelligence.starships.toString()
        )

        val wars = view.findViewById<ViewGroup>(R.id.audience_others_wars)
        // An empty wars list hides both the header and its container, so no empty section is
        // shown.
        if (intelligence.wars.any()) {
            // fillContainer inflates one item_player_name row per entry and binds its color swatch
            // and name in this lambda.
            wars.fillContainer(R.layout.item_player_name, intelligence.wars, { item, v ->
                val playerColor: ImageView = v.findViewById(R.id.player_color)
                playerColor.setImageDrawable(
                    ColorDrawable(
                        item.player.color.colorOf(
                            requireContext()
                        )
                    )
                )
                val playerName: TextView = v.findViewById(R.id.player_name)
                playerName.text = item.name
            }, false)
        } else {
            val warsHeader = view.findViewById<View>(R.id.audience_others_wars_header)
            warsHeader.visibility = View.GONE
            wars.visibility = View.GONE
        }

        val alliances = view.findViewById<ViewGroup>(R.id.audience_others_alliances)
        // This mirrors the wars section: an empty alliance list hides both the header and its
        // container.
        if (intelligence.alliances.any()) {
            alliances.fillContainer(R.layout.item_player_name, intelligence.alliances, { item, v ->
                val playerColor: ImageView = v.findViewById(R.id.player_color)
                playerColor.setImageDrawable(
                    ColorDrawable(
                        item.player.color.colorOf(
                            requireContext()
                        )
                    )
                )
                val playerName: TextView = v.findViewById(R.id.player_name)
                playerName.text = item.name
            }, false)
        } else {
            val alliancesHeader = view.findViewById<View>(R.id.audience_others_alliances_header)
            alliancesHeader.visibility = View.GONE
            alliances.visibility = View.GONE
        }

        // Three different relation queries are used on this screen. The effective relation picks
        // the radio labels, the offered relation fills the header, and the proposed relation picks
        // which button starts checked.
        val relations = player.effectiveRelationsWith(contact)
        val offeredStatus = view.findViewById<TextView>(R.id.audience_relations_offered)
        offeredStatus.text = getString(
            R.string.audience_relations_offered_header,
            getString(player.offeredRelationsFrom(contact).resourceOf())
        )

        val warRadio = view.findViewById<RadioButton>(R.id.relation_war)
        warRadio.text = getString(
            when (relations) {
                RelationType.War -> R.string.relation_war
                else -> R.string.relation_to_war
            }
        ).htmlToSpannable()
        // A click sends the proposal at once, with no confirmation step.
        warRadio.setOnClickListener {
            player.propose(contact, RelationType.War)
        }

        val peaceRadio = view.findViewById<RadioButton>(R.id.relation_peace)
        peaceRadio.text = getString(
            when (relations) {
                RelationType.Peace -> R.string.relation_peace
                RelationType.War -> R.string.relation_war_to_peace
                RelationType.Alliance -> R.string.relation_alliance_to_peace
            }
        ).htmlToSpannable()
        peaceRadio.setOnClickListener {
            player.propose(contact, RelationType.Peace)
        }

        val allianceRadio = view.findViewById<RadioButton>(R.id.relation_alliance)
        allianceRadio.text = getString(
            when (relations) {
                RelationType.Alliance -> R.string.relation_alliance
                else -> R.string.relation_to_alliance
            }
        ).htmlToSpannable()
        allianceRadio.setOnClickListener {
            player.propose(contact, RelationType.Alliance)
        }

        // This runs after the listeners are attached, but setting isChecked does not fire an
        // OnClickListener. Restoring the selection therefore sends no new proposal.
        when (player.proposedRelationsWith(contact)) {
            RelationType.War -> warRadio.isChecked = true
            RelationType.Peace -> peaceRadio.isChecked = true
            RelationType.Alliance -> allianceRadio.isChecked = true
        }
    }
}
