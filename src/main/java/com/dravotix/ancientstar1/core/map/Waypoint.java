package com.dravotix.ancientstar1.core.map;

import androidx.annotation.NonNull;

/**
 * Pairs a star with an arrival time; both are fixed at construction.
 */
public final class Waypoint {
    @NonNull
    public final StarController star;
    /**
     * The time at which the spacecraft will arrive at this waypoint
     */
    public final float time;

    public Waypoint(@NonNull final StarController star, final float time) {
        this.star = star;
        this.time = time;
    }
}
