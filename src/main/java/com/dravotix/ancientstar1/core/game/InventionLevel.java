/*
 * Holds one level's requirements as Technology–integer pairs together with a float bonus, both set
 * once by the constructor.
 */
package com.dravotix.ancientstar1.core.game;

import kotlin.Pair;

public final class InventionLevel {
	public final Pair<Technology, Integer>[] requirement;
	public final float bonus;
	
	public InventionLevel(Pair<Technology, Integer>[] requirement, float bonus) {
		this.requirement = requirement;
		this.bonus = bonus;
	}
}
