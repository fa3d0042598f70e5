/*
 * Hosts the app's fragments in an immersive full-screen window and wires app-wide services into
 * the shared AppViewModel. On create it applies the stored night mode, initializes the Play Games
 * SDK, creates the PlayService and submits the current qubit total; on resume it checks sign-in
 * and the shop, and on stop it saves the metagame and autosaves.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.dravotix.ancientstar1.utils.setNightMode
import com.dravotix.ancientstar1.services.PlayService

class MainActivity : AppCompatActivity() {

	val rootView by viewModels<AppViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

		// Whenever the fullscreen flag is cleared, for instance when the user swipes the system
		// bars in, the immersive flags are set again.
		window.decorView.setOnSystemUiVisibilityChangeListener { flags ->
			if (flags and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
				window.decorView.systemUiVisibility =
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
							View.SYSTEM_UI_FLAG_FULLSCREEN or
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			}
		}
		supportActionBar?.hide()

		val prefs = PreferenceManager.getDefaultSharedPreferences(this)
		// With no stored preference, the third entry of night_mode_values is used.
		val value = prefs.getString("night_mode", resources.getStringArray(R.array.night_mode_values)[2])!!
		setNightMode(value)

		PlayGamesSdk.initialize(this)

		rootView.apply {
			// A new PlayService is made on each onCreate and replaces the one the view model held.
			playService = PlayService(this@MainActivity)
			playService.submitQubits(metagame.controller.metagame.qubits)
		}
    }

	override fun onResume() {
		super.onResume()

		val playService = rootView.playService
		// The sign-in check completes asynchronously, and PlayService receives the finished task
		// whether it succeeded or failed.
		PlayGames.getGamesSignInClient(this).isAuthenticated()
			.addOnCompleteListener { task ->
				playService.onSignInResult(task)
			}

		rootView.shop.check()
	}

	override fun onStop() {
		super.onStop()
		rootView.apply {
			metagame.save()
			autosave()
		}
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		// Regaining focus, e.g. after a dialog closes, restores the same immersive flags that the
		// visibility listener sets.
		if (hasFocus) window.decorView.systemUiVisibility =
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
					View.SYSTEM_UI_FLAG_FULLSCREEN or
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	}
}
