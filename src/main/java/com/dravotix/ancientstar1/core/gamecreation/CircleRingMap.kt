/*
 * Lays out jittered stars on concentric rings around the origin and spreads homeworlds around the
 * star nearest the stars' mean. Ring i holds 6·i evenly spaced stars, each moved by up to 0.3 per
 * axis. MapSize decides the centre star, the empty inner rings and a sparser outer ring.
 */
package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.game.spread
import com.dravotix.ancientstar1.core.util.Vector2
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

class CircleRingMap(val sizeClass: MapSize): IMapShape {

	override fun create(random: Random, locationAmount: Int): GameMap {

		// A concentric circles map

		val map = buildList {

			// Add an optional center star

			if(sizeClass.holeRadius == 0){
				// Jittered slightly around the origin
				val x = (0.6f * random.nextFloat()) - 0.3f
				val y = (0.6f * random.nextFloat()) - 0.3f
				add(Vector2(x = x, y = y))
			}

			// Add the concentric circles of stars

			addAll(buildList {

				// Radius 3 with holeRadius 0 gives 1 + 6 + 12 + 18 = 37 stars.
				for (i in (sizeClass.holeRadius + 1)..sizeClass.radius){

					val starCountMultiplier = 6
					val starCount = i * starCountMultiplier
					val angleIncrement = (2 * PI).toFloat() / starCount
					val ring = buildList {
						for(j in 0 until starCount){
							val x = i * cos(j * angleIncrement) + (0.6f * random.nextFloat()) - 0.3f
							val y = i * -sin(j * angleIncrement) + (0.6f * random.nextFloat()) - 0.3f
							add(Vector2(x = x, y = y))
						}
					}

					addAll(ring)
				}
			})

			// Add an optional extra ring skipping stars

			sizeClass.outerSkips?.let { skip ->

				val i = sizeClass.radius + 1
				val starCountMultiplier = 6
				val starCount = i * starCountMultiplier
				val angleIncrement = (2 * PI).toFloat() / starCount
				val ring = buildList {
					// Keeps starCount / skip stars, skip slots apart; radius 3 and skip 2 give 12
					// of 24 slots, every 30 degrees.
					for(j in 0 until starCount/skip){
						val x = i * cos(skip * (j * angleIncrement)) + (0.6f * random.nextFloat()) - 0.3f
						val y = i * -sin(skip * (j * angleIncrement)) + (0.6f * random.nextFloat()) - 0.3f
						add(Vector2(x = x, y = y))
					}
				}

				addAll(ring)
			}
		}

		val centerPoint = Vector2(
			x = map.fold(0f) { sum, star -> sum + star.x } / map.count(),
			y = map.fold(0f) { sum, star -> sum + star.y } / map.count()
		)

		val maxRadiiFromCenterPoint = map.fold(
			initial = map.first().minus(centerPoint).let { diff ->
				diff.length()
			},
			operation = { acc, star ->
				max(acc, star.minus(centerPoint).length())
			},
		)

		// The star nearest the mean is passed to spread and returned in GameMap.
		val suggestedHomeWorld = map.minByOrNull { star ->
			star.minus(centerPoint).length()
		}!!

		val homeWorlds = ArrayList<Vector2>()
		spread(
			locationAmount,
			map,
			random,
			maxRadiiFromCenterPoint,
			centerPoint,
			suggestedHomeWorld
		) { star ->
			homeWorlds.add(star)
		}
		// Homeworld order indexes player colours in the preview, so shuffling detaches colours
		// from spread's order.
		homeWorlds.shuffle(random)

		return GameMap(
			map,
			homeWorlds,
			suggestedHomeWorld,
		)
	}
}
