package com.dravotix.ancientstar1.core.gamecreation

/**
 * Size of a [CircleRingMap]: rings 1 to radius around the centre, with rings up to holeRadius
 * left empty (0 keeps a centre star), and an optional outer ring holding every outerSkips-th star.
 */
class MapSize(val radius: Int, val outerSkips: Int?, val holeRadius: Int)
