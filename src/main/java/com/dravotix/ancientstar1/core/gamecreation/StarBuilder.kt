/*
 * Holds the mutable settings of one star during game creation; size and type start unset, and
 * trait starts as Normal.
 */
package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.util.Vector2

class StarBuilder(val point: Vector2){
	var constellation: Int = 0
	var size: Int? = null
	var type: StarType? = null
	var trait: TraitType = TraitType.Normal
	var prefix: Int = 0
}
