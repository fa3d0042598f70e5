package com.dravotix.ancientstar1.core.game

class FactoryConstruction(@JvmField val limit: Float, @JvmField val investment: Float) : IConstructionProgress {

  /**
   * not floored, so partial factories count: 45 points give 1.5, capped at limit
   */
  @JvmField
  val completions: Float = (investment / 30f).let { if (it > limit) limit else it }

  /**
   * true once anything is invested, even less than one factory's cost
   */
  override fun hasCompletions(): Boolean = investment > 0
  override fun getType(): ConstructionType = ConstructionType.FACTORY
  override fun getFinished(): Boolean = completions >= limit
  override fun getProgressPoints(): Float = 0f
  override fun getInvestment(): Float = investment

}
