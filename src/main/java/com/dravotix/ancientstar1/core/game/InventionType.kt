package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.game.Technology.Chemistry
import com.dravotix.ancientstar1.core.game.Technology.Mathematics
import com.dravotix.ancientstar1.core.game.Technology.Physics
import com.dravotix.ancientstar1.core.game.Technology.Sociology

private fun level(bonus: Float, vararg requirement: Pair<Technology, Int>) = InventionLevel(arrayOf(*requirement), bonus)

/**
 * Invention groups, each with up to four levels (I to IV). Declaration order fixes ordinal():
 * saves store it, and the research screen shows ordinals 1 and 9 as plain values, the rest as
 * multipliers. A level's bonus is what Player.bonus returns for the group: ColonyShipPop is the
 * population a colony ship carries, TroopshipRecovery the share of invasion losses saved,
 * NoncombatAttack the shots of colony and troop ships; armor and evasion divide the damage taken,
 * FactoryCost multiplies the factory price, the others multiply their effect.
 */
enum class InventionType(vararg val levels: InventionLevel) {
    PopGrowth(level(1.25f, Sociology to 2), level(1.5f, Sociology to 4), level(1.75f, Sociology to 6), level(2f, Sociology to 8)),
    ColonyShipPop(level(1.5f, Sociology to 2, Physics to 1), level(2f, Sociology to 4, Physics to 3), level(2.5f, Sociology to 6, Physics to 5), level(3f, Sociology to 8, Physics to 7)),
    FactoryCost(level(0.9f, Chemistry to 2), level(0.8f, Chemistry to 4, Mathematics to 2), level(0.7f, Chemistry to 6, Mathematics to 4), level(0.6f, Chemistry to 8, Mathematics to 6)),
    TroopGrowth(level(1.25f, Sociology to 2, Chemistry to 1), level(1.5f, Sociology to 4, Chemistry to 3), level(1.75f, Sociology to 6, Chemistry to 5), level(2f, Sociology to 8, Chemistry to 7)),
    BattleshipArmor(level(1.25f, Chemistry to 2, Physics to 2), level(1.5f, Chemistry to 4, Physics to 4), level(1.75f, Chemistry to 6, Physics to 6), level(2f, Chemistry to 8, Physics to 8)),
    CruiserEvasion(level(1.25f, Physics to 2, Mathematics to 2), level(1.5f, Physics to 4, Mathematics to 4), level(1.75f, Physics to 6, Mathematics to 6), level(2f, Physics to 8, Mathematics to 8)),
    DestroyerAttack(level(1.25f, Physics to 2, Chemistry to 1), level(1.5f, Physics to 4, Chemistry to 3), level(1.75f, Physics to 6, Chemistry to 5), level(2f, Physics to 8, Chemistry to 7)),
    DestroyerBombs(level(1.5f, Chemistry to 3), level(2f, Chemistry to 5), level(2.5f, Chemistry to 7), level(3f, Chemistry to 9)),
    TroopshipRecovery(level(0.2f, Sociology to 3, Chemistry to 2), level(0.4f, Sociology to 5, Chemistry to 4), level(0.6f, Sociology to 7, Chemistry to 6), level(0.8f, Sociology to 9, Chemistry to 8)),
    NoncombatAttack(level(0.25f, Physics to 3, Mathematics to 3), level(0.5f, Physics to 5, Mathematics to 5), level(0.75f, Physics to 7, Mathematics to 7), level(1f, Physics to 9, Mathematics to 9)),
}
