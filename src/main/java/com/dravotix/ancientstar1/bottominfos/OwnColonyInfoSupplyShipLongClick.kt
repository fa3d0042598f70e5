/*
 * Long-click help for the supply output and for the colony and troop ship buttons. The private
 * constructor keeps one untyped controller, and the two public constructors decide what it holds.
 * The three-argument one sets kind 0 with the MetaGameController, while the four-argument one
 * takes the kind with the game-mode controller. Kind 0 puts a ColonyView on the view model and
 * opens the supply dialog; the ship kinds notify a tutorial controller and open a general
 * description.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.View
import androidx.core.os.bundleOf
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.dialogs.ColonyView
import com.dravotix.ancientstar1.dialogs.GeneralDescription
import com.dravotix.ancientstar1.dialogs.SupplyOutputDescription

class OwnColonyInfoSupplyShipLongClick private constructor(
	private val kind: Int,
	private val info: OwnColonyInfo, private val playerController: PlayerController,
	private val controller: Any
): View.OnLongClickListener {
	constructor(info: OwnColonyInfo, playerController: PlayerController, metaController: MetaGameController):
		this(0, info, playerController, metaController)
	
	constructor(controller: IGameModeController, playerController: PlayerController, info: OwnColonyInfo, kind: Int):
		this(kind, info, playerController, controller)
	
	override fun onLongClick(v: View): Boolean {
		when(kind) {
			0 -> {
				val metaController = controller as MetaGameController
				// Set before show, because the supply dialog gets no arguments.
				info.rootView.colonyInfo = ColonyView(info.colony, playerController, metaController)
				SupplyOutputDescription().show(info.fragmentManager, "supply_description")
			}
			1 -> {
				val gameMode = controller as IGameModeController
				val player = playerController.player
				(gameMode as? TutorialModeController)?.onConstructionDetails()
				val description: GeneralDescription
				// When the NoncombatAttack bonus (default 0) is positive, the text2 string gets
				// the bonus as its single argument, so 0.5 becomes "0.5". Otherwise the plain text
				// is used with no arguments.
				if(player.bonus(InventionType.NoncombatAttack, 0f) > 0f) {
					val args = arrayOf(player.bonus(InventionType.NoncombatAttack, 0f).toString())
					description = GeneralDescription()
					val bundle = bundleOf("TITLE" to R.string.colony_ship_description_title,
						"SUBJECT" to R.string.colony_ship_description_text2)
					bundle.putStringArray("ARGS", args)
					description.arguments = bundle
				}
				else {
					description = GeneralDescription()
					val bundle = bundleOf("TITLE" to R.string.colony_ship_description_title,
						"SUBJECT" to R.string.colony_ship_description_text)
					bundle.putStringArray("ARGS", arrayOf<String>())
					description.arguments = bundle
				}
				description.show(info.fragmentManager, "colony_ship_description")
			}
			else -> {
				val gameMode = controller as IGameModeController
				val player = playerController.player
				(gameMode as? TutorialModeController)?.onConstructionDetails()
				val description: GeneralDescription
				if(player.bonus(InventionType.NoncombatAttack, 0f) > 0f) {
					val args = arrayOf(player.bonus(InventionType.NoncombatAttack, 0f).toString())
					description = GeneralDescription()
					val bundle = bundleOf("TITLE" to R.string.troop_ship_description_title,
						"SUBJECT" to R.string.troop_ship_description_text2)
					bundle.putStringArray("ARGS", args)
					description.arguments = bundle
				}
				else {
					description = GeneralDescription()
					val bundle = bundleOf("TITLE" to R.string.troop_ship_description_title,
						"SUBJECT" to R.string.troop_ship_description_text)
					bundle.putStringArray("ARGS", arrayOf<String>())
					description.arguments = bundle
				}
				description.show(info.fragmentManager, "troop_ship_description")
			}
		}
		return true
	}
}
