/*
 * Stores a spiral map's size: radius is starsPerArm, width maxStarDistance, arms spiralCount.
 */
package com.dravotix.ancientstar1.core.gamecreation

class SpiralMapSize(maxStarDistance: Float, starsPerArm: Int, spiralCount: Int) {
    val radius: Int = starsPerArm
    val width: Float = maxStarDistance
    val arms: Int = spiralCount
}
