/*
 * Builds the start menu and wires each button to a navigation action or a call on the shared view
 * model. The continue button depends on the stored saves, and the sign-in and leaderboard buttons
 * follow the play service's signed-in state. For a new game, callbacks are stored in the view
 * model before the mode picker dialog is shown, so they are already set when that dialog runs.
 */
package com.dravotix.ancientstar1

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dravotix.ancientstar1.dialogs.GameModePicker

class StartMenuFragment : Fragment() {
    private val rootView: AppViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_start_menu, container, false)

        val continueButton = view.findViewById<Button>(R.id.continue_button)
        // Visibility is set only when the view is created, based on whether any save exists.
        continueButton.visibility =
            if (rootView.saves.games.isEmpty()) View.GONE else View.VISIBLE
        continueButton.setOnClickListener {
            // The game opens straight on the map only when there is exactly one save and its
            // preview holds a game; with several saves, or one whose preview has none, the player
            // chooses on the selection screen.
            if (rootView.saves.games.size == 1 && rootView.previewOf(rootView.saves.games[0]).game != null) {
                rootView.loadGame(rootView.saves.games[0])
                findNavController()
                    .navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
            } else
                findNavController()
                    .navigate(R.id.action_startMenuFragment_to_selectGameFragment)
        }
        view.findViewById<Button>(R.id.new_game_button).setOnClickListener {
            // The picked mode is kept in the view model so the new-game screen can read it after
            // navigating.
            rootView.onModeSelect = { mode ->
                rootView.selectedMode = mode
                findNavController().navigate(R.id.action_startMenuFragment_to_newGameFragment)
            }
            // Called once the tutorial game was started.
            rootView.onMissionSelect = {
                findNavController().navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
            }
            GameModePicker().show(parentFragmentManager, "game_mode_picker")
        }
        view.findViewById<Button>(R.id.settings_button).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_settingsActivity)
        }
        view.findViewById<View>(R.id.shop_button).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_shopFragment)
        }
        // The cheats button is always hidden and gets no listener.
        view.findViewById<Button>(R.id.cheats_button).visibility = View.GONE
        view.findViewById<Button>(R.id.testButton).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_testFragment)
        }
        view.findViewById<Button>(R.id.about_button).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_aboutFragment)
        }
        // Version text is fixed here rather than read from the build.
        view.findViewById<TextView>(R.id.version_info).text = "v3.32"

        val signIn = view.findViewById<View>(R.id.sign_in)
        signIn.setOnClickListener { rootView.playService.signIn() }
        val leaderboard = view.findViewById<View>(R.id.leaderboard)
        leaderboard.setOnClickListener { rootView.playService.showLeaderboard() }
        view.findViewById<View>(R.id.discord_button).setOnClickListener {
            // Opens the community link in whatever app handles ACTION_VIEW for it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/community"))
            startActivity(intent)
        }
        // Sign-in is offered until the player is signed in; then the leaderboard is shown.
        rootView.playService.signedIn.observe(viewLifecycleOwner) { signedIn ->
            signIn.isVisible = !signedIn
            leaderboard.isVisible = signedIn
        }

        return view
    }
}
