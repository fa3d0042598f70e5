/*
 * Fills the espionage bottom sheet for one star from that star's network and the player's
 * infiltrators. update writes the title, spies, influence and target count, then lists the
 * infiltrators. It also rebinds the target slider. A slider change sets the network's target,
 * calls updateInfiltration, refreshes the count text and the list, and then calls onDataChange.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.toString

/**
 * The player's spy network at a star: spies, influence, the wanted number of networks, and the
 * infiltrators on their way there. onDataChange runs after the wanted number changes.
 */
class EspionageInfo(val onDataChange: () -> Unit) : ABottomInfo(R.layout.bottomsheet_espionage, null) {
    fun update(star: StarController, player: PlayerController) {
        val network = star.espionage.network
        bottomLayout.findViewById<TextView>(R.id.espionage_title).text =
            context.getString(R.string.espionage_title, nameOf(context, star, StarNameLength.Full))
        bottomLayout.findViewById<TextView>(R.id.espionage_spies).text = network.spies.toString()
        bottomLayout.findViewById<TextView>(R.id.espionage_influence).text = toString(1, network.influence)
        val targetText = bottomLayout.findViewById<TextView>(R.id.espionage_target)
        targetText.text = network.targetNetworks.toString()

        val infiltrators = bottomLayout.findViewById<ViewGroup>(R.id.espionage_infiltrators)
        // Kept as a lambda so the slider listener can run the same filter and rebuild the list
        // after each change.
        val fill = {
            fillContainer(infiltrators, R.layout.item_construction_queue,
                player.infiltrators().filterNotNull().filter {
                    // Null entries are dropped first. A unit is listed only when it belongs to the
                    // star's perspective and its final destination is this star.
                    it.unit.owner == star.perspective && it.unit.finalDestination == star.star
                }, FleetViewBinder(context, 1), false)
        }
        fill()

        bottomLayout.findViewById<SeekBar>(R.id.espionage_target_bar).apply {
            // The old listener is removed before progress is set. Setting progress from code calls
            // onProgressChanged, which would otherwise write the value back through a listener
            // bound to an earlier star.
            setOnSeekBarChangeListener(null)
            progress = network.targetNetworks
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The target is stored before updateInfiltration and the list refresh, so both
                    // see the new value.
                    network.targetNetworks = progress
                    star.perspective.updateInfiltration(network)
                    targetText.text = progress.toString()
                    fill()
                    onDataChange()
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) { }
                override fun onStopTrackingTouch(seekBar: SeekBar) { }
            })
        }
    }
}
