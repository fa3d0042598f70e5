package com.dravotix.ancientstar1.core.util;

import androidx.activity.ComponentActivity$$ExternalSyntheticLambda1;

import kotlin.SynchronizedLazyImpl;

public final class Arc {
    public final Circle parent;

    /** Point in center of arc relative to parent */
    public final Vector2 facing;

    /** Determines if arc is greater than 180 degrees */
    public final float openness;

    /** Arc points, computed on first access */
    public final SynchronizedLazyImpl points$delegate;

    public Arc(Circle parent, Vector2 facing, float openness) {
        this.parent = parent;
        this.facing = facing;
        this.openness = openness;
        // Captures this, but the lambda only runs on first access after construction; concurrent
        // first reads wait for one computation.
        points$delegate = new SynchronizedLazyImpl(new ComponentActivity$$ExternalSyntheticLambda1(14, this));
    }
}
