package com.dravotix.ancientstar1.core.game

class Investment(@JvmField val stockpile: Float, @JvmField val newPoints: Float){

  //pays from the stockpile first, the rest from the new points
  fun consume(cost: Float): Investment
  = if(cost > stockpile) {
    // the stockpile is emptied and the rest comes from new points, e.g. stockpile 10, new 50, cost
    // 30 gives 0 and 30
    Investment(0f, stockpile+newPoints - cost)
  } else Investment(stockpile - cost, newPoints)
}
