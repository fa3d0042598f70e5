package com.dravotix.ancientstar1.core.game.construction;

public final class FactoryConstruction extends AConstructionProgress {
	/**
	 * The amount of factories the planet has.
	 */
	public final float builtCount;
	/**
	 * The most factories that may still be built: the planet's target less those built.
	 */
	public final float limit;
	
	public float completions;
	
	public FactoryConstruction(float builtCount, float limit, float costMultiplier) {
		// Pop cost multiplier 0 makes population cost zero; the type is always FACTORY, so
		// costGrowth is 10 and never zero.
		super(ConstructionType.FACTORY, costMultiplier, 0f);
		this.builtCount = builtCount;
		this.limit = limit;
	}
	
	/**
	 * Any positive investment counts, unlike the count-based check in queueable constructions.
	 */
	@Override
	public final boolean hasCompletions() {
		return investment > 0f;
	}
	
	@Override
	public final boolean getFinished() {
		return completions >= limit;
	}
	
	/** Finds out how many factories could be completed with the funds available.*/
	public final float projectedCompletions(float moneyAvailable) {
		// cumulativeCost = (costLevel + amount * costGrowth / 2) * amount
		// x = (cost + amount * growth / 2) * amount
		// x = ((growth / 2) * a^2) + (cost * a)
		// ((growth / 2) * a^2) + (cost * a) = x
		// ((growth / 2) * a^2) + (cost * a) - x= 0
		// then do quadratic formula
		
		float growth = type.costGrowth;
		float unitCost = cost.industry;
		// Adds the cost already sunk into built factories, so the root t is a total count and
		// builtCount is subtracted.
		float x = cumulativeCostFor(builtCount) + moneyAvailable;
		float t1 = -unitCost + (float) Math.sqrt(unitCost*unitCost + 2*growth*x);
		// E.g. cost 30, growth 10, none built, 135 available: sqrt(900+2700) = 60, (60-30)/10 = 3
		// factories.
		float t = t1 / growth;
		float added = t - builtCount;
		
		if (added > limit) {
			return limit;
		} else {
			return added;
		}
	}
}
