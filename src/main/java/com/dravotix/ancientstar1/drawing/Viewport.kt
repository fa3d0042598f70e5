package com.dravotix.ancientstar1.drawing

/** Size of the map view in pixels, and the screen density (pixels per dp). */
data class Viewport(val width: Float, val height: Float, val density: Float)
