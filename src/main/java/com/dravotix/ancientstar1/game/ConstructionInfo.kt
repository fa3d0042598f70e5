/*
 * Pairs a construction progress with its limit: a factory's own limit, otherwise the ordered
 * amount of a queued construction; any other progress type throws ClassCastException.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.ancientstar1.core.game.construction.AConstructionProgress
import com.dravotix.ancientstar1.core.game.construction.AQueueableConstruction
import com.dravotix.ancientstar1.core.game.construction.FactoryConstruction

class ConstructionInfo(val progress: AConstructionProgress) {
    val limit = if (progress is FactoryConstruction) {progress.limit} else {(progress as AQueueableConstruction).orderedAmount}
}
