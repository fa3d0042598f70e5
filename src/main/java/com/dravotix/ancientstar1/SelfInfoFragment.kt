/*
 * Shows a summary of the current player's own holdings: score, total population and factories over
 * owned colonies, military strength and a list of ship counts by type. A running game is checked
 * first, and without one the screen pops itself off the back stack before reading anything. All
 * figures are computed once in onViewCreated from the player's stars and fleets, and nothing is
 * observed, so they do not change while the screen stays open.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.map.ColonyController
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.util.toString
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.shipTypeName

class SelfInfoFragment : Fragment() {
    /**
     * Activity-scoped view model shared with other fragments of the same activity; it holds the
     * current game.
     */
    private val rootView: AppViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_self_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This check must come first because the !! dereferences below assume a running game with
        // a current player; the return keeps the views from being filled after popping.
        if (!rootView.ensureGameRunning()) {
            findNavController().popBackStack()
            return
        }
        val player = rootView.currentGame!!.currentPlayer.value!!
        val self = player.self
        val mode = player.mode

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = self.name!!
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        val score = view.findViewById<TextView>(R.id.own_score)
        // In other modes the score TextView keeps whatever text the layout gives it.
        if (mode is NormalModeController) {
            score.text =
                getString(R.string.audience_others_score, mode.score(self).toString(0))
        }

        // Each owned star is expected to carry a colony; the !! throws if one has none.
        val ownColonies: List<ColonyController> =
            player.stars()
                .filter { it.isOwn }
                .map { it.colony!! }

        val population = view.findViewById<TextView>(R.id.own_population)
        // Both sums start at 0f, so with no colonies the text shows zero; population is shown with
        // one decimal and its limit with none, e.g. 12.5 of 30.
        val sumPopulation = ownColonies.fold(0f) { acc, colony -> acc + colony.population!! }
        val sumPopulationLimit = ownColonies.fold(0f) { acc, colony -> acc + colony.populationLimit!! }
        population.text =
            getString(
                R.string.own_population,
                sumPopulation.toString(1),
                sumPopulationLimit.toString(0)
            )

        val factories = view.findViewById<TextView>(R.id.own_factories)
        // Same summing as for population, with the same empty-list result of zero.
        val sumFactories = ownColonies.fold(0f) { acc, colony -> acc + colony.factories!! }
        val sumFactoryLimit = ownColonies.fold(0f) { acc, colony -> acc + colony.factoryLimit!! }
        factories.text =
            getString(
                R.string.own_factories,
                sumFactories.toString(1),
                sumFactoryLimit.toString(0)
            )

        val ownFleets: List<FleetController> =
            player.fleets()
                .filter { it.isOwn }

        // Types repeat only across fleets, since each fleet's ships are keyed by type, so
        // flattening yields one pair per type per fleet.
        val allShips = mutableListOf<Pair<ShipType, Int>>()
        allShips.addAll(
            ownFleets.flatMap {
                it.ships.map { group ->
                    group.key to group.value.count
                }
            }
        )
        // Merges those duplicates, e.g. (Cruiser, 2) and (Cruiser, 3) become (Cruiser, 5), then
        // orders the types by military weight, strongest first: battleships, the other warships,
        // then colony and troop ships.
        val shipsInfo =
            allShips
                .groupBy { (shipType, _) -> shipType }
                .map { group ->
                    group.key to group.value.sumOf { it.second }
                }
                .sortedByDescending { when (it.first) { ShipType.Battleship -> 2; ShipType.ColonyShip, ShipType.TroopTransport -> 0; else -> 1 } }

        val military = view.findViewById<TextView>(R.id.own_military)
        // Battleships count double toward military strength
        val sumMilitary = shipsInfo.fold(0) { acc, (shipType, count) ->
            acc + count * (if (shipType == ShipType.Battleship) 2 else 1)
        }
        military.text =
            getString(R.string.audience_others_military, sumMilitary.toString())

        val ownShips = view.findViewById<ViewGroup>(R.id.own_ship_list)
        // Adds one row per merged ship type, in the sorted order from shipsInfo.
        fillContainer(
            ownShips, R.layout.item_ship_count, shipsInfo, { (ship, count), child ->
            child.findViewById<TextView>(R.id.ship_count_name).setText(shipTypeName(ship))
            child.findViewById<TextView>(R.id.ship_count_count).text = count.toString()
        }, false)
    }
}
