/*
 * Shows the end-of-game survival screen. After checking that a game is running, it fills a ranking
 * table from the survival mode's leaderboard, credits the survived turns to the metagame at most
 * once per game, and shows the resulting rewards. The game, metagame and play service all come
 * from the shared activity view model, so the rewarded flag set here outlives this fragment.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.game.modes.SurvivalModeController
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward
import com.dravotix.ancientstar1.utils.fillTable

class SurvivalOverFragment : Fragment()
{
  private val rootView by activityViewModels<AppViewModel>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_survival_over, container, false).also { view ->
    view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    // With no running game there is nothing to rank, so the screen leaves before any of the !!
    // dereferences below.
    if (!rootView.ensureGameRunning()) {
      findNavController().popBackStack()
      return
    }
    val context = requireContext()
    val player = rootView.currentGame!!.currentPlayer.value!!
    val mode = player.mode as SurvivalModeController
    // Rows are sorted by elimination turn, latest first. Survivors have a null turn and come
    // before everybody.
    val tableLayout = view.findViewById<ViewGroup>(R.id.player_elimination_list)
    // Each leaderboard entry is paired with null while alive, or with its last alive turn
    // otherwise. For example, players out at turns 12 and 30 plus one survivor sort as survivor,
    // 30, 12, because null counts as Int.MAX_VALUE.
    val eliminations = mode.leaderboard.map { it to (if (player.isAlive(it)) null else it.player.lastAliveTurn) }
    // each row shows a player and the turn it was eliminated at, the current player is highlighted
    fillTable(tableLayout, R.layout.item_survival_rank, eliminations.sortedByDescending { it.second ?: Int.MAX_VALUE }) { (info, turn), row ->
      row.findViewById<TextView>(R.id.rank_player_name).apply {
        text = info.name
        // The activated state marks the viewing player's row, matched by the underlying player
        // object.
        isActivated = info.player == player.player
      }
      row.findViewById<TextView>(R.id.rank_elimination_turn).text = turn?.let { context.getString(R.string.turn_number, it) } ?: resources.getString(R.string.survived)
    }
    // The turns survived go to the metagame once: showing this screen again adds nothing.
    if (!rootView.currentGame!!.rewarded) {
      rootView.currentGame!!.rewarded = true
      // The reward amount is the mode's turn counter at the moment this screen first applies it.
      rootView.metagame.controller.applyGameReward(SurvivalReward((mode.game.mode as SurvivalMode).modeTurn))
      rootView.metagame.save()
      rootView.playService.submitQubits(rootView.metagame.controller.metagame.qubits)
    }
    // This is read after any reward is applied, so the text includes this game's share.
    view.findViewById<TextView>(R.id.survival_reward_text).text = resources.getString(R.string.reward_text, rootView.metagame.getRewards().values.joinToString(" + "))
  }
}
