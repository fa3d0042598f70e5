/*
 * Four intel levels, declared from None up to Own, so ordinal() follows that order.
 */
package com.dravotix.ancientstar1.core.map;

public enum IntelLevel{
    None,
    Vision,
    Presence,
    Own,
}
