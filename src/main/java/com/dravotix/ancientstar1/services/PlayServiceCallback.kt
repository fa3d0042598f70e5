package com.dravotix.ancientstar1.services

import android.content.ActivityNotFoundException
import android.content.Intent

import com.dravotix.ancientstar1.MainActivity

internal class PlayServiceCallback(private val activity: MainActivity, private val state: PlayService.State, private val kind: Int) : (Any?) -> Unit {

    override operator fun invoke(value: Any?) {
        // A kind of 0 handles an availability flag; any other value treats the argument as an
        // Intent.
        when (kind) {
            0 -> {
                // Both null and false count as unavailable.
                val available = (value as Boolean?) == true
                val pending = state.pending
                state.available = available
                // Once available, run the queued actions and drop them.
                if (available) {
                    // While unavailable, actions stay queued; once available they run in insertion
                    // order.
                    pending.values.forEach { it.invoke() }
                    pending.clear()
                }
            }
            else -> {
                val intent = value as Intent
                try {
                    activity.startActivityForResult(intent, 9004)
                } catch (e: ActivityNotFoundException) {
                    // No activity can show the intent; ignored.
                }
            }
        }
    }
}
