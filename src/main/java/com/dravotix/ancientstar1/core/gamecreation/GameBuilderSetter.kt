/*
 * Writes one value into the StarBuilder stored at a position, choosing the field by classId; its
 * shape fits the action that SpreadOutPicker.spreadUniform accepts.
 */
package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.util.Vector2

class GameBuilderSetter(
	private val map: MutableMap<Vector2, StarBuilder>,
	private val classId: Int):  Function2<Vector2, Any, Unit> {
	override fun invoke(position: Vector2, item: Any) {
		// 0 and 1 set type, 2 and 4 set size, any other value sets trait; a position with no
		// builder or a mismatched item throws.
		when(classId){
			0 -> map[position]!!.type = item as StarType?
			1 -> map[position]!!.type = item as StarType?
			2 -> map[position]!!.size = item as Int?
			3 -> map[position]!!.trait = item as TraitType
			4 -> map[position]!!.size = item as Int?
			else -> map[position]!!.trait = item as TraitType
		}
	}
}
