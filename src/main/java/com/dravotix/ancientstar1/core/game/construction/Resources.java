package com.dravotix.ancientstar1.core.game.construction;

/**
 * Inputs to buildLimit, where industry and stockpile are summed into one budget.
 */
public final class Resources {
	public float industry;
	/** Stockpiled points of construction investment.*/
	public float stockpile;
	public float population;
	public float troops;
}
