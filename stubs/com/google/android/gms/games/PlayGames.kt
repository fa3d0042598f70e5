// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2), which no
// Maven registry serves: PlayGamesSdk, PlayGames, GamesSignInClient, LeaderboardsClient and
// AuthenticationResult, with only the members the app calls. It signs in when asked and records
// submitted scores; Tasks are the real play-services-tasks ones.
package com.google.android.gms.games

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object PlayGamesSdk {
    @JvmStatic
    fun initialize(context: Context) {}
}

object PlayGames {
    /** Stand-in state: whether signIn() was called, and the last score submitted per leaderboard id. */
    var signedIn = false
    val submittedScores = LinkedHashMap<String, Long>()

    @JvmStatic
    fun getGamesSignInClient(activity: Activity): GamesSignInClient = GamesSignInClient()

    @JvmStatic
    fun getLeaderboardsClient(activity: Activity): LeaderboardsClient = LeaderboardsClient()
}

class AuthenticationResult(val isAuthenticated: Boolean)

class GamesSignInClient {
    fun isAuthenticated(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(PlayGames.signedIn))

    fun signIn(): Task<AuthenticationResult> {
        PlayGames.signedIn = true
        return isAuthenticated()
    }
}

class LeaderboardsClient {
    fun submitScore(leaderboardId: String, score: Long) {
        PlayGames.submittedScores[leaderboardId] = score
    }

    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> =
        Tasks.forResult(Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId))
}
