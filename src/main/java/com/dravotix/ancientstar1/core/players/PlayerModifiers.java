package com.dravotix.ancientstar1.core.players;

/**
 * Modifiers read by and affecting player's turn processing
 */
public final class PlayerModifiers {
    /**
     * Both fields are final, so changing a modifier means building a new instance.
     */
    public final float production;
    public final float research;

    public PlayerModifiers(float production, float research) {
        this.production = production;
        this.research = research;
    }

    public PlayerModifiers() {
        this(1, 1);
    }
}
