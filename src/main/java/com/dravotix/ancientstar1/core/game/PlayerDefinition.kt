/*
 * Holds the setup for one player.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.players.AiData
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.players.PlayerModifiers
import com.dravotix.ancientstar1.core.players.PlayerType

/**
 * Color is required. The name, type, modifiers and AI data may be null.
 */
class PlayerDefinition(
	val name: String?,
	val color: PlayerColor,
	val type: PlayerType?,
	val modifiers: PlayerModifiers?,
	val aiData: AiData?
)
