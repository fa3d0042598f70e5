/*
 * Shows the preferences defined in the root preferences XML and applies a new night-mode choice at
 * once through AppCompatDelegate, without a restart.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        val nightModePref = findPreference<ListPreference>("night_mode")!!
        // Any stored value other than "day" or "night" follows the system setting, as in setNightMode.
        nightModePref.setOnPreferenceChangeListener { _, newValue ->
            val nightMode = when (newValue as String) {
                "day" -> AppCompatDelegate.MODE_NIGHT_NO
                "night" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
            AppCompatDelegate.setDefaultNightMode(nightMode)
            // Returning true lets the preference store the new value; false would reject it.
            true
        }
    }
}
