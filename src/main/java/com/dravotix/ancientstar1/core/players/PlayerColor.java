/*
 * Eight player colors plus None, which is declared last at ordinal eight.
 */
package com.dravotix.ancientstar1.core.players;

public enum PlayerColor {
        Red,
        Green,
        Blue,
        Yellow,
        Pink,
        Cyan,
        Orange,
        Grey,
        None
    }
