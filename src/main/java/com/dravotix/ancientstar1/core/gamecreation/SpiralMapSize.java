package com.dravotix.ancientstar1.core.gamecreation;

public final class SpiralMapSize {
    public final int radius;
    public final float width;
    public final int arms;

    /**
     * Parameters come in the order width, radius, arms, which differs from the field order.
     */
    public SpiralMapSize(final float width, final int radius, final int arms) {
        this.radius = radius;
        this.width = width;
        this.arms = arms;
    }
}
