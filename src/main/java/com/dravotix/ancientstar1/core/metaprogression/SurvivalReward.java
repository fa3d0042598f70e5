/*
 * Reward source holding a turn count. Every instance reports value 1 and is equal to every other
 * SurvivalReward. increment subtracts the given amount from the turn, clamped at zero.
 */
package com.dravotix.ancientstar1.core.metaprogression;

import androidx.annotation.Nullable;

/**
 * A source that produces QBits for each turn survived in-game.
 */
public final class SurvivalReward implements IQubitSource {
    public final int turn;

    public SurvivalReward(final int turn) {
        this.turn = turn;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        // Equality ignores turn: any two SurvivalReward instances are equal, which matches the
        // constant hashCode.
        return obj == this ||
                SurvivalReward.class.equals(obj != null ? obj.getClass() : null);
    }

    @Override
    public int hashCode() {
        return 109;
    }

    @Override
    public int getValue() {
        return 1;
    }

    @Override
    public int increment(final int amount) {
        // Clamped at zero; for example, with turn 5, an amount of 3 returns 2 and an amount of 8
        // returns 0.
        final int remaining = turn - amount;
        return remaining >= 0 ? remaining : 0;
    }
}
