/*
 * Event info that carries counts per ship type; the constructor stores the given map reference as
 * is.
 */
package com.dravotix.ancientstar1.game;

import com.dravotix.ancientstar1.core.events.IEventInfo;
import com.dravotix.ancientstar1.core.map.ShipType;

import java.util.Map;

public final class ShipsBuiltTotalInfo implements IEventInfo {
    public final Map<ShipType, Integer> ships;

    public ShipsBuiltTotalInfo(Map<ShipType, Integer> ships) {
        this.ships = ships;
    }
}
