/*
 * Two AI difficulty levels: Easy at ordinal zero and Normal at one.
 */
package com.dravotix.ancientstar1.core.players;

public enum AiDifficulty {
        Easy,
        Normal
    }
