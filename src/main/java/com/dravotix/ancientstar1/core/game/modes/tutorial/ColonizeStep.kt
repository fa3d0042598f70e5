/*
 * Tutorial colonisation step with three tasks, each tied to a flag: a colony ship exists, a
 * destination is marked, and a second colony exists. onNewTurn refreshes the first and third flags
 * from the new game data, then checks the tasks.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.map.ShipType

class ColonizeStep(parent: TutorialMode): ATutorialStep(parent) {
    override fun getMessages() = listOf<Pair<String, Int>>(
        "tutorial" to 6
    )

    var colonizerBuilt: Boolean = false
    var destinationMarked = false
    var expanded = false

    private val tasks = listOf(
        TutorialTask(
            "tutorial1_4",
            0
        ) {
            colonizerBuilt
        },
        TutorialTask(
            "tutorial1_4",
            1
        ) {
            destinationMarked
        },
        TutorialTask(
            "tutorial1_4",
            2
        ) {
            expanded
        }
    )

    override fun getTasks(): Iterable<TutorialTask> = tasks

    fun hasColonyShip(game: GameData): Boolean =
        game.fleets.any { it.owner == parent.player && it.ships.containsKey(ShipType.ColonyShip) }

    override fun onNewTurn(newData: GameData) {
        val map = newData.starMap
        colonizerBuilt = colonizerBuilt || (hasColonyShip(newData))
        // Counts the stars that hold a colony: a homeworld plus one new colony gives 2 > 1, which
        // sets the flag for good.
        expanded = expanded || (map.count {it.colony != null} > 1)
        // Each turn every colony is also recomputed and has stimulate cleared.
        map.mapNotNull { it.colony }.forEach {
            it.invalidateDerivatives()
            it.stimulate = false
        }
        checkTasks()
    }
}
