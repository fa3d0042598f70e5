/*
 * Fills the own-colony bottom sheet and panel from a ColonyController. It also wires the controls
 * to small listener classes that write the player's choices back to the colony or its perspective.
 * update must run first: it resolves the colony, the player and the lateinit views. It then sets
 * each control's state with its listener detached and reattaches the listener, so restoring state
 * does not write anything back. Listeners that change the queue, policies or focus call
 * queue.dataChanged, onDataChange and updateOutputs in that order, keeping the list, the caller
 * and the figures in step. In tutorial mode, modeUpdate hides the routing, rally, supply and
 * stimulus views until the tutorial reaches its end step.
 */
package com.dravotix.ancientstar1.bottominfos

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.DevelopmentPolicy
import com.dravotix.ancientstar1.core.game.modes.tutorial.EndStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.ColonyController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.capitalize
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.dialogs.RallyData
import com.dravotix.ancientstar1.dialogs.RallyPointPicker
import com.dravotix.ancientstar1.dialogs.StimulusDescription
import com.dravotix.ancientstar1.game.RunningGame
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.toString

/**
 * Holds the shared AppViewModel, which is used for metagame data, the rally selection and colony
 * data handed to dialogs. It also holds a callback the listeners run after they change the
 * colony's orders or queue.
 */
