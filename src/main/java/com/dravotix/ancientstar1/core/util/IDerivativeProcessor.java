package com.dravotix.ancientstar1.core.util;

/**
 * Derived attributes go stale when components change, so call again afterwards.
 */
public interface IDerivativeProcessor {
    /**
     * Process component list to calculate derived attributes
     */
    void calculateDerivatives();
}
