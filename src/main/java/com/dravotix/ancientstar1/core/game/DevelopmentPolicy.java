/*
 * Three development policy levels, ordered from None through Optimal to Full.
 */
package com.dravotix.ancientstar1.core.game;

public enum DevelopmentPolicy  {
        None,
        Optimal,
        Full
    }
