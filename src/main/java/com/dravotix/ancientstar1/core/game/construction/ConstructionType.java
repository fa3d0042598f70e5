package com.dravotix.ancientstar1.core.game.construction;

public final class ConstructionType {
	/**
	 * Flags 14 (2|4|8): not cyclic, no pop or troop cost, growth 10. 26: not cyclic, pop cost
	 * only, no growth. 22: not cyclic, troop cost only. 28: cyclic, industry cost only.
	 */
	public static final ConstructionType FACTORY      = new ConstructionType(14, 30f);
	public static final ConstructionType COLONY_SHIP  = new ConstructionType(26, 250f);
	public static final ConstructionType TROOP_SHIP   = new ConstructionType(22, 100f);
	public static final ConstructionType BATTLESHIP   = new ConstructionType(28, 80f);
	public static final ConstructionType DESTROYER    = new ConstructionType(28, 40f);
	public static final ConstructionType CRUISER      = new ConstructionType(28, 40f);
	
	public final float cost;
	/**
	 * Flag indicating if the constructed object can be produced many times.
	 * True unless flag bit 2 is set.
	 */
	public final boolean cyclic;
	/**
	 * Population cost factor.
	 * 1 by default. 0 means there's no cost.
	 */
	public final float popCost;
	/**
	 * Troop cost factor.
	 * 0.2 by default. 0 means there's no cost.
	 */
	public final float troopCost;
	/**
	 * Industry cost added per unit already built.
	 * 10 by default. 0 means the cost doesn't grow.
	 */
	public final float costGrowth;
	
	/**
	 * @param flags Bits that disable features: 2 cyclic, 4 population cost, 8 troop cost,
	 * 16 cost growth.
	 * @param cost Industry cost.
	 */
	@SuppressWarnings("ConstantConditions")
	public ConstructionType(int flags, float cost) {
		// Only bits 2, 4, 8 and 16 are read; any other bit has no effect.
		boolean cyclic = (flags & 2) == 0;
		// Calculate slot states from flags containing their disabled bits, starting from the 3rd bit.
		float populationCost = ((flags & 4) != 0 ? 0f : 1f);
		float troopCost = ((flags & 8) != 0 ? 0f : 0.2f);
		float costGrowth = ((flags & 16) != 0 ? 0f : 10f);
		
		this.cost = cost;
		this.cyclic = cyclic;
		this.popCost = populationCost;
		this.troopCost = troopCost;
		this.costGrowth = costGrowth;
	}
}