class OwnColonyInfo(val rootView: AppViewModel, val onDataChange: () -> Unit):
	ABottomInfo(R.layout.bottomsheet_own_colony, R.layout.panel_own_colony_info)
{
	/**
	 * Set by update and read by the listener classes through info.colony, so no listener may fire
	 * before update has run.
	 */
	lateinit var colony: ColonyController
	lateinit var player: PlayerController
	
	/**
	 * These views are kept as fields because updateOutputs, updateRallyText, updateReinforcement,
	 * developmentPolicyDescription and modeUpdate rewrite them after update has found them.
	 */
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
	 * Binds the panels to the colony at star, as seen by the game's current player.
	 */
	fun update(star: StarController, game: RunningGame) {
		// Throws if the star has no colony or there is no current player.
		colony = star.colony!!
		player = game.currentPlayer.value!!
		val mode = game.mode
		val meta = rootView.metagame.controller
		// Looks in the top layout first when it exists and falls back to the bottom layout, so one
		// id works whichever of the two inflated layouts holds the view.
		fun <T : View> find(id: Int): T = topLayout?.findViewById<T>(id) ?: bottomLayout.findViewById(id)

		industryOutput = find(R.id.industry_output)
		researchOutput = find(R.id.research_output)
		supplyOutput = find(R.id.supply_output)
		stimulusFactor = find(R.id.stimulus_factor)
		reinforcementTypes = find(R.id.reinforcement_types)
		pickRallyText = find(R.id.pick_rally_text)
		shipRouting = find(R.id.ship_routing)
		developmentText = find(R.id.development_text)
		stimulateRow = find(R.id.stimulate_row)

		find<TextView>(R.id.colony_name).text = nameOf(context, star, StarNameLength.Full)
		find<View>(R.id.colony_name).setOnLongClickListener { starTypeDescription(star); true }
		find<TextView>(R.id.colony_population).text = context.getString(R.string.amount_of_limit,
			toString(1, colony.population!!), toString(1, colony.populationLimit!!))
		find<TextView>(R.id.colony_factories).text = context.getString(R.string.amount_of_limit,
			toString(1, colony.factories!!), toString(1, colony.factoryLimit!!))
		find<TextView>(R.id.colony_troops).text = toString(1, colony.troops!!)
		// The last argument picks the dialog, matching the when in OwnColonyInfoStatLongClick: 0
		// industry, 1 research, 2 population, 3 factories, 4 troops.
		industryOutput.setOnLongClickListener(OwnColonyInfoStatLongClick(mode, this, player, meta, 0))
		researchOutput.setOnLongClickListener(OwnColonyInfoStatLongClick(mode, this, player, meta, 1))
		find<View>(R.id.colony_population).setOnLongClickListener(OwnColonyInfoStatLongClick(mode, this, player, meta, 2))
		find<View>(R.id.colony_factories).setOnLongClickListener(OwnColonyInfoStatLongClick(mode, this, player, meta, 3))
		find<View>(R.id.colony_troops).setOnLongClickListener(OwnColonyInfoStatLongClick(mode, this, player, meta, 4))
		// The three-argument constructor yields kind 0, the supply output dialog.
		supplyOutput.setOnLongClickListener(OwnColonyInfoSupplyShipLongClick(this, player, meta))

		// One adapter for the construction queue is shared by the policy, seek bar, build and
		// remove listeners, so each of them can refresh the list after changing the colony.
		val queue = ConstructionQueueAdapter(find(R.id.construction_queue), colony)

		val buildFocus = find<CheckBox>(R.id.build_focus_check)
		// The listener is removed before isChecked is set, so restoring the stored value does not
		// run OwnColonyInfoPolicyCheck and write it back; a null buildFocus shows as unchecked.
		buildFocus.setOnCheckedChangeListener(null)
		buildFocus.isChecked = colony.buildFocus == true
		buildFocus.setOnCheckedChangeListener(OwnColonyInfoPolicyCheck(this, queue, 0))
		buildFocus.setOnLongClickListener(OwnColonyInfoBuildLongClick(mode, this, 0))

		val stimulate = find<CheckBox>(R.id.stimulate_check)
		stimulate.setOnCheckedChangeListener(null)
		stimulate.isChecked = colony.stimulate == true
		stimulate.setOnCheckedChangeListener(OwnColonyInfoPolicyCheck(this, queue, 1))
		// Kinds 0, 1 and 2 all open the stimulation description.
		stimulateRow.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 0))
		stimulate.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 1))
		stimulusFactor.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 2))

		val development = find<SeekBar>(R.id.development_bar)
		development.setOnSeekBarChangeListener(null)
		// The bar's steps are the policy ordinals: with three policies max is 2, so every progress
		// value indexes DevelopmentPolicy.values() in range.
		development.max = DevelopmentPolicy.values().size - 1
		development.progress = colony.colony.developFocus.ordinal
		development.setOnSeekBarChangeListener(OwnColonyInfoSeekBarListener(this, queue))
		developmentText.setOnLongClickListener(OwnColonyInfoBuildLongClick(mode, this, 1))
		developmentPolicyDescription(colony.colony.developFocus)

		// The row is shown only when, with own-level intel, troops are below a third of capacity
		// or population is below a third of its limit. Each threshold is at least 3: capacity 12
		// gives 4, and capacity 6 gives 3.
		find<View>(R.id.reinforcement_row).isVisible = OwnColonyInfoAction(this, 0)() as Boolean
		updateReinforcement()

		val rally = find<CheckBox>(R.id.rally_check)
		val avoid = find<CheckBox>(R.id.avoid_check)
		rally.setOnCheckedChangeListener(null)
		avoid.setOnCheckedChangeListener(null)
		// The two boxes exclude each other. Checking rally unchecks avoid, whose listener then
		// calls setAvoid(false); checking avoid unchecks rally, which removes the rally point.
		rally.isChecked = colony.colony.star in colony.perspective.rallyPoints
		avoid.isChecked = colony.colony.star in colony.perspective.avoidPoints
		rally.setOnCheckedChangeListener(OwnColonyInfoOrderCheck(this, 0, avoid))
		avoid.setOnCheckedChangeListener(OwnColonyInfoMarkCheck(star, rally, this, 0))
		rally.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 5))
		avoid.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 8))

		// The rally text opens the picker for this colony's rally target.
		pickRallyText.setOnClickListener {
			// The picker's data is stored on the view model before the dialog is shown; when
			// invoked, OwnColonyInfoAction kind 1 re-runs updateRallyText.
			rootView.rallySelection = RallyData(star, player, star, OwnColonyInfoAction(this, 1))
			RallyPointPicker().show(fragmentManager, "rally_point_picker")
		}
		pickRallyText.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 4))
		updateRallyText()

		// The list index becomes the kind, so this order must match the when in
		// OwnColonyInfoBuildClick, from 0 battleship to 4 troop ship.
		listOf(R.id.build_battleship, R.id.build_destroyer, R.id.build_cruiser, R.id.build_colony_ship,
			R.id.build_troop_ship).forEachIndexed { kind, id ->
			find<Button>(id).setOnClickListener(OwnColonyInfoBuildClick(this, queue, mode, kind))
		}
		find<View>(R.id.build_battleship).setOnLongClickListener(OwnColonyInfoBuildLongClick(mode, this, 2))
		find<View>(R.id.build_destroyer).setOnLongClickListener(OwnColonyInfoBuildLongClick(mode, this, 3))
		find<View>(R.id.build_cruiser).setOnLongClickListener(OwnColonyInfoBuildLongClick(mode, this, 4))
		// Kinds 1 and 2 of OwnColonyInfoSupplyShipLongClick are the colony ship and troop ship
		// descriptions.
		find<View>(R.id.build_colony_ship).setOnLongClickListener(OwnColonyInfoSupplyShipLongClick(mode, player, this, 1))
		find<View>(R.id.build_troop_ship).setOnLongClickListener(OwnColonyInfoSupplyShipLongClick(mode, player, this, 2))

		val removeLast = find<View>(R.id.remove_last)
		removeLast.setOnClickListener {
			// Drops the last queued project, then refreshes the same way the build buttons do.
			colony.cancelLast()
			queue.dataChanged()
			onDataChange()
			updateOutputs()
		}
		removeLast.setOnLongClickListener(OwnColonyInfoOptionLongClick(this, 7))

		// Outputs are filled once every field is set. The tutorial hiding runs afterwards so that
		// it overrides the visibility set above.
		updateOutputs()
		(mode as? TutorialModeController)?.let { modeUpdate(it) }
	}
	
	/**
	 * Before the tutorial reaches EndStep, this hides ship routing, the rally text, the supply
	 * output and the stimulate row; it never sets them visible again.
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
	 * Chooses the text for the policy; the when names every value, so a new
	 * DevelopmentPolicy value needs its own string here.
	 */
	fun developmentPolicyDescription(policy: DevelopmentPolicy) =
		developmentText.let { it.text = when(policy) {
			DevelopmentPolicy.None -> context.getString(R.string.factory_priority_none)
			DevelopmentPolicy.Optimal -> context.getString(R.string.factory_priority_optimize)
			DevelopmentPolicy.Full -> context.getString(R.string.factory_priority_full)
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
	 * Puts the drawable to the right of the text, scaled to the line height with its aspect ratio
	 * kept: a 64x32 image at line height 20 gets width 20*64/32 = 40. Multiplying before dividing
	 * leaves integer truncation to the last step.
	 */
	fun giveIcon(view: TextView, drawableId: Int) {
		val drawable = context.getDrawable(drawableId)!!
		drawable.setBounds(0, 0, view.lineHeight*drawable.intrinsicWidth/drawable.intrinsicHeight, view.lineHeight)
		view.setCompoundDrawables(null, null, drawable, null)
	}
	
	/**
	 * EXPENSES gets the absolute value of supplyExpanse, which updateOutputs adds to supply as it
	 * is.
	 */
	fun stimulationDescription() = StimulusDescription().apply { arguments = Bundle().apply {
		putFloat("EXPENSES", Math.abs(colony.supplyExpanse))
		putFloat("POP", colony.population!!)
		putFloat("TECH", player.player.stimulusTech)
	} }.show(fragmentManager, "stimulation_description")
	
	fun updateOutputs() {
		industryOutput.text = toString(1, colony.industryPoints)
		// The research figure shown is active plus passive research.
		val research = colony.activeResearch + colony.passiveResearch
		researchOutput.text = toString(1, research)
		// Supply is (population + workableFactories) * 0.1, times 2.5 on a Gems star, plus
		// supplyExpanse; without own-level intel it is 0. Population 10 and 20 workable factories
		// give 3.0, or 7.5 with Gems, and a supplyExpanse of -1.5 takes 3.0 down to 1.5.
		val supply = if(colony.intelLevel < IntelLevel.Own) 0f
		else with(colony.colony) {
			(population + workableFactories)*0.1f*(if(star.trait == TraitType.Gems) 2.5f else 1f)
		} + colony.supplyExpanse
		supplyOutput.text = toString(1, supply)
		// Shows the player's stimulus factor only while stimulate is on, otherwise 1.
		stimulusFactor.text = context.getString(R.string.multiplier_placeholder,
			if(colony.stimulate!!) toString(1, player.player.stimulusFactor) else "1")
	}
	
	fun updateRallyText() {
		// The colony's own doesRally wins; when it is null the owner's defaultRally applies.
		// Without own-level intel the colony counts as not rallying.
		val doesRally = if(colony.intelLevel < IntelLevel.Own) false
			else with(colony.colony) { this.doesRally ?: owner.defaultRally }
		// Three texts are possible: no rally, rally to the nearest point when rallyTo is null, or
		// rally to the named star. Each is underlined HTML turned into a spannable.
		pickRallyText.text = when {
			!doesRally -> "<u>${context.getString(R.string.rally_no)}</u>"
			colony.rallyTo == null -> "<u>${context.getString(R.string.rally_nearest)}</u>"
			else -> "<u>${context.getString(R.string.rally_to_star,
				nameOf(context, colony.rallyTo!!, StarNameLength.ShortPrefix))}</u>"
		}.let { it.htmlToSpannable() }
	}
	
	fun updateReinforcement() {
		// Lists population before troops and joins them with the default ", " separator; with
		// neither flag set the joined text is empty.
		val types = mutableListOf<Int>().apply {
			if(colony.reinforcePopulation == true) add(R.string.reinforce_population)
			if(colony.reinforceTroops == true) add(R.string.reinforce_troops)
		}
		reinforcementTypes.text = types.joinToString(transform = { context.getString(it) }).capitalize()
	}
}
