/*
 * One subround: attackers, target ship type and kills, with the counts held as floats.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.map.ShipType

class CombatSubroundLog(val attackers: Float, val target: ShipType, val kills: Float)
