/*
 * Three relation states, War, Peace and Alliance, in ordinal order.
 */
package com.dravotix.ancientstar1.core.players;

public enum RelationType {
        War,
        Peace,
        Alliance
    }
