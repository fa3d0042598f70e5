/*
 * Long-click help for the panel's options; it always consumes the click. Kinds 0 to 3 open the
 * stimulation description, 4 the rally-picking description, and 5 and 6 the rally description.
 * Kind 7 shows a short toast about removing the last project, and 8 or higher the avoid
 * description.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.dialogs.GeneralDescription

class OwnColonyInfoOptionLongClick(
	private val info: OwnColonyInfo,
	private val kind: Int
	): View.OnLongClickListener
{
	// with(info) lets the branches call the panel's helpers and use its context and fragment
	// manager.
	override fun onLongClick(v: View): Boolean = with(info) {
		when(kind) {
			0 -> stimulationDescription()
			1 -> stimulationDescription()
			2 -> stimulationDescription()
			3 -> stimulationDescription()
			4 -> {
				val description = GeneralDescription()
				val bundle = bundleOf("TITLE" to R.string.pick_rally_description_title,
					"SUBJECT" to R.string.pick_rally_description_text)
				bundle.putStringArray("ARGS", arrayOf<String>())
				description.arguments = bundle
				description.show(fragmentManager, "rally_point")
			}
			5 -> setRallyDescription()
			6 -> setRallyDescription()
			7 -> Toast.makeText(context, R.string.remove_last_project_tooltip, Toast.LENGTH_SHORT).show()
			8 -> setAvoidDescription()
			else -> setAvoidDescription()
		}
		true
	}
}
