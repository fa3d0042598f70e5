package com.dravotix.ancientstar1.core.game.construction;

/** Holds parameters to initialize an AQueueableConstruction instance.*/
public final class ConstructionOrder {
	public final ConstructionType type;
	public final int amount;
	
	/**
	 * amount becomes the orderedAmount of the construction built from this order.
	 */
	public ConstructionOrder(ConstructionType type, int amount) {
		this.type = type;
		this.amount = amount;
	}
}
