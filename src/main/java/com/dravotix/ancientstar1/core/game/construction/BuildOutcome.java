/*
 * Three build states; every AConstructionProgress starts at Built when constructed.
 */
package com.dravotix.ancientstar1.core.game.construction;

public enum BuildOutcome {
	Built,
	Blocked,
	Unfinished;
}
