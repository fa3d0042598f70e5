/*
 * One combat round: the attacking ship type, its subround kills and an idle value.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.ShipType

class CombatRoundLog(val attacker: ShipType, val kills: List<CombatSubroundLog>, val idle: Float)
