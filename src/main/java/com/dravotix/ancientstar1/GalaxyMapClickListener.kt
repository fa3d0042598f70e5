package com.dravotix.ancientstar1

import android.view.View
import androidx.navigation.fragment.findNavController
import com.dravotix.ancientstar1.core.game.modes.NormalModeController

/**
 * Kind picks the action; 0 and 7 both open supply details.
 */
class GalaxyMapClickListener(private val fragment: GalaxyMapFragment, private val kind: Int):View.OnClickListener
{
    override fun onClick(it: View?) {
        when (kind) {
            0 -> fragment.showSupplyDetails()
            1 -> fragment.findNavController().popBackStack()
            2 -> {
                fragment.infoGroup.hideAll()
                // Only a selected fleet needs deselecting and a redraw; the info panels are hidden
                // either way.
                if (fragment.game.currentPlayer.value!!.selectedFleet != null) {
                    fragment.game.currentPlayer.value!!.deselect()
                    fragment.scene!!.redraw()
                }
            }
            3 -> fragment.findNavController().navigate(R.id.action_galaxyMapFragment_to_researchFragment)
            4 -> fragment.findNavController().navigate(R.id.action_galaxyMapFragment_to_contactsFragment)
            5 -> fragment.infoGroup.show(fragment.messageList, GalaxyMapCallback(fragment, 3))
            6 -> fragment.findNavController().navigate(R.id.action_galaxyMapFragment_to_qubitBonusesFragment)
            7 -> fragment.showSupplyDetails()
            else -> {
                // Any kind above 7 ends the turn: mark the player done, then open the game-over
                // screen matching the mode if the game has ended.
                fragment.game.playerDone.value = true
                val data = fragment.game.controller!!.data
                if (data.mode.ended(data)) fragment.findNavController().navigate(
                    if (fragment.game.mode is NormalModeController) R.id.action_galaxyMapFragment_to_gameOverFragment
                    else R.id.action_galaxyMapFragment_to_survivalOverFragment
                )
            }
        }
    }
}
