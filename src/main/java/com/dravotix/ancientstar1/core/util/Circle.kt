package com.dravotix.ancientstar1.core.util

/** A geometric shape representing a circle. */
class Circle(val center: Vector2, val radius: Float)
