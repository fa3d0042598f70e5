/*
 * Backs an Int property of a NewGameFragment with an entry in the activity-scoped AppViewModel's
 * settingProperties map, keyed by key. The first read fills the entry from default shared
 * preferences, or from default if none is stored. Writes change only the map. Construction adds
 * commit to the given list, and calling commit later saves the map value with apply().
 */
package com.dravotix.ancientstar1.utils

import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager

import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.NewGameFragment

import android.content.Context
import androidx.fragment.app.Fragment

import kotlin.reflect.KProperty

class SettingPropertyInt(fragment: NewGameFragment, list: ArrayList<(Context) -> Unit>, val key: String, val default: Int) {
    init {
        list.add(::commit)
    }

    /**
     * Resolved lazily, so the view model is looked up on first use.
     */
    private val viewModel by fragment.activityViewModels<AppViewModel>()

    operator fun getValue(thisRef: NewGameFragment, property: KProperty<*>): Int {
        if (!viewModel.settingProperties.containsKey(key)) {
            viewModel.settingProperties[key] = PreferenceManager.getDefaultSharedPreferences(thisRef.requireContext()).getInt(key, default)
        }
        return viewModel.settingProperties[key] as Int
    }

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: Int) {
        viewModel.settingProperties[key] = value
    }

    fun commit(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        with (sharedPreferences.edit()) {
            // Needs an earlier get or set to have stored key in the map, since the value is cast
            // to Int.
            putInt(key, viewModel.settingProperties[key] as Int)
            apply()
        }
    }
}
