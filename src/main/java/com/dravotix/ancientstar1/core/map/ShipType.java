/*
 * Five fixed ship types; each constant's ordinal follows its declaration order.
 */
package com.dravotix.ancientstar1.core.map;

public enum ShipType {
        Cruiser,
        Destroyer,
        Battleship,
        ColonyShip,
        TroopTransport
    }
