package com.dravotix.ancientstar1.core.players;

/**
 * Marks the player data as custom rather than generic
 */
public interface ICustomPlayerData {
}
