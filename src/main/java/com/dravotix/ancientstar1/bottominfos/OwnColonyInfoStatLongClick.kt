/*
 * Opens the explanation dialog for one colony figure on long click, after telling a tutorial
 * controller that colony details were opened. Kind 0 is industry, 1 research, 2 population, 3
 * factories, and any other kind troops. Most dialogs get their numbers in a Bundle, but research
 * reads a ColonyView placed on the shared view model instead. Extras such as invention levels and
 * survival-mode bonuses are added only when they apply, so those keys can be absent.
 */
package com.dravotix.ancientstar1.bottominfos

import android.os.Bundle
import android.view.View
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.SurvivalModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.IntelLevel
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.dialogs.ColonyView
import com.dravotix.ancientstar1.dialogs.FactoryDescription
import com.dravotix.ancientstar1.dialogs.IndustryOutputDescription
import com.dravotix.ancientstar1.dialogs.PopulationDescription
import com.dravotix.ancientstar1.dialogs.ResearchOutputDescription
import com.dravotix.ancientstar1.dialogs.TroopsDescription

class OwnColonyInfoStatLongClick(
	private val controller: IGameModeController,
	private val info: OwnColonyInfo,
	private val playerController: PlayerController,
	private val metaController: MetaGameController,
	private val kind: Int):
	View.OnLongClickListener
{
	override fun onLongClick(v: View): Boolean {
		(controller as? TutorialModeController)?.onColonyDetails()
		val colony = info.colony
		when(kind) {
			0 -> {
				val player = playerController.player
				IndustryOutputDescription().apply {
					arguments = Bundle().apply {
						putFloat("POP", colony.population!!)
						val factories = colony.factories!!
						// Factories count toward industry only up to factoriesBonus times
						// population, at 3 each: population 5 and bonus 2 give a limit of 10, so
						// 14 factories count as 30.
						val factoryLimit = metaController.factoriesBonus*colony.population!!
						putFloat("FACTORIES", 3f*(if(factories <= factoryLimit) factories else factoryLimit))
						putFloat("TECH", player.productionFactor)
						putBoolean("RICH", colony.star.trait == TraitType.Rich)
						// STIM is 1 unless stimulate is on.
						putFloat("STIM", if(colony.stimulate == true) player.stimulusFactor else 1f)
						putFloat("OUT", colony.industryPoints)
					}
				}.show(info.fragmentManager, "industry_description")
			}
			1 -> {
				// Set before show, because this dialog gets no arguments.
				info.rootView.colonyInfo = ColonyView(colony, playerController, metaController)
				ResearchOutputDescription().show(info.fragmentManager, "research_description")
			}
			2 -> PopulationDescription().apply {
				arguments = Bundle().apply {
					putInt("SIZE", colony.star.size!!)
					putFloat("POP", colony.population!!)
					putFloat("NEXT_POP", colony.nextPopulation!!)
					putBoolean("PLEASANT", colony.star.trait == TraitType.Pleasant)
					// NATALISM is the level of the first effective PopGrowth invention; with none,
					// the key is absent.
					playerController.player.effectiveInventions
						.firstOrNull { it.group == InventionType.PopGrowth }
						?.let { putInt("NATALISM", it.level) }
					// VOID_ECO is added only in survival mode.
					if(playerController.mode is SurvivalModeController)
						putFloat("VOID_ECO", metaController.voidEcoBonus)
				}
			}.show(info.fragmentManager, "population_description")
			3 -> FactoryDescription().apply {
				arguments = Bundle().apply {
					putInt("SIZE", colony.star.size!!)
					putBoolean("FOCUS", colony.buildFocus!!)
					putFloat("POP", colony.population!!)
					// In survival mode the factory dialog also gets the void economy and
					// factoriesBonus values.
					if(playerController.mode is SurvivalModeController) {
						putFloat("VOID_ECO", metaController.voidEcoBonus)
						putFloat("STARLIFT", metaController.factoriesBonus)
					}
				}
			}.show(info.fragmentManager, "factory_description")
			else -> TroopsDescription().apply {
				arguments = Bundle().apply {
					putInt("SIZE", colony.star.size!!)
					putFloat("FACTORIES", colony.factories!!)
					// nextTroops is taken only with own-level intel. TROOP_DELTA is next minus
					// current troops, so 8 next and 6.5 now give 1.5.
					val nextTroops = colony.colony.nextTroops.takeIf { colony.intelLevel >= IntelLevel.Own }
					putFloat("TROOP_DELTA", nextTroops!! - colony.troops!!)
					// MILITARIZATION comes from the first effective TroopGrowth invention and is
					// absent without one.
					playerController.player.effectiveInventions
						.firstOrNull { it.group == InventionType.TroopGrowth }
						?.let { putInt("MILITARIZATION", it.level) }
					if(playerController.mode is SurvivalModeController)
						putFloat("VOID_ECO", metaController.voidEcoBonus)
				}
			}.show(info.fragmentManager, "troop_description")
		}
		return true
	}
}
