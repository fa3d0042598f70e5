package com.dravotix.ancientstar1.core.game.construction;

/** Represents progress made on constructing an object that can be repeatedly queued.*/
public abstract class AQueueableConstruction extends AConstructionProgress {
	public AQueueableConstruction(ConstructionType type, float costMultiplier,
			float popCostMultiplier) {
		super(type, costMultiplier, popCostMultiplier);
	}
	
	//// Properties ////
	
	/**
	 * Amount of construction completions.
	 */
	public int completions;
	/**
	 * Only a positive count is a completion; zero or negative is not.
	 */
	@Override
	public final boolean hasCompletions() {
		return completions > 0;
	}
	
	/**
	 * Units requested by the order; getTotalCost in subclasses scales cost by this amount.
	 */
	public abstract int getOrderedAmount();
	
	@Override
	public final boolean getFinished() {
		return completions >= getOrderedAmount();
	}
	
	/**
	 * Leftover toward the next unit; once the order is complete it can exceed one unit's cost.
	 */
	@Override
	public final float getProgressPoints() {
		return investment - completions * cost.industry;
	}
	
	/** Units of the order still to build. */
	public final int getRemainingAmount() {
		return getOrderedAmount() - completions;
	}
	
	/** Calculates the max build amount available with the given resources.*/
	public abstract int buildLimit(Resources resources);
	
	public abstract Cost getTotalCost();
}
