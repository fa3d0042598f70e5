/*
 * Builds a square map with one star per grid cell, jittered inside the cell. The star nearest the
 * centroid of all stars becomes the capital, and player starts are spread away from it.
 */
package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.util.Vector2
import kotlin.random.Random

class SquareMap(val size: Int): IMapShape {
	override fun create(random: Random, playerCount: Int): GameMap  {
		// Put stars on the map
		val stars = mutableListOf<Vector2>()
		for(y in 0 until size){
			for(x in 0 until size){
				// Offsets stay below 0.6, so stars in neighbouring cells are more than 0.4 apart
				// on that axis.
				val dx = random.nextFloat() * .6f
				val dy = random.nextFloat() * .6f
				stars.add(Vector2(dx + x, dy + y))
			}
		}

		val center = Vector2(stars.fold(0f){
			acc, v2 ->
			acc + v2.x
		} / stars.size, stars.fold(0f){
			acc, v2 ->
			acc + v2.y
		} / stars.size)
		val radius = stars.maxOf{
			(it - center).length()
		}

		val capitalStar = stars.minByOrNull{
			(it - center).length()
		}!!

		val picker = SpreadOutPicker(random, stars, center, radius).also{
			// Weight 1.5 lets the capital claim more points, which pushes player zones away from
			// it; its own point is never picked.
			it.exclusionZones[capitalStar] = 1.5f
		}

		val spreadOut = picker.spread(playerCount).toMutableList().also{
			it.shuffle(random)
		}
		return GameMap(stars, spreadOut, capitalStar)
	}
}
