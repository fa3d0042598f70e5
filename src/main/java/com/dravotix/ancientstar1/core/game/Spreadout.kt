/*
 * Chooses well-spread points from a set. Hubs start evenly spaced on a circle around a source,
 * then each is repeatedly snapped to the point nearest the mean of the points closest to it, until
 * none moves. spreadUniform runs this once per item over one shared set that its action shrinks.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.util.Vector2

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

fun spread(count: Int, points: Collection<Vector2>, rng: Random, distance: Float, source: Vector2, ignoredHub: Vector2?, action: (Vector2) -> Unit) {
    val hubs = (1..count).let { range ->
        val angleIncrement = (2 * PI).toFloat() / count

        // The random start angle is in radians, from 0 up to 1, so repeated calls rotate the ring;
        // with count 4 the hubs sit about 1.571 apart.
        val initialOffset = rng.nextDouble().toFloat()

        range.map { i ->
            val degree = initialOffset + angleIncrement * i

            Vector2(
                distance * cos(degree) + source.x,
                -distance * sin(degree) + source.y
            )
        }
    }.toMutableList()

    //repeat until no hub moves any more
    var changed = true
    while (changed) {
        //map of hubs and their closest points
        val closest = (ignoredHub?.let { hubs + it } ?: hubs)

            //empty hub scope
            .associateWith {
                mutableListOf<Vector2>()
            }

            //populate hub scope
            .also {
                // Each point joins the group of its nearest key. The ignored hub competes for
                // points but, not being in hubs, never moves.
                points.map { p ->
                    it.keys.minByOrNull { hub -> (hub - p).length() }
                        ?.let { hub ->
                            it[hub]
                        }!!
                        .add(p)
                }
            }

        //move each hub to the available point nearest to the mean of its group
        val available = points.toMutableSet()
        changed = false
        for (i in hubs.indices) {
            val group = closest[hubs[i]]!!

            val mean = Vector2 (
                group.fold(0f) { sum, point -> sum + point.x } / group.size,
                group.fold(0f) { sum, point -> sum + point.y } / group.size
            )

            // Each hub takes the closest still-available point. Removing it keeps two hubs from
            // choosing one point in the same pass.
            val newHub = available.minByOrNull { point -> (point - mean).length() }!!

            available.remove(newHub)

            if (hubs[i] != newHub) {
                hubs[i] = newHub
                changed = true
            }
        }
    }

    //hand the point nearest to each hub to the action
    points.toMutableSet().also {
        hubs.forEach { hub ->
            points.minByOrNull { p -> (p - hub).length() }!!
                .let {
                    action(it)
                    it
                }.also { p ->
                    it.remove(p)
                }
        }
    }

}

fun <T> spreadUniform(list: Collection<T>, map: Collection<Vector2>, rng: Random, distance: Float, source: Vector2, action: (Vector2, T) -> Unit) {

    var totalSpareStars = map.size
    var totalItems = list.size

    map.toMutableSet().also { available ->
        list.forEach { item ->
            spread(
                totalSpareStars / totalItems,
                available,
                rng,
                distance,
                source,
                null
            ) { s ->

                action(s, item)

                available.remove(s)
            }
            // With 10 stars and 3 items, the counts are 10/3=3, then 7/2=3, then 4/1=4, so all 10
            // stars are used and remainders go to later items.
            totalSpareStars -= totalSpareStars / totalItems
            --totalItems
        }
    }
}
