/*
 * Three player kinds: local human, local AI and neutral, in ordinal order.
 */
package com.dravotix.ancientstar1.core.players;

public enum PlayerType {
        LocalHuman,
        LocalAI,
        Neutral
    }
