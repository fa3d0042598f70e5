package com.dravotix.ancientstar1.core.game

import kotlin.Pair
import kotlin.math.floor

class RepeatableConstruction(
  @JvmField val type: ConstructionType,
  @JvmField val limit: Int,
  cycles: Int,
  @JvmField val investment: Float)
  : IQueueableConstruction {

  /**
   * units finished in the current cycle only, capped at limit
   */
  @JvmField
  val cycleCompletions =
    floor(investment/type.cost)
    .toInt().let{courage -> if(courage > limit) limit else courage}
  /**
   * cycles counts earlier full runs: 2 cycles of limit 3 plus 1 now gives 7
   */
  @JvmField
  val completions = cycles * limit + cycleCompletions
  @JvmField
  val progressPoints =
    investment - cycleCompletions * type.cost

  override fun hasCompletions(): Boolean = completions > 0
  //finished once the current cycle is complete
  override fun getFinished(): Boolean = cycleCompletions >= limit
  /**
   * before any completion the whole limit remains
   */
  override fun getRemainingAmount(): Int = cycleCompletions.let{ finished ->
    if(completions > 0) {
      getLimit() - finished
    } else getLimit()
  }
  override fun getTotalCost(): Float = type.cost * getLimit()
  override fun getType(): ConstructionType = type
  override fun getLimit(): Int = limit
  override fun getCompletions(): Int = completions
  override fun getInvestment(): Float = investment
  override fun getProgressPoints(): Float = progressPoints

  /**
   * charged only for units finished in this cycle, not those of earlier cycles
   */
  override fun invest(cycles: Int, points: Investment): Pair<IQueueableConstruction,Investment>
  = RepeatableConstruction(
    type,
    limit,
    cycles,
    points.stockpile + points.newPoints + investment
    )
    .let { Pair(it, points.consume(it.cycleCompletions * type.cost)) }
}
