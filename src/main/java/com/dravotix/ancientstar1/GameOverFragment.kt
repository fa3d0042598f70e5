/*
 * Shows the end-of-game screen for a normal-mode game: a ranking table built from the mode's
 * leaderboard, the qubit rewards earned, and any new unlock, with long-presses opening description
 * dialogs. All state comes from the activity-scoped AppViewModel, and its currentGame must be
 * running, or the screen pops itself at once. Building the table also grants the local player's
 * reward to the metagame, saves it and submits the qubit total. The survival button puts the
 * finished game's data under a SurvivalMode, restarts play and navigates to the galaxy map.
 */
package com.dravotix.ancientstar1

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.metaprogression.NormalReward
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.dialogs.QubitRewardsBreakdown
import com.dravotix.ancientstar1.game.WatchAdReward
import com.dravotix.ancientstar1.utils.colorOf
import com.dravotix.ancientstar1.utils.resourceOf
import com.dravotix.ancientstar1.utils.toString

class GameOverFragment : Fragment() {

	/**
	 * Activity-scoped, so this is the same AppViewModel instance that MainActivity holds through
	 * viewModels.
	 */
	val rootView by activityViewModels<AppViewModel>()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_game_over, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Without a running game there is nothing to show, and returning here leaves rewardText
		// unassigned and no listeners set.
		if (!rootView.ensureGameRunning()) {
			findNavController().popBackStack()
			return
		}

		val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
		toolbar.setNavigationOnClickListener {
			findNavController().popBackStack()
		}

		view.findViewById<TextView>(R.id.rank_header).setOnLongClickListener {
			rankDescription()
			true
		}

		view.findViewById<TextView>(R.id.score_header).setOnLongClickListener {
			scoreDescription()
			true
		}

