package com.dravotix.ancientstar1.core.game

/**
 * cost is what one completion takes from the investment, e.g. 80 points per battleship
 */
class ConstructionType(@JvmField val cost: Float, @JvmField val cyclic: Boolean) {
  companion object {
    @JvmField val FACTORY: ConstructionType = ConstructionType(30f, false)
    @JvmField val COLONY_SHIP: ConstructionType = ConstructionType(250f, false)
    @JvmField val TROOP_SHIP: ConstructionType = ConstructionType(100f, false)
    @JvmField val BATTLESHIP: ConstructionType = ConstructionType(80f, true)
    @JvmField val DESTROYER: ConstructionType = ConstructionType(40f, true)
    @JvmField val CRUISER: ConstructionType = ConstructionType(40f, true)
  }
}
