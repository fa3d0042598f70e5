/*
 * Tracks an order for a fixed unit count at the type's base industry cost and a scaled population
 * cost. Total cost is one unit's cost times the ordered amount, and buildLimit counts how many
 * units current resources afford, never above that amount.
 */
package com.dravotix.ancientstar1.core.game.construction;

/** Progress in building nonrepeatable objects.*/
public final class NonrepeatableConstruction extends AQueueableConstruction {
	public final int orderedAmount;
	
	/**
	 * @param popCostMultiplier A scalar multiplier applied to the type's pop cost. 1 means full cost.
	 */
	public NonrepeatableConstruction(ConstructionOrder order, float popCostMultiplier) {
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
		/*
		Also limited by the orderedAmount.
		 */
		
		float availableIndustry = resources.industry + resources.stockpile;
		// Industry plus stockpile over unit cost, floored: 250 available at cost 100 gives 2.
		int result = (int) Math.floor(availableIndustry / cost.industry);
		{
			float population = resources.population;
			float popCost = cost.population;
			if (popCost > 0) {
				int byPopulation = (int) Math.floor(population / popCost);
				// With a population cost, too little population forces zero regardless of
				// industry; the troop check below works the same way.
				if (byPopulation <= 0) {
					result = 0;
				} else if (byPopulation < result) {
					result = byPopulation;
				}
			}
		}{
			float troops = resources.troops;
			float troopCost = cost.troops;
			if (troopCost > 0) {
				int byTroops = (int) Math.floor(troops / troopCost);
				if (byTroops <= 0) {
					result = 0;
				} else if (byTroops < result) {
					result = byTroops;
				}
			}
		}
		
		if (result > orderedAmount) {
			result = orderedAmount;
		}
		return result;
	}
}
