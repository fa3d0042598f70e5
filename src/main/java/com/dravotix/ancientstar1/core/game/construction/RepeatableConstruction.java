/*
 * Tracks a repeatable order with the same cost rules as the nonrepeatable variant; its buildLimit
 * is bounded only by industry, population and troops, not by the ordered amount.
 */
package com.dravotix.ancientstar1.core.game.construction;

/** Progress in building repeatable objects.*/
public final class RepeatableConstruction extends AQueueableConstruction {
	public final int orderedAmount;
	
	/**
	 * @param popCostMultiplier A scalar multiplier applied to the type's pop cost. 1 means full cost.
	 */
	public RepeatableConstruction(ConstructionOrder order, float popCostMultiplier) {
		super(order.type, 1f, popCostMultiplier);
		orderedAmount = order.amount;
	}
	
	@Override
	public final int getOrderedAmount() {
		return orderedAmount;
	}
	
	@Override
	public final Cost getTotalCost() {
		return cost.times(orderedAmount);
	}
	
	@Override
	public final int buildLimit(Resources resources) {
		int result = (int) Math.floor((resources.industry + resources.stockpile)
									  / cost.industry);
		{
			float pop = resources.population;
			float popCost = cost.population;
			if (popCost > 0f) {
				// Population cost includes the constructor's multiplier: at factor 0.5 and full
				// cost 1, population 3 allows 6 units.
				int maxByPop = (int) Math.floor(pop / cost.population);
				if (maxByPop <= 0) {
					result = 0;
				} else if (maxByPop < result) {
					result = maxByPop;
				}
			}
		}{
			float troops = resources.troops;
			float troopCost = cost.troops;
			if (troopCost > 0f) {
				int maxByTroops = (int) Math.floor(troops / troopCost);
				// Zero troops affordable blocks the whole build even if industry and population
				// allow more.
				if (maxByTroops <= 0) {
					result = 0;
				} else if (maxByTroops < result) {
					result = maxByTroops;
				}
			}
		}
		
		return result;
	}
}
