/*
 * Five star kinds; Normal is declared first, so its ordinal is zero.
 */
package com.dravotix.ancientstar1.core.map;

public enum StarType {
        Normal,
        Dwarf,
        Giant,
        Nebula,
        Debris
    }
