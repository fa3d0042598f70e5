package com.dravotix.ancientstar1.core.game.modes

/**
 * Per-player view of a game mode, created by IGameMode.controller for one owner player.
 */
interface IGameModeController {
	/**
	 * Returns the tasks for a human player to complete.
	 */
	val tasks: Iterable<TaskInfo>

	/** Returns messages for the human player: a text array name and an index into it. */
	val messages: Iterable<Pair<String, Int>>

	/**
	 * Id of the text describing this game mode.
	 */
	val modeDescriptionId: String

	/**
	 * Parameters substituted into the game mode description text.
	 */
	val modeDescriptionParams: Array<String>
}
