package com.dravotix.ancientstar1.core.game.construction;

/**
 * Holds research and construction funds obtained in a turn, plus previous ones
 * obtained in previous turns that haven't been spent.
 */
public final class Investment {
	/** Stores previous investments that weren't spent for creating objects.*/
	public float stockpile;
	/** Stores investments made this turn.*/
	public float newPoints;
	
	/**
	 * Float fields default to 0, so both value-less constructors leave stockpile and newPoints at
	 * 0.
	 */
	public Investment() {
		stockpile = 0f;
		newPoints = 0f;
	}
	
	/** Leaves both values at zero.*/
	public Investment(int flags) {}
	
	/**
	 * Stockpile is carried over from earlier turns; newPoints is this turn's income.
	 */
	public Investment(float stockpile, float newPoints) {
		this.stockpile = stockpile;
		this.newPoints = newPoints;
	}
}
