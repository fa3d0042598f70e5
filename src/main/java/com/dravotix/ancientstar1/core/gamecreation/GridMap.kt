package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.util.Vector2
import kotlin.random.Random

/** The same square grid as [SquareMap], a gridSize x gridSize grid of jittered stars. */
public class GridMap(public val gridSize: Int) : IMapShape {
    override fun create(random: Random, playerCount: Int): GameMap {
        /*
            Points are laid out on a gridSize x gridSize grid with a spacing of 1,
            each one jittered randomly inside a 0.6 x 0.6 square of its cell.
            The point closest to the centre becomes the boss location and the
            player spawns are picked around it using SpreadOutPicker.
         */
        val spaceWithMargin = 0.6f

        val points = buildList {
            for (y in 0 until gridSize) {
                addAll(buildList(gridSize) {
                    for (x in 0 until gridSize) {
                        val dx = random.nextFloat() * spaceWithMargin + x
                        val dy = random.nextFloat() * spaceWithMargin + y
                        add(Vector2(dx, dy))
                    }
                })
            }
        }

        var sumX = 0f
        for (point in points) {
            sumX += point.x
        }
        // Mean of the jittered points. With gridSize 3 there are 9 points with x in [0, 2.6), so
        // the centre lands near (1.3, 1.3). With gridSize 0 the list is empty and this gives NaN.
        val centerX = sumX / points.size
        var sumY = 0f
        for (point in points) {
            sumY += point.y
        }
        val centerY = sumY / points.size
        val center = Vector2(centerX, centerY)

        // Throws on an empty point list.
        val maxDistance = points.maxOf { it.minus(center).length() }
        val bossLocation = points.minByOrNull { it.minus(center).length() }!!
        val picker = SpreadOutPicker(random, points, center, maxDistance)

        // Set before spread() runs, so the boss zone already exists while players are picked.
        picker.exclusionZones[bossLocation] = 1.5f
        val playerLocations = picker.spread(playerCount).toMutableList()
        // Uses the same Random so the order depends only on its state.
        playerLocations.shuffle(random)

        return GameMap(points, playerLocations, bossLocation)
    }
}
