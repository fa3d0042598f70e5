package com.dravotix.ancientstar1.core.game;

import com.dravotix.ancientstar1.core.players.PlayerInfo;
import kotlin.jvm.functions.Function0;

/**
 * A turn is run either through a PlayerInfo managed by the app or by a supplied function.
 */
public abstract class TurnPlayer {
	public static final class AppManagedPlayer extends TurnPlayer {
		public final PlayerInfo info;
		
		public AppManagedPlayer(PlayerInfo info) {
			this.info = info;
		}
	}
	
	/**
	 * Represents a player whose turn is run by local code.
	 */
	public static final class LocalCodePlayer extends TurnPlayer {
		/** Runs the player's turn. */
		public final Function0 run;
		
		public LocalCodePlayer(Function0 run) {
			this.run = run;
		}
	}
}
