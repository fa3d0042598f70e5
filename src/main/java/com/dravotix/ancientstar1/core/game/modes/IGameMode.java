package com.dravotix.ancientstar1.core.game.modes;

import com.dravotix.ancientstar1.core.game.GameController;
import com.dravotix.ancientstar1.core.game.GameData;
import com.dravotix.ancientstar1.core.gamecreation.GameMap;
import com.dravotix.ancientstar1.core.players.Player;

/** Defines and exerts control over the gameplay occurrences for a specific game creation mode.*/
public interface IGameMode {
	/**
	 * Builds the mode's content for the given game data and map.
	 */
	void build(GameData data, GameMap map);
	
	/**
	 * Hooks this mode to the game data.
	 * @param data the object that will also be passed to the other methods in this instance.
	 */
	void hook(GameData data);
	
	Iterable<Player> getModePlayers();
	
	/**
	 * Creates an instance specific to the owner player.
	 * @param player the owner player.
	 */
	IGameModeController controller(GameData data, Player player);
	
	/**
	 * Takes the GameController, while the other turn callbacks receive only GameData.
	 */
	void onNewTurn(GameController game);
	
	/**
	 * Called once per turn before the per-player onPlayerProcessingEnd calls.
	 */
	void onTurnProcessingBegin(GameData data);
	
	/**
	 * Called after a player finished the processing step in the turn.
	 */
	void onPlayerProcessingEnd(GameData data, Player player);
	
	/**
	 * @return Return true if this game should end.
	 */
	boolean ended(GameData data);
}
