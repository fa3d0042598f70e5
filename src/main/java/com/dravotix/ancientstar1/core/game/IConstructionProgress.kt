package com.dravotix.ancientstar1.core.game

//base interface shared by factory and queueable constructions
interface IConstructionProgress {

  //whether anything has been completed so far
  fun hasCompletions(): Boolean

  fun getInvestment(): Float
  fun getType(): ConstructionType
  fun getFinished(): Boolean
  /**
   * points invested beyond the last completion, kept toward the next one
   */
  fun getProgressPoints(): Float
}
