/*
 * Tutorial step with one task, which is completed once the player owns a fleet when a turn starts.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.ancientstar1.core.game.GameData

class BuildShipStep(parent: TutorialMode) : ATutorialStep(parent) {
    override fun getMessages() = listOf<Pair<String, Int>>("tutorial" to 3)

    var builtShip = false
    private val tasks = listOf(
        TutorialTask(
            "tutorial1_3",
            0
        ) {
            builtShip
        },
    )
    override fun getTasks(): Iterable<TutorialTask> = tasks

    override fun onNewTurn(newData: GameData) {
        // The flag latches, so once true it stays true even if the fleet is later lost.
        builtShip = builtShip || newData.fleets.any {it.owner == parent.player}
        checkTasks()
    }

}
