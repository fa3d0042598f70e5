/*
 * Routes colony screen events to the tutorial when the current step is a ColonyOverviewStep: it
 * sets that step's flags and re-checks its tasks. Events are ignored for any other step. messages
 * and tasks are read from whichever step is current when they are accessed.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.ancientstar1.core.game.construction.AQueueableConstruction
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.TaskInfo
import com.dravotix.ancientstar1.core.map.ColonyController

class TutorialModeController(val mode: TutorialMode) : IGameModeController {
    fun onQueueUpdate(colony: ColonyController) {
        val step = mode.step
        if (step is ColonyOverviewStep) {
            // The flag only ever turns on. Once true it stays true; otherwise it becomes true when
            // the queue holds any AQueueableConstruction. Emptying the queue later does not clear
            // it.
            step.enqueuedShip = if (step.enqueuedShip) true else {
                colony.queue.any { it is AQueueableConstruction }
            }
            step.checkTasks()
        }
    }
    
    fun onColonyDetails() {
        val step = mode.step
        if (step is ColonyOverviewStep) {
            step.inspectColony = true
            step.checkTasks()
        }
    }
    
    fun onConstructionDetails() {
        val step = mode.step
        if (step is ColonyOverviewStep) {
            step.inspectShip = true
            step.checkTasks()
        }
    }

    override val messages get() = mode.step.getMessages()
    /**
     * completed() is called at each read, so the TaskInfo list reflects the step's state at that
     * moment.
     */
    override val tasks get() = mode.step.getTasks().map { TaskInfo(it.textArray, it.textIndex, it.completed()) }
    override val modeDescriptionId: String = "tutorial_end_description"
    override val modeDescriptionParams = arrayOf<String>()
}
