package com.dravotix.ancientstar1.core.game

import kotlin.Pair

interface IQueueableConstruction : IConstructionProgress{
  /**
   * limit is the number of units ordered, so total cost is cost times limit
   */
  fun getLimit(): Int
  fun getCompletions(): Int
  fun getRemainingAmount(): Int
  fun getTotalCost(): Float
  //returns the updated construction and the points left after paying for its completions
  fun invest(cycles: Int, points: Investment): Pair<IQueueableConstruction,Investment>
}
