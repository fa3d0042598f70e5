/*
 * Four star name length options, declared from None up to Full, so ordinal() follows that order.
 */
package com.dravotix.ancientstar1.core.map;

public enum StarNameLength {
    None,
    Minimal,
    ShortPrefix,
    Full,
}
