package com.dravotix.ancientstar1.services

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.dravotix.ancientstar1.MainActivity
import com.dravotix.ancientstar1.R

/**
 * Play Games v2: the sign-in state, the qubit total on the leaderboard and the leaderboard screen.
 * Actions that need Play Games wait in the state until the player is signed in.
 */
class PlayService(private val activity: MainActivity) {

    /** Whether Play Games can be used, and the actions waiting for it, one per key. */
    class State {
        var available = false
        val pending = LinkedHashMap<String, () -> Any?>()
    }

    val state = State()

    /** True while signed in: the start menu shows the leaderboard button, otherwise the sign-in button. */
    val signedIn = MutableLiveData(false)

    /** Only the latest total waits for sign-in. */
    fun submitQubits(qubits: Int) {
        val submit = SubmitScore(activity, qubits)
        if (state.available) submit() else state.pending["qubits"] = submit
    }

    fun onSignInResult(task: Task<AuthenticationResult>) {
        val available = task.isSuccessful && task.result.isAuthenticated
        signedIn.value = available
        PlayServiceCallback(activity, state, 0)(available)
    }

    fun signIn() {
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener { task -> onSignInResult(task) }
    }

    fun showLeaderboard() {
        PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(activity.getString(R.string.qubit_leaderboard))
            .addOnSuccessListener { intent -> PlayServiceCallback(activity, state, 1)(intent) }
    }
}
