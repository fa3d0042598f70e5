/*
 * Six map traits: Normal comes first at ordinal zero, then five others.
 */
package com.dravotix.ancientstar1.core.map;

public enum TraitType {
        Normal,
        Ancient,
        Rich,
        Gems,
        Pleasant,
        Ruins
    }
