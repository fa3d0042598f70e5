/*
 * Qubit source with fixed values: getValue gives 10 and increment gives 1 whatever the existing
 * count. Every instance equals every other and hashes to 113, so they act as one key.
 */
package com.dravotix.ancientstar1.game;

import com.dravotix.ancientstar1.core.metaprogression.IQubitSource;

public final class WatchAdReward implements IQubitSource {
    @Override
    public int getValue() {
        return 10;
    }

    @Override
    public int increment(int existing) {
        return 1;
    }

    @Override
    public int hashCode() {
        return 113;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj != null && obj.getClass().equals(WatchAdReward.class));
    }
}
