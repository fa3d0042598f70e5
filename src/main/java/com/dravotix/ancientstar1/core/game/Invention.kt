/*
 * Represents one level of an InventionType whose technology requirements are raised by
 * requirementOffset. For example, a requirement of level 3 with offset 2 needs level 5.
 */
package com.dravotix.ancientstar1.core.game

class Invention(val group: InventionType, val level: Int, val requirementOffset: Int) {
	val bonus get() = group.levels[level].bonus
	val requirements
		get() = group.levels[level].requirement
			.map { (t, l) -> t to (l + requirementOffset) }

	/**
	 * Every required technology must be present in techs, or !! throws.
	 */
	fun unlocked(techs: HashMap<Technology, ResearchProgress>) =
		group.levels[level].requirement.all { (t, l) -> techs[t]!!.level >= l + requirementOffset }
}
