/*
 * Holds meta-progression state across games; total qubits are each source's count times its value,
 * all summed.
 */
package com.dravotix.ancientstar1.core.metaprogression

class MetaGame {
	var qubitSources = hashMapOf<IQubitSource, Int>()

	val bonusLevels = hashMapOf(*MetaBonusType.values().map { it to 0 }.toTypedArray())

	val resetLevels = hashMapOf<MetaBonusType, Int>()

	val unlocked = linkedSetOf(MetaBonusType.IndustryBonus)

	val qubits get() =
		qubitSources.map { (k, n) -> n * k.value }.sum()

}
