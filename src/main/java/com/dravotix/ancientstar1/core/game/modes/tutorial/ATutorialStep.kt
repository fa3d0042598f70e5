/*
 * Base for the tutorial's steps: each step supplies messages and tasks, and checkTasks posts
 * completed tasks and moves the owning TutorialMode along a fixed chain of steps. Subclasses
 * update their own flags in onNewTurn and then call checkTasks, which reads those flags through
 * the task lambdas. Some moves also change the game itself, such as granting a colony or resetting
 * the player's modifiers.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.players.PlayerModifiers

abstract class ATutorialStep(val parent: TutorialMode) {
    abstract fun getMessages(): List<Pair<String, Int>>
    abstract fun getTasks(): Iterable<TutorialTask>

    open fun onNewTurn(newData: GameData) {}

    /**
     * Posts at most one newly completed task per call, then notifies the parent and returns. Tasks
     * already posted are skipped, so repeated calls post the remaining ones one by one.
     */
    fun checkTasks() {
        val tasks = getTasks().iterator()
        while (tasks.hasNext()) {
            val task = tasks.next()
            if (task.posted) continue
            if (task.completed()) {
                task.posted = true
                val player = parent.player
                // Advance to the next step once every task of the current one is completed
                if (parent.step.getTasks().all { it.completed() }) {
                    parent.step = when (parent.step) {
                        is MapNavigationStep -> {
                            // Grants a homeworld other than the one last selected; first throws if
                            // every homeworld sits at that position.
                            val gained =
                                parent.homeworlds.first { (it.position != (parent.step as MapNavigationStep).lastSelected) }
                            val newColony = Colony(player, gained, 10f)
                            // Troops copy factories, which copy population, so all three end up
                            // equal.
                            newColony.factories = newColony.population
                            newColony.troops = newColony.factories
                            newColony.invalidateDerivatives()
                            newColony.stimulate = false
                            gained.colony = newColony
                            player.scoutedStars.add(gained)
                            SelectHomeworldStep(parent)
                        }

                        is SelectHomeworldStep -> {
                            ColonyOverviewStep(parent)
                        }

                        is ColonyOverviewStep -> {
                            BuildShipStep(parent)
                        }

                        is BuildShipStep -> {
                            ScoutStep(parent)
                        }

                        is ScoutStep -> {
                            // colonizerBuilt is preset from the current game when one exists, so a
                            // colony ship already owned counts at once; with no game it stays
                            // false.
                            ColonizeStep(parent).apply {
                                parent.game?.let {
                                    colonizerBuilt = hasColonyShip(it)
                                }
                            }
                        }

                        is ColonizeStep -> {
                            EndStep(parent).apply {
                                // Moving from ColonizeStep to EndStep replaces the player's
                                // modifiers with a fresh PlayerModifiers.
                                player.modifiers = PlayerModifiers()
                            }
                        }

                        is EndStep -> parent.step
                        else -> throw Exception()
                    }
                }
                parent.onTaskUpdate()
                return
            }
        }
    }
}
