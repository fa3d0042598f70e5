package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.core.util.get
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class SpreadOutPicker(
	val rng: Random,
	points: List<Vector2>,
	val mapCenter: Vector2,
	val mapRadius: Float
) {
	constructor(map: GameMap): this(
		Random,
		map.stars,
		map.center,
		map.radius
	)
	val points = points.toMutableSet()
	val exclusionZones = mutableMapOf<Vector2, Float>()
	var selector: (Vector2) -> Boolean = {true}

	fun spread(n: Int): MutableList<Vector2>{
		return spread(n, points.filter{selector(it)}.toMutableList())
	}

	fun spread(n: Int, candidates: Collection<Vector2>): MutableList<Vector2>{
		val zones = mutableListOf<Vector2>()
		val angles = (2 * PI).toFloat() / n
		// Random offset in [0, 1) radians rotates the starting ring so zones don't always begin at
		// the same angle.
		val startPosition = rng.nextDouble().toFloat()

		// Start with zones evenly spaced on the map's rim
		for(i in 1..n){
			val angle = (i * angles + startPosition).toDouble()
			val x = cos(angle).toFloat() * mapRadius + mapCenter.x
			val y = -sin(angle).toFloat() * mapRadius + mapCenter.y
			zones.add(Vector2(x, y))
		}

		// Move each zone to the free point nearest the centre of its assigned points until nothing changes
		while(true){
			val mappedPoints = mutableMapOf<Vector2, MutableList<Vector2?>>()
			for(p in (zones + exclusionZones.keys)){
				mappedPoints[p] = mutableListOf()
			}
			for(point in candidates){
				// Distance is divided by the zone's weight, so an exclusion zone weighted 1.5
				// claims points up to 1.5 times as far away. Exclusion zones never move.
				val resultZone = mappedPoints.keys.minByOrNull{
					(it - point).length() / exclusionZones.get(it, 1f)
				}!!
				mappedPoints[resultZone]!!.add(point)
			}

			val freePoints = (candidates - exclusionZones.keys).toMutableSet()
			var change = false
			for (i in zones.indices){
				val ps = mappedPoints[zones[i]]!!
					.toTypedArray()
					.map{it!!}

				val newCenter = Vector2(
					ps.fold(0f) { acc, v2  -> acc + v2.x } / mappedPoints[zones[i]]!!.size,
					ps.fold(0f) { acc, v2  -> acc + v2.y } / mappedPoints[zones[i]]!!.size
				)
				// Requires at least n candidate points, otherwise this throws. Removing the chosen
				// point keeps zones on distinct points.
				val assignedPoint = freePoints
					.minByOrNull { (newCenter - it).length() }!!
				freePoints.remove(assignedPoint)
				if (zones[i] != assignedPoint) {
					zones[i] = assignedPoint
					change = true
				}
			}
			// Stops only after a full pass where no zone moved.
			if (!change) break
		}

		// Each zone takes a distinct nearest point; an exclusion zone's own point is never taken
		val remaining = (candidates - exclusionZones.keys).toMutableSet()
		return zones.map { p ->
			remaining.minByOrNull { (it - p).length() }!!.also { remaining.remove(it) }
		}.toMutableList()
	}

	fun <T: Comparable<T>>spreadUniform(map: Map<T, Float>, action: (Vector2, T) -> Unit){
		var remainingWeight = map.values.sum()
		val points = this.points.filter{selector(it)}.toMutableSet()
		// Sorting by key keeps the order of random draws the same between runs.
		for((item, chance) in map.entries.sortedBy{it.key}){
			// Share of remaining points by remaining weight: 10 points, chance 1, weight 3 gives 3.33,
			// so 3, or 4 with 33% chance. The last item gets all that remain.
			val n = points.size.toFloat() * chance / remainingWeight
			val n0 = n.toInt() + if (rng.nextFloat() < n - n.toInt()) 1 else 0
			remainingWeight -= chance
			if (n0 <= 0) continue
			spread(n0, points).forEach {
				action(it, item)
				points.remove(it)
			}
		}
	}

	fun <T: Comparable<T>> spreadUniform(list: List<T>, action: (Vector2, T) -> Unit){
		spreadUniform(list.associateWith {1f}, action)
	}
}
