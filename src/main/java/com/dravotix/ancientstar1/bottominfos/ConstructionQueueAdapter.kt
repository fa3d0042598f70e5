/*
 * Renders a colony's construction queue as one row per entry inside a container view, showing an
 * icon, a name, the amount limit, and a per-turn or turns-remaining estimate. Rows are rebuilt
 * from controller.queue on each dataChanged call, with each entry wrapped in ConstructionInfo. The
 * constructor runs dataChanged once, so the container is filled as soon as the adapter exists.
 * Callers must call it again after the queue changes.
 */
package com.dravotix.ancientstar1.bottominfos

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.construction.AConstructionProgress
import com.dravotix.ancientstar1.core.game.construction.AQueueableConstruction
import com.dravotix.ancientstar1.core.game.construction.BuildOutcome
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.game.construction.FactoryConstruction
import com.dravotix.ancientstar1.core.map.ColonyController
import com.dravotix.ancientstar1.game.ConstructionInfo
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.toString

import java.io.InvalidObjectException

import kotlin.math.ceil

class ConstructionQueueAdapter(
        @JvmField val container: ViewGroup,
        @JvmField val controller: ColonyController
) {
    init {
        dataChanged()
    }

    fun dataChanged() {
        val context = container.context
        val resources = container.resources
        fillContainer(
                container,
                R.layout.item_construction_queue,
                controller.queue.map { ConstructionInfo(it) },
                view@ { item, v ->
                    v.findViewById<ImageView>(R.id.queue_item_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context, when (item.progress.type){
                                // Any type outside these six throws while the rows are being
                                // built, so a new construction type needs a drawable here and a
                                // string below.
                                ConstructionType.BATTLESHIP -> R.drawable.battleship
                                ConstructionType.CRUISER -> R.drawable.cruiser
                                ConstructionType.DESTROYER -> R.drawable.destroyer
                                ConstructionType.COLONY_SHIP -> R.drawable.colony_ship
                                ConstructionType.TROOP_SHIP -> R.drawable.troop_ship
                                ConstructionType.FACTORY -> R.drawable.factory
                                else -> throw Exception("Invalid construction type")
                            }))
                    v.findViewById<TextView>(R.id.queue_item_name).text = resources.getString(
                            when (item.progress.type) {
                        ConstructionType.FACTORY -> R.string.factory
                        ConstructionType.COLONY_SHIP -> R.string.colony_ship
                        ConstructionType.TROOP_SHIP -> R.string.troop_ship
                        ConstructionType.BATTLESHIP -> R.string.battleship_project_title
                        ConstructionType.DESTROYER -> R.string.destroyer_project_title
                        ConstructionType.CRUISER -> R.string.cruiser_project_title
                        else -> throw InvalidObjectException("Invalid construction type")
                    })
                    // Shows the entry's limit, converted to Float, through the multiplier string.
                    v.findViewById<TextView>(R.id.queue_item_amount).text = resources.getString(
                        R.string.multiplier_placeholder, toString(1, (item.limit as Number).toFloat())
                    )
                    // The last column depends on the colony's industry points: factories show one
                    // turn's industry divided by the factory cost, while other entries show
                    // completions per turn or turns left.
                    v.findViewById<TextView>(R.id.queue_item_eta).text = controller.industryPoints.let {
                        val progress: AConstructionProgress = item.progress
                        when (progress) {
                            is FactoryConstruction -> context.getString(
                                R.string.change_placeholder, toString(1, it / progress.cost.industry)
                            )
                            else -> {
                                // Every non-factory entry must extend AQueueableConstruction,
                                // or this cast throws.
                                val completions = (progress as AQueueableConstruction).completions
                                // Several completions in one turn show a per-turn count, and
                                // exactly one completion shows an estimate of one turn.
                                if (completions > 1)
                                    context.getString(R.string.queue_items_per_turn, completions.toString())
                                else if (completions == 1)
                                    context.getString(R.string.queue_item_eta, 1)
                                else if (it > 0 && item.progress.investment > 0 && item.progress.buildState != BuildOutcome.Built)
                                    context.getString(
                                        R.string.queue_item_eta,
                                        ceil((item.progress.cost.industry - (item.progress.investment - completions * item.progress.cost.industry)) / it).toInt() + 1
                                    )
                                else
                                    ""
                            }
                        }
                    }
                },
                false)
    }
}
