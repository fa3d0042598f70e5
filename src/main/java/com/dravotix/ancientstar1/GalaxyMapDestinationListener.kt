package com.dravotix.ancientstar1

import androidx.navigation.NavDestination
import androidx.navigation.NavHostController

class GalaxyMapDestinationListener(private val fragment: GalaxyMapFragment)
{
    fun onDestinationChanged(controller: NavHostController, destination: NavDestination) {
        // Autosave only when leaving for a screen outside the map, research and diplomacy group.
        if (destination.id !in listOf(R.id.galaxyMapFragment, R.id.researchFragment, R.id.diplomacyFragment))
        {
            fragment.rootView.autosave()
        }
    }
}
