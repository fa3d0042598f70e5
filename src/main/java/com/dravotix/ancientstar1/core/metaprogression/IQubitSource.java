package com.dravotix.ancientstar1.core.metaprogression;

/**
 * A type of source that produces QBits.
 */
public interface IQubitSource {
    /**
     * @return the amount of QBits produced by this source.
     */
    int getValue();

    /**
     * SurvivalReward returns turn minus amount, floored at 0.
     */
    int increment(int amount);
}
