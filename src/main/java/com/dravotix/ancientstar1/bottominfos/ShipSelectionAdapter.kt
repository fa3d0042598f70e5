/*
 * Splits maxAmount ships between "stay" and "send" labels as a seek bar moves, passing each send
 * count to selectionCallback.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.SeekBar
import android.widget.TextView

class ShipSelectionAdapter(
        @JvmField val stayText: TextView,
        @JvmField val sendText: TextView,
        @JvmField val maxAmount: Int,
        @JvmField val selectionCallback: (Int) -> Unit,
        bar: SeekBar,
        current: Int
) {
    init {
        stayText.text = (maxAmount - current).toString()
        sendText.text = current.toString()
        bar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                stayText.text = (maxAmount - progress).toString()
                sendText.text = progress.toString()
                selectionCallback(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { }

            override fun onStopTrackingTouch(seekBar: SeekBar?) { }

        })
        // Max is set before progress because SeekBar clamps progress to its max; the listener is
        // already attached, so it reports a non-zero current at once.
        bar.max = maxAmount
        bar.progress = current
    }
}
