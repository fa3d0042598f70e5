/*
 * Binds save previews to list rows, reusing recycled views and showing player colour, name or
 * tutorial label, and turn, or an error text when the game failed to load; the selected preview
 * gets a rounded background.
 */
package com.dravotix.ancientstar1.game

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode
import com.dravotix.ancientstar1.utils.colorOf

class SavePreviewAdapter(
    val items: MutableList<SavePreview>
) : BaseAdapter() {
    /**
     * Starts at the first item, so an empty list throws NoSuchElementException here.
     */
    var selected: SavePreview = items.first()
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val convertView = view ?: LayoutInflater.from(parent.context).inflate(
            R.layout.item_save_info,
            parent,
            false)

        val item = items[position]

        // Set or cleared on every bind, since a recycled row may still carry another row's
        // highlight.
        convertView.background = if (selected == item)
            parent.context.getDrawable(R.drawable.rounded_rectangle) else null

        // Only a loaded game reaches item.player, whose game!! would throw otherwise; the else
        // branch resets all three views so no stale data remains.
        item.game?.let { game ->
            convertView.findViewById<ImageView>(R.id.player_color).setImageDrawable(
                ColorDrawable(colorOf(item.player.player.color, parent.context))
            )
            convertView.findViewById<TextView>(R.id.player_name).text =
                when (game.mode) {
                    is TutorialMode -> parent.context.getString(R.string.mode_dialog_tutorial)
                    else -> item.player.name
                }
            // Shown one-based: turn 0 displays as 1.
            convertView.findViewById<TextView>(R.id.game_turn).text =
                parent.context.getString(R.string.turn, game.turn + 1)
        } ?: run {
            convertView.findViewById<ImageView>(R.id.player_color).setImageDrawable(null)
            convertView.findViewById<TextView>(R.id.player_name).text =
                parent.context.getString(R.string.save_error)
            convertView.findViewById<TextView>(R.id.game_turn).text = ""
        }

        return convertView
    }
}
