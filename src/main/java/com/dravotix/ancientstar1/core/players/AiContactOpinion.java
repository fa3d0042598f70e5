/*
 * Holds two weights, warWeight and allianceWeight, each starting at -1, plus an int turnUpdated.
 */
package com.dravotix.ancientstar1.core.players;

public final class AiContactOpinion {
    public float warWeight = -1;
    public float allianceWeight = -1;
    public int turnUpdated;
}
