/*
 * Holds the game data together with selection and AI state for each player. The selected-star and
 * selected-fleet maps are passed by reference into each PlayerController made here, so a selection
 * change made through one controller shows up in these maps.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.players.AiData
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.PlayerType

class GameController(val data: GameData) {
	//each main player starts with its most populous colony selected
	val selectedStars = data.mainPlayers.associateWith {
		// Players with no colonies map to null. The !! cannot fail because the filter keeps only
		// stars with a colony.
		data.starMap.filter { s -> s.colony?.owner == it }.maxByOrNull { s -> s.colony!!.population }
	}.toMap(LinkedHashMap())
	val selectedFleets = hashMapOf<Player, FleetController?>()
	val ais = mutableMapOf<Player, AiData>()
	val globalEvents = mutableListOf<Any>()

	fun makePlayerController(info: PlayerInfo) =
		PlayerController(
			this,
			info.player,
			if (info.player.type == PlayerType.LocalHuman) data.cheats else Cheats(),
			selectedStars,
			selectedFleets)

	val logger: (String) -> Unit = { }
}
