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
import com.google.android.gms.games.PlayGames
import com.dravotix.ancientstar1.dialogs.GameModePicker
import java.util.logging.Level

/**
 * Start screen with continue, new game, settings, shop, Play Games sign-in and leaderboard, and
 * other links.
 */
class StartMenuFragment : Fragment() {
    private val rootView: AppViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_start_menu, container, false)

        val continueButton = view.findViewById<Button>(R.id.continue_button)
        // Continue is hidden while there are no saves.
        continueButton.visibility =
            if (rootView.saves.games.isEmpty()) View.GONE else View.VISIBLE
        continueButton.setOnClickListener {
            // The galaxy map is loaded directly only when there is exactly one save and its
            // preview holds a game. Otherwise the user picks a save on the selection screen.
            if (rootView.saves.games.size == 1 && rootView.previewOf(rootView.saves.games[0]).game != null) {
                rootView.loadGame(rootView.saves.games[0])
                findNavController()
                    .navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
            } else
                findNavController()
                    .navigate(R.id.action_startMenuFragment_to_selectGameFragment)
        }
        view.findViewById<Button>(R.id.new_game_button).setOnClickListener {
            // These view-model callbacks are set before the picker opens, so they are in place
            // when a choice is made.
            rootView.onModeSelect = { mode ->
                rootView.playService.removeOnExceptionListener(this)
                when (mode) {
                    GameMode.Tutorial -> {
                        rootView.onTutorialSelect = {
                            findNavController().navigate(
                                R.id.action_startMenuFragment_to_galaxyMapFragment
                            )
                        }
                        findNavController().navigate(
                            R.id.action_startMenuFragment_to_chooseTutorialFragment
                        )
                    }
                    GameMode.Singleplayer -> {
                        // On a play-service exception, alerts are shown for this mode, and their
                        // action resets the single-player game.
                        rootView.playService.onException(this, { _, _ ->
                            GameAlerts(mode) { rootView.resetSinglePlayerGame(false) }
                        })
                        rootView.onConfigureSinglePlayer = {
                            findNavController().navigate(
                                R.id.action_startMenuFragment_to_mainGameSettingsFragment
                            )
                        }
                        findNavController().navigate(
                            R.id.action_startMenuFragment_to_chooseGameAppearanceFragment
                        )
                    }
                    GameMode.Multiplayer -> {
                        // The alert action retries with true and no success callback, so a retry
                        // never navigates from here.
                        rootView.playService.onException(this, { _, _ ->
                            GameAlerts(mode) { rootView.getMultiClient(rootView.playService.matcher as MainActivity, true, onSuccess = null) }
                        })
                        // The first attempt passes false and opens the galaxy map on success.
                        rootView.getMultiClient(
                            rootView.playService.matcher as MainActivity,
                            false,
                        ) {
                            findNavController()
                                .navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
                        }
                    }
                    GameMode.Cooperative -> {
                        rootView.playService.onException(this, { _, _ ->
                            GameAlerts(
                                mode
                            ) { rootView.getCoopClient(rootView.playService.matcher as MainActivity, true, onSuccess = null) }
                        })
                        rootView.getCoopClient(
                            rootView.playService.matcher as MainActivity,
                            false,
                        ) {
                            findNavController()
                                .navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
                        }
                    }
                }
            }
            rootView.onMissionSelect = { mission ->
                with(GameManager) {
                    // Every player beyond the first is AI. Example: playersPerFaction [1, 2] gives
                    // 3 players and numAi 2.
                    val players = mission.playersPerFaction.sum()
                    val command =
                        MissionCommand(
                            mission,
                            numAi = players - 1,
                            factors = Factors.default.copy(stars = 0.5, durationSpeed = 0.5),
                            missionOffset = SelectMissionFragment.missionOffset
                        )
                    // Appends the new "host" coop save to the existing ones and stores the updated
                    // saves before the game is reset. Requires saves.coop to be non-null.
                    val files = rootView.saves.coop!! + CoopGame.save(command, "host")
                    val saves = rootView.saves
                    rootView.saves = saves.copy(coop = files)
                    rootView.resetCoopGame(command, "host", 0)

                    // Passes true here, unlike the first attempt in Cooperative mode.
                    rootView.getCoopClient(rootView.playService.matcher as MainActivity, true) {
                        findNavController()
                            .navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
                    }
                }
            }
            GameModePicker().show(parentFragmentManager, "game_mode_picker")
        }
        view.findViewById<Button>(R.id.settings_button).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_settingsActivity)
        }
        view.findViewById<View>(R.id.shop_button).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_shopFragment)
        }
        view.findViewById<Button>(R.id.cheats_button).visibility = View.GONE
        view.findViewById<Button>(R.id.testButton).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_testFragment)
        }
        view.findViewById<Button>(R.id.about_button).setOnClickListener {
            findNavController().navigate(R.id.action_startMenuFragment_to_aboutFragment)
        }
        view.findViewById<TextView>(R.id.version_info).text = "v3.32"

        val signIn = view.findViewById<View>(R.id.sign_in)
        signIn.setOnClickListener {
            val service = rootView.playService
            PlayGames.getGamesSignInClient(service.matcher as MainActivity).signIn()
                .addOnCompleteListener { task ->
                    service.signInIsSuccess =
                        if (task.isSuccessful)
                            // Success counts only when the task completes and the result is
                            // authenticated. Failures are logged and recorded as false.
                            task.result.isAuthenticated
                        else {
                            service.log(Level.SEVERE,
                                "Error while authenticating google play services",
                                task.exception)
                            false
                        }
                }
        }
        val leaderboard = view.findViewById<View>(R.id.leaderboard)
        leaderboard.setOnClickListener {
            val service = rootView.playService
            val activity = service.matcher as MainActivity
            // The leaderboard opens only when the intent request succeeds. A failure does nothing.
            PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(
                activity.getString(R.string.qubit_leaderboard)
            ).addOnSuccessListener { intent ->
                (service.matcher as MainActivity).startActivity(intent)
            }
        }
        view.findViewById<View>(R.id.discord_button).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/community"))
            startActivity(intent)
        }
        // Sign-in and leaderboard are shown only while groups is non-empty.
        rootView.playService.groups.observe(viewLifecycleOwner) { groups ->
            signIn.isVisible = groups.isNotEmpty()
            leaderboard.isVisible = groups.isNotEmpty()
        }

        return view
    }
}
