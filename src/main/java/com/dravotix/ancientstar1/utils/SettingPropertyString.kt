package com.dravotix.ancientstar1.utils

import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager

import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.NewGameFragment

import android.content.Context

/**
 * Each instance registers its commit callback in the caller's list exactly once, during
 * construction.
 */
class SettingPropertyString(fragment: NewGameFragment, list: ArrayList<(Context) -> Unit>) {
	init {
		// Registers a reference to this object's commit(Context) in the list
		list.add(::commit)
	}

	// View model shared with the hosting activity
	val viewModel by fragment.activityViewModels<AppViewModel>()

	/** Saves the cached player name, which NewGameFragment reads and writes through viewModel. */
	fun commit(context: Context) {
		with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
			putString(NewGameFragment.PREF_LAST_GAME_NAME, viewModel.settingProperties[NewGameFragment.PREF_LAST_GAME_NAME] as String?)
			apply()
		}
	}
}
