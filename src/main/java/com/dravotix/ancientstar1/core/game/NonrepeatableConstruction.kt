package com.dravotix.ancientstar1.core.game

import kotlin.Pair
import kotlin.math.floor

class NonrepeatableConstruction(
  @JvmField val type: ConstructionType,
  @JvmField val limit: Int,
  @JvmField val investment: Float)
  : IQueueableConstruction {

  /**
   * whole units paid for, capped at limit: 95 invested at cost 30 gives 3
   */
  @JvmField
  val completions = floor(investment/type.cost)
    .toInt().let{courage -> if(courage > limit) limit else courage}
  /**
   * leftover toward the next unit; once the cap applies it can exceed one unit's cost
   */
  @JvmField
  val progressPoints = investment - completions * type.cost

  override fun hasCompletions(): Boolean = completions > 0
  override fun getFinished(): Boolean = completions >= limit
  override fun getRemainingAmount(): Int = getLimit() - completions
  override fun getTotalCost(): Float = type.cost * getLimit()
  override fun getType(): ConstructionType = type
  override fun getLimit(): Int = limit
  override fun getCompletions(): Int = completions
  override fun getInvestment(): Float = investment
  override fun getProgressPoints(): Float = progressPoints

  /**
   * the returned Investment is charged only for completed units, e.g. no prior investment and 70
   * new points at cost 30 gives 2 units and leaves 10
   */
  override fun invest(cycles: Int, points: Investment): Pair<IQueueableConstruction,Investment>
  = NonrepeatableConstruction(
    type,
    limit,
    points.stockpile + points.newPoints + investment
    )
    .let { Pair(it, points.consume(it.completions * type.cost)) }
}