		view.findViewById<TableLayout>(R.id.player_ranking_list).apply {
			// The cast requires the finished game to have run in normal mode; leaderboard order is
			// the ranking, so index 0 is shown as rank 1.
			val mode = this@GameOverFragment.rootView.currentGame!!.mode as NormalModeController
			for ((rank, score) in mode.leaderboard.withIndex()) {
				val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_player_score, this, false)
				addView(row)

				row.findViewById<ImageView>(R.id.player_color).setImageDrawable(ColorDrawable(score.player.color.colorOf(requireContext())))
				// Each rank and score cell opens the same dialog on long-press as its column
				// header.
				row.findViewById<TextView>(R.id.player_rank).apply {
					text = (rank + 1).toString()
					setOnLongClickListener {
						rankDescription()
						true
					}
				}
				row.findViewById<TextView>(R.id.player_score).apply {
					text = toString(0, mode.score(score))
					setOnLongClickListener {
						scoreDescription()
						true
					}
				}
				row.findViewById<TextView>(R.id.player_name).text = score.name
			}
			// The local player's reward goes to the metagame once: showing this screen again adds
			// nothing.
			val self = this@GameOverFragment.rootView.currentGame!!.currentPlayer.value!!.self
			if (!this@GameOverFragment.rootView.currentGame!!.rewarded) {
				this@GameOverFragment.rootView.currentGame!!.rewarded = true
				// The reward gets the local player's leaderboard index and the number of entries,
				// e.g. second of four gives NormalReward(1, 4); if self is absent, indexOf yields
				// -1. The metagame is saved before the new qubit total is submitted.
				this@GameOverFragment.rootView.metagame.controller.applyGameReward(NormalReward(mode.leaderboard.indexOf(self), mode.leaderboard.size))
				this@GameOverFragment.rootView.metagame.save()
				this@GameOverFragment.rootView.playService.submitQubits(this@GameOverFragment.rootView.metagame.controller.metagame.qubits)
			}
		}

		rewardText = view.findViewById<TextView>(R.id.reward_text).apply {
			setOnLongClickListener {
				val dialog = QubitRewardsBreakdown()
				// Negating the value inside compareByDescending sorts the rewards smallest value
				// first.
				val rewards = this@GameOverFragment.rootView.metagame.getRewards().entries.sortedWith(compareByDescending { -it.value })
				val bundle = Bundle()
				// Names and values are both built from the same sorted list, so the dialog can
				// pair them by index; any reward type not matched falls back to a generic name.
				bundle.putIntegerArrayList("NAMES", ArrayList(rewards.map {
					when (it.key) {
						is NormalReward -> R.string.normal_reward_name
						is SurvivalReward -> R.string.survival_reward_name
						is WatchAdReward -> R.string.watch_ad_reward_name
						else -> R.string.other_reward_name
					}
				}))
				bundle.putIntegerArrayList("VALUES", ArrayList(rewards.map {
					it.value
				}))
				dialog.arguments = bundle
				dialog.show(parentFragmentManager, "qubits_breakdown_description")
				true
			}
		}
		// Reward values are joined in the map's iteration order, e.g. 5 and 3 become "5 + 3", and
		// inserted into the reward_text string.
		rewardText.text = resources.getString(R.string.reward_text, rootView.metagame.getRewards().values.joinToString(" + "))

		view.findViewById<TextView>(R.id.bonus_unlock).apply {
			// When the controller reports no new unlock, the line is hidden instead of left empty.
			if (this@GameOverFragment.rootView.metagame.controller.newUnlock != null) {
				text = resources.getString(R.string.new_unlock, resources.getString(resourceOf(this@GameOverFragment.rootView.metagame.controller.newUnlock!!)))
			}
			else visibility = View.GONE
		}

		view.findViewById<Button>(R.id.continue_to_survival).apply {
			val controller = this@GameOverFragment.rootView.currentGame!!.controller
			// Survival is only offered when some star on the map has a colony still owned by a
			// local human player.
			isEnabled = controller.data.starMap.any { it.colony?.owner?.type == PlayerType.LocalHuman }
			setOnClickListener {
				val gameController = this@GameOverFragment.rootView.currentGame!!.controller
				val newData = gameController.data
				val mode = SurvivalMode().apply {
					// The survival turn counter is offset from the game turn, e.g. turn 100 gives
					// modeTurn 1 and turn 120 gives modeTurn 21.
					modeTurn = newData.turn + 1 - 100
				}
				// The mode is attached to the data and hooked before startGame, which restarts
				// play from this same data and save file.
				newData.mode = mode
				mode.hook(newData)
				this@GameOverFragment.rootView.startGame(newData, this@GameOverFragment.rootView.currentGame!!.saveFile)
				findNavController().navigate(R.id.action_gameOverFragment_to_galaxyMapFragment)
			}
			setOnLongClickListener {
				val dialog = GeneralDescription()
				val bundle = bundleOf(
					"TITLE" to R.string.start_survival_description_title,
					"SUBJECT" to R.string.start_survival_description_text,
					"ARGS" to arrayOf<String>()
				)
				dialog.arguments = bundle
				dialog.show(parentFragmentManager, "start_survival_description")
				true
			}
		}
	}

	/**
	 * Assigned in onViewCreated only once the running-game check passes; reading it before then
	 * throws.
	 */
	lateinit var rewardText: TextView
	/**
	 * Shared by the rank header and every rank cell in the table.
	 */
	fun rankDescription() {
		val dialog = GeneralDescription()
		val bundle = bundleOf(
			"TITLE" to R.string.rank_header_description_title,
			"SUBJECT" to R.string.rank_header_description_text,
			"ARGS" to arrayOf<String>()
		)
		dialog.arguments = bundle
		dialog.show(parentFragmentManager, "rank_description")
	}
	fun scoreDescription() {
		val dialog = GeneralDescription()
		val bundle = bundleOf(
			"TITLE" to R.string.score_header_description_title,
			"SUBJECT" to R.string.score_header_description_text,
			"ARGS" to arrayOf<String>()
		)
		dialog.arguments = bundle
		dialog.show(parentFragmentManager, "score_description")
	}

}
