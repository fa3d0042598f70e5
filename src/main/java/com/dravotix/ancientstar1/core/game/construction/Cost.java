package com.dravotix.ancientstar1.core.game.construction;

public final class Cost {
	public final float industry;
	public final float population;
	public final float troops;
	
	public Cost(float industry, float population, float troops) {
		this.industry = industry;
		this.population = population;
		this.troops = troops;
	}
	
	/** Multiplies the cost values by the specified factor.*/
	public final Cost times(int factor) {
		// Each field scales independently; factor 0 gives an all-zero cost and a negative factor a
		// negative one.
		return new Cost(industry * factor, population * factor, troops * factor);
	}
	
	/** Adds the cost values field by field.*/
	public final Cost plus(Cost other) {
		return new Cost(industry + other.industry, population + other.population, troops + other.troops);
	}
}
