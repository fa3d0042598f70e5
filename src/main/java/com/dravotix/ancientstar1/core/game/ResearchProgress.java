package com.dravotix.ancientstar1.core.game;

import kotlin.Pair;

public final class ResearchProgress {
	/**
	 * First research level tech costs, in progressive order.
	 */
	public static final Float[] firstCosts = { 50f, 75f, 130f, 200f, 300f, 500f, 700f };
	
	/**
	 * Points carried toward the next level; after invest this is always below the next level's
	 * cost.
	 */
	public float points;
	public int level;
	
	/**
	 * Adds research to the current tech progress and levels up when it's reached the current cost.
	 * @param points The total amount of points to invest.
	 * @return Returns true if the tech level increased.
	 */
	public boolean invest(float points) {
		// Reuses the simulation, so invest and the preview always agree.
		Pair<Float, Integer> result = simulateInvestment(points);
		float newPoints = result.getFirst();
		int levelsGained = result.getSecond();
		
		this.points = newPoints;
		level += levelsGained;
		
		return levelsGained > 0;
	}
	
	/**
	 * Returns the amount of money left and levels gained, without acting on them.
	 */
	public Pair<Float, Integer> simulateInvestment(float points) {
		float money = this.points + points;
		float cost = GameRulesKt.levelCost(level);
		int levelsGained = 0;
		// Several levels can be gained in one call, each pass paying the next level's cost. E.g.
		// 40 stored plus 90 invested, with costs 50 then 60, gains two levels and leaves 20, if
		// the third cost is above 20.
		while (money >= cost) {
			money -= cost;
			levelsGained ++;
			cost = GameRulesKt.levelCost(level + levelsGained);
		}
		
		return new Pair<>(money, levelsGained);
	}
}
