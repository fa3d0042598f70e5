/*
 * Four technology kinds; each constant's ordinal follows its declaration order.
 */
package com.dravotix.ancientstar1.core.game;

public enum Technology {
        Chemistry,
        Physics,
        Sociology,
        Mathematics
    }
