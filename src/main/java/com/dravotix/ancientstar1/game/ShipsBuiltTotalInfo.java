package com.dravotix.ancientstar1.game;

import com.dravotix.ancientstar1.core.events.IEventInfo;

import java.util.Map;

public final class ShipsBuiltTotalInfo implements IEventInfo {
    public final Map ships;

    /**
     * The map is kept by reference, not copied; later caller changes remain visible.
     */
    public ShipsBuiltTotalInfo(Map ships) {
        this.ships = ships;
    }
}
