package com.dravotix.ancientstar1.core.metaprogression

data class BonusController (
    val type: MetaBonusType,
    val metaGame: MetaGame,
    val unspentQubits: () -> Int
) {
    /**
     * Never null, because MetaGame seeds every bonus type.
     */
    val level get() = metaGame.bonusLevels[type]!!

    // level recorded on first access since the last reset
    val startingLevel get() =
        metaGame.resetLevels.getOrPut(type) {
            metaGame.bonusLevels[type]!!
        }
}
