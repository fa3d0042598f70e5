/*
 * Wraps a score as a no-argument action that, when invoked, submits it to the Play Games
 * leaderboard whose ID is read from a string resource.
 */
package com.dravotix.ancientstar1.services

import com.google.android.gms.games.PlayGames
import com.dravotix.ancientstar1.MainActivity
import com.dravotix.ancientstar1.R

internal class SubmitScore(private val activity: MainActivity, private val score: Int) : () -> Unit {

    override operator fun invoke() {
        PlayGames.getLeaderboardsClient(activity).submitScore(activity.getString(R.string.qubit_leaderboard), score.toLong())
    }
}
