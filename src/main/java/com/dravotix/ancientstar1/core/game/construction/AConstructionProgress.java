package com.dravotix.ancientstar1.core.game.construction;

public abstract class AConstructionProgress {
	public final ConstructionType type;
	public final Cost cost;
	public BuildOutcome buildState;
	
	public float investment;
	
	public AConstructionProgress(ConstructionType type, float costMultiplier, float popCostMultiplier) {
		this.type = type;
		this.cost = new Cost(type.cost * costMultiplier, type.popCost * popCostMultiplier,
							 type.troopCost);
		// New progress starts as Built, not Unfinished.
		buildState = BuildOutcome.Built;
	}
	
	public abstract boolean hasCompletions();
	
	/** True once every ordered unit is complete. */
	public abstract boolean getFinished();
	
	/**
	 * Points invested beyond the last completion, kept toward the next one.
	 */
	public float getProgressPoints() {
		return 0f;
	}
	
	/**
	 * Total industry for amount units when each one adds costGrowth. E.g. cost 30, growth 10,
	 * amount 3 gives (30+15)*3 = 135.
	 */
	public final float cumulativeCostFor(float amount) {
		return (cost.industry + (type.costGrowth * amount) / 2) * amount;
	}
}
