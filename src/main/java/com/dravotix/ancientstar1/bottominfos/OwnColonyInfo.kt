package com.dravotix.ancientstar1.bottominfos

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.DevelopmentPolicy
import com.dravotix.ancientstar1.core.game.modes.tutorial.EndStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.ColonyController
import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.capitalize
import com.dravotix.ancientstar1.core.util.toString
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.dialogs.StimulusDescription

/**
 * Bottom info panel for a colony the viewing player owns. The listeners call onDataChange after
 * each edit they make, so the host can refresh.
 */
class OwnColonyInfo(val rootView: AppViewModel, val onDataChange: () -> Unit):
	ABottomInfo(R.layout.bottomsheet_own_colony, R.layout.panel_own_colony_info)
{
	lateinit var colony: ColonyController
	lateinit var player: PlayerController
	
	lateinit var industryOutput: TextView
	lateinit var researchOutput: TextView
	lateinit var supplyOutput: TextView
	lateinit var stimulusFactor: TextView
	
	lateinit var reinforcementTypes: TextView
	lateinit var pickRallyText: TextView
	lateinit var shipRouting: ViewGroup
	
	lateinit var developmentText: TextView
	lateinit var stimulateRow: View
	
	/**
	 * Before the tutorial reaches EndStep, this hides the rally, routing, supply and stimulus
	 * controls. It never makes them visible again.
	 */
	override fun modeUpdate(controller: TutorialModeController) {
		val impl = controller.mode
		if(impl.step !is EndStep) {
			shipRouting.isVisible = false
			pickRallyText.isVisible = false
		}
		if(impl.step !is EndStep) {
			supplyOutput.isVisible = false
			stimulateRow.isVisible = false
		}
	}
	
	
	/**
	 * Chooses the text by ordinal: 0 none, 1 optimize, 2 full. Any other ordinal throws, so a new
	 * DevelopmentPolicy value needs its own string here.
	 */
	fun developmentPolicyDescription(policy: DevelopmentPolicy) =
		developmentText.let { it.text = when(policy.ordinal) {
			0 -> context.getString(R.string.factory_priority_none)
			1 -> context.getString(R.string.factory_priority_optimize)
			2 -> context.getString(R.string.factory_priority_full)
			else -> throw NoWhenBranchMatchedException()
		}}
	fun factoryPriorityDescription() {
		val description = GeneralDescription()
		val bundle = bundleOf("TITLE" to R.string.factory_priority_description_title,
			"SUBJECT" to R.string.factory_priority_description_text)
		bundle.putStringArray("ARGS", arrayOf<String>())
		description.arguments = bundle
		description.show(fragmentManager, "factory_priority_description")
	}
	fun focusDescription() {
		val description = GeneralDescription()
		val bundle = bundleOf("TITLE" to R.string.focus_description_title,
			"SUBJECT" to R.string.focus_description_text)
		bundle.putStringArray("ARGS", arrayOf<String>())
		description.arguments = bundle
		description.show(fragmentManager, "focus_description")
	}
	
	/**
	 * Scales the icon to one text line tall and keeps its aspect ratio. For example, lineHeight 40
	 * on a 64x32 drawable gives bounds 80x40. The multiplication happens before the integer
	 * division. A drawable id that does not resolve throws.
	 */
	fun giveIcon(view: TextView, drawableId: Int) {
		val drawable = context.getDrawable(drawableId)!!
		drawable.setBounds(0, 0, view.lineHeight*drawable.intrinsicWidth/drawable.intrinsicHeight, view.lineHeight)
		view.setCompoundDrawables(null, null, drawable, null)
	}
	
	fun stimulationDescription() = StimulusDescription().apply { arguments = Bundle().apply {
		// The dialog gets the size of supplyExpanse without its sign. Population must be non-null.
		putFloat("EXPENSES", Math.abs(colony.supplyExpanse))
		putFloat("POP", colony.population!!)
		putFloat("TECH", player.player.stimulusTech)
	} }.show(fragmentManager, "stimulation_description")
	
	fun updateOutputs() {
		industryOutput.text = toString(1, colony.industryPoints)
		val research = colony.activeResearch + colony.passiveResearch
		researchOutput.text = toString(1, research)
		// Supply is 0 without Own intel. Otherwise it is (population + workableFactories) * 0.1,
		// times 2.5 on a Gems star, plus supplyExpanse. Example: pop 10 and 20 factories give 3.0,
		// or 7.5 on Gems; adding -2 gives 5.5.
		val supply = if(colony.intelLevel < IntelLevel.Own) 0f
		else with(colony.colony) {
			(population + workableFactories)*0.1f*(if(star.trait == TraitType.Gems) 2.5f else 1f)
		} + colony.supplyExpanse
		supplyOutput.text = toString(1, supply)
		// The player's stimulusFactor is shown only while stimulate is set, otherwise "1".
		// stimulate must be non-null.
		stimulusFactor.text = context.getString(R.string.multiplier_placeholder,
			if(colony.stimulate!!) toString(1, player.player.stimulusFactor) else "1")
	}
	
	fun updateRallyText() {
		// Without Own intel the colony counts as not rallying. A null per-colony doesRally falls
		// back to the owner's defaultRally.
		val doesRally = if(colony.intelLevel < IntelLevel.Own) false
			else with(colony.colony) { this.doesRally ?: owner.defaultRally }
		// Each choice is wrapped in underline HTML and converted to a spannable.
		pickRallyText.text = when {
			!doesRally -> "<u>${context.getString(R.string.rally_no)}</u>"
			colony.rallyTo == null -> "<u>${context.getString(R.string.rally_nearest)}</u>"
			else -> "<u>${context.getString(R.string.rally_to_star,
				context.nameOf(colony.rallyTo!!, StarNameLength.ShortPrefix))}</u>"
		}.let { htmlToSpannable(it) }
	}
	
	fun updateReinforcement() {
		// A null reinforcement flag counts as off, so with both off the list has no entries.
		val types = mutableListOf<Int>().apply {
			if(colony.reinforcePopulation == true) add(R.string.reinforce_population)
			if(colony.reinforceTroops == true) add(R.string.reinforce_troops)
		}
		reinforcementTypes.text = types.joinToString(transform = { context.getString(it) }).capitalize()
	}
}
