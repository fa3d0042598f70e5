/*
 * Supplies the selectable player colours to a list or spinner widget, showing each one as an image
 * view filled with a solid swatch. The shared companion list backs the count, the items and the
 * views, so a position means the same colour in all three.
 */
package com.dravotix.ancientstar1.creation

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.util.skip
import com.dravotix.ancientstar1.utils.colorOf

class ColorAdapter(private val context: Context) : BaseAdapter() {
    companion object {
        // Grey and None are left out of the selectable colours
        val colors = PlayerColor.values().asIterable().skip(PlayerColor.Grey, PlayerColor.None)
    }

    override fun getCount(): Int {
        return colors.size
    }

    override fun getItem(position: Int): Any {
        return colors[position]
    }

    /**
     * The position is used as the id, so ids are stable only while the colour list stays fixed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var myConvertView = convertView
        // A recycled row is reused when one is given, and the layout is inflated only otherwise;
        // the cast below assumes the layout's root is an ImageView.
        if (myConvertView == null)
            myConvertView = LayoutInflater.from(context).inflate(R.layout.item_player_color, parent, false)
        (myConvertView as ImageView).setImageDrawable(ColorDrawable(colorOf(colors[position], context)))
        return myConvertView
    }
}
