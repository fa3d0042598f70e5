/*
 * Shows one news item held in the activity-scoped AppViewModel. Once the view is inflated, it
 * leaves at once if no game is running. Otherwise it wires the toolbar back click through
 * ClickDispatcher id 0, then picks an image and formatted text from the concrete type of
 * newsEvent. newsEvent must be set on the shared view model before this screen opens, because it
 * is read with !!.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.dravotix.ancientstar1.core.events.AncientGuardianDownNewsInfo
import com.dravotix.ancientstar1.core.events.AncientStarColonizedNewsInfo
import com.dravotix.ancientstar1.core.events.ExpansionNewsInfo
import com.dravotix.ancientstar1.core.events.PlayerDefeatNewsInfo

class NewsFragment : Fragment() {
    /**
     * Scoped to the activity, so a news event set by another screen of the same activity is
     * visible here.
     */
    private val rootView: AppViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Popping the back stack does not return from this method, so it returns itself.
        if (rootView.ensureGameRunning().not()) {
            findNavController().popBackStack()
            return
        }
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        // Id 0 selects the NewsFragment branch in ClickDispatcher, which pops the back stack.
        toolbar.setNavigationOnClickListener(ClickDispatcher(0, this))

        // A null newsEvent throws NullPointerException here, and any type not matched below throws
        // in the else branch.
        when (val event = rootView.newsEvent!!) {
            is AncientGuardianDownNewsInfo -> {
                view.findViewById<ImageView>(R.id.news_image).setImageResource(R.drawable.ancient_guardian_news)
                // When newCount is 0 or below, the message switches to all guardians defeated
                // instead of a count.
                view.findViewById<TextView>(R.id.news_text).text = event.newCount.let { newCount ->
                    if (newCount > 0) {
                        // The number shown is oldCount minus newCount, so going from 5 to 3
                        // guardians gives 2.
                        requireContext().getString(R.string.ancient_guardian_down_news_text, event.oldCount - newCount)
                    } else {
                        requireContext().getString(R.string.ancient_guardians_defeated_news_text)
                    }
                }
            }
            is AncientStarColonizedNewsInfo -> {
                view.findViewById<ImageView>(R.id.news_image).setImageResource(R.drawable.ancient_star_colonized)
                view.findViewById<TextView>(R.id.news_text).text =
                    requireContext().getString(R.string.ancient_star_colonized_news_text, event.owner)
            }
            is ExpansionNewsInfo -> {
                view.findViewById<ImageView>(R.id.news_image).setImageResource(R.drawable.expansion_news)
                view.findViewById<TextView>(R.id.news_text).text =
                    requireContext().getString(R.string.expansion_news_text, event.colonizedStars)
            }
            is PlayerDefeatNewsInfo -> {
                view.findViewById<ImageView>(R.id.news_image).setImageResource(R.drawable.player_defeated_news)
                val names = event.names
                // With names [A, B, C], the first format argument is "A, B" (joinToString's
                // default ", " separator) and the second is "C".
                view.findViewById<TextView>(R.id.news_text).text = names.size.let { size ->
                    if (size > 1) {
                        requireContext().getString(
                            R.string.multiple_players_defeated_news_text,
                            names.subList(0, size - 1).joinToString(),
                            names.last(),
                        )
                    } else {
                        // Used for a single name. An empty names list throws
                        // IndexOutOfBoundsException here.
                        requireContext().getString(R.string.player_defeated_news_text, names[0])
                    }
                }
            }
            else -> throw Exception("Unsupported global event type")
        }

    }
}
