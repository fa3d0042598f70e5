package com.dravotix.ancientstar1

import android.widget.SeekBar

/**
 * Slider listener of the new-game screen. Kind 1 is the players slider: its progress counts from
 * the mode's minimum, so progress 0 means minPlayers players.
 */
class SeekBarChangeListener(val kind: Int, private val fragment: NewGameFragment) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        fragment.selectedPlayers = progress + fragment.minPlayers
        fragment.updateInfo()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
