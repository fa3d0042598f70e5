/*
 * Manages the single info sheet. show swaps in an ABottomInfo, inflating its bottom and optional
 * top layouts and wiring its dependencies, then runs the caller's update; hideAll closes both
 * areas. Each of these records in the current player's custom data whether the sheet is raised.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.dravotix.ancientstar1.core.players.PlayerController

class InfoGroup(private val layout: ViewGroup, private val topParentLayout: ViewGroup, private val bottomParentLayout: ViewGroup, private val fragmentManager: FragmentManager, private val currentPlayer: () -> PlayerController)
{
  var current: ABottomInfo? = null
    private set
  /**
   * Remembers whether the current info has a top layout, so showing the same info again restores
   * the top area's visibility.
   */
  private var showTop = false
  fun hideAll()
  {
    layout.visibility = View.GONE
    topParentLayout.visibility = View.GONE
    currentPlayer().player.customData?.infoSheetRaised = false
    current = null
  }

  fun <T : ABottomInfo> show(newCurrent: T, updateMethod: (T) -> Unit)
  {
    layout.visibility = View.VISIBLE
    topParentLayout.visibility = if (showTop) View.VISIBLE else View.GONE

    // Showing the same info instance again skips re-inflation and keeps its views; only
    // updateMethod runs again.
    if (newCurrent != current)
    {
      bottomParentLayout.removeAllViews()

      newCurrent.context = bottomParentLayout.context
      newCurrent.fragmentManager = fragmentManager
      newCurrent.hide = ::hideAll
      newCurrent.bottomLayout = LayoutInflater.from(bottomParentLayout.context).inflate(newCurrent.bottomLayoutId, bottomParentLayout, false)
      bottomParentLayout.addView(newCurrent.bottomLayout)

      val topLayout = newCurrent.topLayoutId?.let { LayoutInflater.from(topParentLayout.context).inflate(it, topParentLayout, false).also { inflated -> newCurrent.topLayout = inflated } }
      showTop = topLayout != null
      if (showTop)
      {
        topParentLayout.removeAllViews()
        topParentLayout.addView(topLayout)
        topParentLayout.visibility = View.VISIBLE
      }
      else
      {
        topParentLayout.visibility = View.GONE
      }

      current = newCurrent
    }

    // Runs on every show, for a new or reused info, after its views exist.
    updateMethod(newCurrent)
    currentPlayer().player.customData?.infoSheetRaised = true
  }
}
