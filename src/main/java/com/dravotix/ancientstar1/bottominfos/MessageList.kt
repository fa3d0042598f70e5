/*
 * Fills the shared selection list with the player's turn reports followed by read messages, and
 * routes row taps. A tap on a report row opens that report, and a tap on a message row hides the
 * sheet.
 */
package com.dravotix.ancientstar1.bottominfos

import android.widget.ListView
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.reports
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.players.PlayerViewData

class MessageList(
    headerResId: Int,
    bodyResId: Int?,
): ABottomInfo(headerResId, bodyResId) {
    fun show(
        controller: PlayerController,
        onShowStarReportsAt: (Any) -> Unit,
    ) {
        bottomLayout.findViewById<TextView>(R.id.selection_title)
            .text = context.getString(R.string.message_list_title)

        // The cast throws unless the player's customData is a PlayerViewData.
        val data = controller.player.customData as PlayerViewData

        // Newest messages first
        val messages = data.readMessages.reversed().map { (key, index) -> key as String to index as Number }

        val adapter = MessageAdapter(
            controller,
            controller.reports(context),
            messages,
            context,
            onShowStarReportsAt,
            { hide() },
        )

        bottomLayout.findViewById<ListView>(R.id.selection_list).run {
            this.adapter = adapter
            // The split uses the same reports.size boundary as the adapter's getItem, so each row
            // and its action stay in step.
            setOnItemClickListener { _, _, position, _ ->
                if (position >= 0 && position < adapter.reports.size) adapter.onEventOpen(adapter.reports[position])
                else adapter.onShowPrompt()
            }
        }
    }
}
