package com.dravotix.ancientstar1.core.game

/**
 * a request to build amount units of the given construction type
 */
class ConstructionOrder(@JvmField val type: ConstructionType, @JvmField val amount: Int)
