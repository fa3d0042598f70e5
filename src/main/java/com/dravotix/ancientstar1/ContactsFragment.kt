/*
 * Builds the contacts screen for the running game: a table of players with colour, name, score or
 * population and relation text, two bar charts, and the mode's end-condition description. All data
 * comes from the activity-scoped AppViewModel's current game and current player controller. The
 * game mode decides which players are listed and what the score column shows. Tapping a row opens
 * diplomacy or self info. Long-pressing a header or cell shows a help dialog or a snackbar.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.ColorDrawable

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.game.modes.SurvivalModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.util.same
import com.dravotix.ancientstar1.customviews.BarChart
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.utils.colorOf
import com.dravotix.ancientstar1.utils.fillTable
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.utils.resourceOf
import com.dravotix.ancientstar1.utils.toString

class ContactsFragment : Fragment() {

    /**
     * Shared with the host activity, so values set here, such as contact, are still there after
     * navigating to another fragment.
     */
    private val rootView by activityViewModels<AppViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pops back and stops when ensureGameRunning returns false.
        if (!rootView.ensureGameRunning()) {
            findNavController().popBackStack()
            return
        }
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }

        // Both !! rely on ensureGameRunning having passed. A null game or current player here
        // throws NullPointerException.
        val playerController = rootView.currentGame!!.currentPlayer.value!!
        val mode = playerController.mode

        val headerScore = view.findViewById<TextView>(R.id.contacts_score_header)
        // Only normal mode keeps the score header and explains it in a dialog. Every other mode
        // relabels the header as population and uses a snackbar.
        if (mode is NormalModeController) {
            headerScore.setOnLongClickListener {
                GeneralDescription().apply {
                    // Both ids are string resources. ARGS is an empty array because these texts
                    // take no format arguments.
                    arguments = bundleOf("TITLE" to R.string.score_header_description_title, "SUBJECT" to R.string.score_header_description_text).apply {
                        putStringArray("ARGS", arrayOf())
                    }
                }.show(parentFragmentManager, "contacts_score_description")
                true
            }
        } else {
            headerScore.text = getString(R.string.players_header_population)
            headerScore.setOnLongClickListener {
                Snackbar.make(it, R.string.population_header_description_text, Snackbar.LENGTH_SHORT).show()
                true
            }
        }
        view.findViewById<TextView>(R.id.contacts_relation_header).setOnLongClickListener {
            GeneralDescription().apply {
                arguments = bundleOf("TITLE" to R.string.relation_header_description_title, "SUBJECT" to R.string.relation_header_description_text).apply {
                    putStringArray("ARGS", arrayOf())
                }
            }.show(parentFragmentManager, "contacts_relation_description")
            true
        }

        // In modes other than normal and survival, such as the tutorial, the table holds only the
        // player's own entry.
        val players = when (mode) {
            is NormalModeController -> mode.leaderboard
            is SurvivalModeController -> mode.leaderboard
            else -> listOf(playerController.self)
        }

        val context = requireContext()
        view.findViewById<ViewGroup>(R.id.contacts_list).fillTable(R.layout.item_contact, players) { info, itemView ->
            val player = info.player

            // Only the own row has its background cleared. Other rows keep the background from the
            // item layout.
            if (playerController.isSelf(info))
                itemView.background = null
            itemView.findViewById<ImageView>(R.id.contact_color).setImageDrawable(ColorDrawable(colorOf(player.color, context)))

            val name = itemView.findViewById<TextView>(R.id.contact_name)
            name.text = info.name ?: context.getString(R.string.uncontacted_name)

            val score = itemView.findViewById<TextView>(R.id.contact_score)
            // Tutorial mode reads population from the player's intelligence about the entry rather
            // than from the mode. Any other mode throws when the row is bound.
            score.text = when (mode) {
                is NormalModeController -> toString(0, mode.score(info))
                is SurvivalModeController -> toString(0, mode.population(player))
                is TutorialModeController -> toString(0, playerController.intelligenceAbout(info).population)
                else -> throw Exception()
            }
            // The long-click listener makes the text view consume touches, so plain taps are
            // forwarded to the row to keep row navigation working.
            score.setOnClickListener { itemView.performClick() }
            score.setOnLongClickListener {
                if (mode is NormalModeController) {
                    GeneralDescription().apply {
                        arguments = bundleOf("TITLE" to R.string.score_header_description_title, "SUBJECT" to R.string.score_header_description_text).apply {
                            putStringArray("ARGS", arrayOf())
                        }
                    }.show(parentFragmentManager, "contacts_score_description")
                } else
                    Snackbar.make(it, R.string.population_header_description_text, Snackbar.LENGTH_SHORT).show()
                true
            }

            val relationType = itemView.findViewById<TextView>(R.id.contact_relation)

            val effective = playerController.effectiveRelationsWith(info)
            val proposed = playerController.proposedRelationsWith(info)
            val offered = playerController.offeredRelationsFrom(info)

            // Branch order matters. Self and eliminated players are checked before any relation
            // comparison. If effective equals proposed but offered differs, and same is false, the
            // last branch shows effective and offered. If effective differs from both, the
            // three-value string lists offered, effective, proposed in that order.
            relationType.text = when {
                playerController.isSelf(info) -> context.getString(R.string.relation_self)
                !playerController.isAlive(info) -> context.getString(R.string.relation_eliminated)
                same(effective, proposed, offered) ->
                    context.getString(playerController.effectiveRelationsWith(info).resourceOf())
                effective != proposed && effective != offered ->
                    context.getString(R.string.contact_relation_changes, context.getString(playerController.offeredRelationsFrom(info).resourceOf()), context.getString(playerController.effectiveRelationsWith(info).resourceOf()), context.getString(playerController.proposedRelationsWith(info).resourceOf()))
                effective != proposed ->
                    context.getString(R.string.contact_relation_proposed, context.getString(playerController.effectiveRelationsWith(info).resourceOf()), context.getString(playerController.proposedRelationsWith(info).resourceOf()))
                else ->
                    context.getString(R.string.contact_offered_proposed, context.getString(playerController.effectiveRelationsWith(info).resourceOf()), context.getString(playerController.offeredRelationsFrom(info).resourceOf()))
            }
            relationType.setOnClickListener { itemView.performClick() }
            relationType.setOnLongClickListener {
                GeneralDescription().apply {
                    arguments = bundleOf("TITLE" to R.string.relation_header_description_title, "SUBJECT" to R.string.relation_header_description_text).apply {
                        putStringArray("ARGS", arrayOf())
                    }
                }.show(parentFragmentManager, "contacts_relation_description")
                true
            }

            // rootView.contact is set before navigating, so it is in place when the diplomacy
            // screen is created. The contacts check runs first, so a self entry that is also in
            // contacts opens diplomacy.
            itemView.setOnClickListener {
                if (playerController.contacts.contains(info)) {
                    rootView.contact = info
                    findNavController().navigate(R.id.action_contactsFragment_to_diplomacyFragment)
                } else if (playerController.isSelf(info)) {
                    findNavController().navigate(R.id.action_contactsFragment_to_selfInfoFragment)
                } else {
                    Snackbar.make(it, R.string.uncontacted_popup, Snackbar.LENGTH_SHORT).show()
                }
            }
        }

        // associateWith keeps the order of players, so the bars in both charts follow the
        // leaderboard order.
        val mapping = players.associateWith { playerController.intelligenceAbout(it) }

        view.findViewById<BarChart>(R.id.contacts_population_chart)
            .dataSet = mapping.entries.map { Pair(colorOf(it.key.player.color, context), it.value.population) }

        // Starship counts are converted to Float to match the population series' value type in
        // dataSet.
        view.findViewById<BarChart>(R.id.contacts_military_chart)
            .dataSet = mapping.entries.map { Pair(colorOf(it.key.player.color, context), it.value.starships.toFloat()) }

        // modeDescriptionId is a resource name resolved at runtime. If no string has that name,
        // getIdentifier returns 0 and getString throws. The params are spread as format arguments,
        // and the result is parsed as HTML.
        view.findViewById<TextView>(R.id.end_condition_desc).text =
            resources.getString(
                resources.getIdentifier(mode.modeDescriptionId, "string", requireContext().packageName),
                *mode.modeDescriptionParams
            ).htmlToSpannable()
    }
}
