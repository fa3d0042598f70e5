/*
 * Base for the panels shown in the map's info sheet. A subclass supplies a bottom layout id and an
 * optional top one. InfoGroup.show fills in the context, fragment manager, inflated views and hide
 * callback before use, and the helpers here open description dialogs through that fragment
 * manager.
 */
package com.dravotix.ancientstar1.bottominfos

import android.content.Context
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.dialogs.StarTypeDescription

abstract class ABottomInfo(val bottomLayoutId: Int, val topLayoutId: Int?)
{
  /**
   * These lateinit fields are set by InfoGroup.show, so reading them before the info has been
   * shown throws.
   */
  lateinit var context: Context
  lateinit var fragmentManager: FragmentManager
  lateinit var bottomLayout: View
  var topLayout: View? = null
  /**
   * Hides the sheet this info is shown in; set by InfoGroup.show.
   */
  var hide: () -> Unit = {}

  /**
   * Empty by default; a subclass overrides it to react to tutorial mode changes.
   */
  open fun modeUpdate(mode: TutorialModeController)
  {
  }

  fun setAvoidDescription()
  {
    GeneralDescription().apply {
      arguments = bundleOf("TITLE" to R.string.avoid_check_title, "SUBJECT" to R.string.avoid_check_text, "ARGS" to arrayOf<String>())
    }.show(fragmentManager, "avoid_check")
  }

  /**
   * The star's type and, once scouted, its trait.
   */
  fun starTypeDescription(star: StarController)
  {
    StarTypeDescription().apply {
      // TRAIT is put only when the star has a trait; both values travel as enum ordinals.
      arguments = bundleOf("TYPE" to star.star.type.ordinal).apply { star.trait?.let { putInt("TRAIT", it.ordinal) } }
    }.show(fragmentManager, "star_description")
  }

  fun setRallyDescription()
  {
    GeneralDescription().apply {
      arguments = bundleOf("TITLE" to R.string.rally_check_title, "SUBJECT" to R.string.rally_check_text, "ARGS" to arrayOf<String>())
    }.show(fragmentManager, "rally_check")
  }
}
