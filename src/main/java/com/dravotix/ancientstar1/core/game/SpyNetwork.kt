package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.IDerivativeProcessor
import com.dravotix.ancientstar1.core.util.Derivative
import kotlin.random.Random

class SpyNetwork(
	val location: Star,
	val owner: Player) : IDerivativeProcessor {

	var influence = 0.0f
	var spies = 0
	var targetNetworks = 0

	var influenceGain by Derivative(0.0f)
	var influenceSpending by Derivative(0.0f)
	var needsRecalculation = true

	/**
	 * Work runs only while needsRecalculation is set; clearing it makes later calls return early
	 * until it is set again.
	 */
	override fun calculateDerivatives() {
		if (!needsRecalculation)
			return

		needsRecalculation = false
	}
}

fun spyRoll(
    scientific1: Technology,
    scientific2: Technology,
    attacker: Player,
    defender: Player,
    attackInfluence: Float,
    defenseInfluence: Float,
    rng: Random
): SpyRoll {
    // Both players must have both technologies in `techs`, otherwise `!!` throws
    // NullPointerException.
    val attackerTech1 = attacker.techs[scientific1]!!.level
    val techDiff1 = attackerTech1 - defender.techs[scientific1]!!.level

    val techDiff2 = (attacker.techs[scientific2]!!.level) - (defender.techs[scientific2]!!.level)

    // The bonus is 1.2 raised to the larger tech difference. A difference of 2 adds 1.44
    // to `attackInfluence`, and -1 adds about 0.83, so the bonus is always positive but drops below 1
    // when the attacker is behind.
    return SpyRoll(
        attackInfluence + Math.pow(1.2f.toDouble(), Math.max(techDiff1, techDiff2).toDouble()).toFloat(),
        defenseInfluence + 1,
        rng.nextFloat()
    )
}
