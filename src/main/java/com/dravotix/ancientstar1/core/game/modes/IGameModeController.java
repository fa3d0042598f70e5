package com.dravotix.ancientstar1.core.game.modes;

/**
 * Per-player view of a game mode, created by IGameMode.controller for one owner player.
 */
public interface IGameModeController {
	/**
	 * Returns the tasks for a human player to complete.
	 */
	Iterable<TaskInfo> getTasks();
	
	/** Returns messages for the human player.*/
	Iterable getMessages();
	
	/**
	 * Id of the text describing this game mode.
	 */
	String getModeDescriptionId();
	
	/**
	 * Parameters substituted into the game mode description text.
	 */
	String[] getModeDescriptionParams();
}
