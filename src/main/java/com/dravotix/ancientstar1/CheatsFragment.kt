/*
 * Builds a preference screen from cheat_preferences. Each of its eight switches copies its new
 * Boolean value into one field of rootView.cheats in the activity-scoped view model. Every
 * listener returns true, which tells the preference library to accept and store the change;
 * returning false would reject it and leave the switch unchanged. A field is written only when its
 * switch is toggled.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

class CheatsFragment : PreferenceFragmentCompat() {
    private val rootView by activityViewModels<AppViewModel>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.cheat_preferences, rootKey)

        // Each key must match one in cheat_preferences, because `!!` throws if the lookup finds
        // nothing. The cast to Boolean relies on a switch preference always supplying a Boolean.
        findPreference<SwitchPreferenceCompat>("scout_all")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.scoutAllStart = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        findPreference<SwitchPreferenceCompat>("see_all")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.seeAllStart = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        findPreference<SwitchPreferenceCompat>("know_all")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.knowAllStart = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        findPreference<SwitchPreferenceCompat>("quick_end_normal")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.quickEndNormal = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        findPreference<SwitchPreferenceCompat>("quick_end_survival")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.quickEndSurvival = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        // Here the preference key and the field name differ: fast_forward_to_survival sets
        // fastForwardSurvivalTurns.
        findPreference<SwitchPreferenceCompat>("fast_forward_to_survival")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.fastForwardSurvivalTurns = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        // random_kill_human maps to destroyRandomHuman, and the next switch maps random_kill_bot
        // to destroyRandomBot.
        findPreference<SwitchPreferenceCompat>("random_kill_human")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.destroyRandomHuman = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }

        findPreference<SwitchPreferenceCompat>("random_kill_bot")!!.setOnPreferenceChangeListener { preference, newValue ->
            rootView.cheats.destroyRandomBot = newValue as Boolean
            return@setOnPreferenceChangeListener true
        }
    }
}
