package com.dravotix.ancientstar1.core.game;

import kotlin.Pair;

/**
 * Each check compares the attack share attack/(attack+defense) against one fixed roll.
 */
public final class SpyRoll {
	public final float attackFactor;
	public final float defenseFactor;
	public final float roll;
	
	public SpyRoll(float attackFactor, float defenseFactor, float roll) {
		this.attackFactor = attackFactor;
		this.defenseFactor = defenseFactor;
		this.roll = roll;
	}
	
	/** Tests a single (attack, defense) pair against the roll.*/
	public final boolean test(float attackLevel, float defenseLevel) {
		float attack = attackFactor * attackLevel;
		float defense = defenseFactor * defenseLevel;
		// E.g. factors 1, attack 3 and defense 1 give 0.75, which passes any roll below 0.75. Both
		// zero gives NaN, which never passes.
		float success = attack / (attack + defense);
		
		return success > roll;
	}
	
	/**
	 * Tests multiple (attack, defense) pairs and returns how many passed the test.
	 * All (attack, defense) pairs in this specific call are tested against the same roll.
	 * @param attackDefensePairs The (attack, defense) pairs.
	 */
	@SafeVarargs
	public final int grade(Pair<Float, Float>... attackDefensePairs) {
		int count = 0;
		// Same formula as test, applied to each pair with the shared roll.
		for (Pair<Float, Float> pair : attackDefensePairs) {
			float attack = attackFactor * pair.getFirst();
			float defense = defenseFactor * pair.getSecond();
			float success = attack / (attack + defense);
			
			if (success > roll) {
				++ count;
			}
		}
		
		return count;
	}
}
