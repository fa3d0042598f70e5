/*
 * Sets up the three game-mode buttons of a picker dialog. The tutorial button builds a complete
 * game on the spot: it generates a map and chooses two starting stars. It then fills in every
 * star's properties, wraps them in game data with one local human player, and hands that game to
 * the shared view model. The normal and survival buttons only report the chosen mode to the view
 * model. Every button closes the dialog once it is done.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode
import com.dravotix.ancientstar1.core.gamecreation.SpreadOutPicker
import com.dravotix.ancientstar1.core.gamecreation.SquareMap
import com.dravotix.ancientstar1.core.gamecreation.StarBuilder
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.players.PlayerModifiers
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.util.takeOne
import kotlin.random.Random

class GameModePicker : DialogFragment() {

    private val rootView by activityViewModels<AppViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_mode_picker, container, false)

        view.findViewById<Button>(R.id.tutorial_button).setOnClickListener {
            val random = Random.Default

            val primitive = SquareMap(4).create(random, 0)
            val center = primitive.center
            val friendly = primitive.ancientStar
            // The non-ancient star closest to the map center.
            val enemy = primitive.stars.filter { it != friendly }.minBy { (it - center).length() }
            // minBy throws if the filter leaves nothing, so the generated map must hold at least
            // one star besides the ancient one.
            val startingStars = listOf(friendly, enemy)

            // Build every star with a random constellation; the starting stars get a fixed type and size.
            val constellations = MutableList(40) { it }
            val stars = primitive.stars.map {
                StarBuilder(it).apply {
                    prefix = -1
                    constellation = constellations.takeOne(random)

                    if (it in startingStars) {
                        type = StarType.Normal
                        size = 10
                    }
                }
            }
            // The spreads below deliver map points, so builders are keyed by point to look them
            // up. If two stars shared a point, only the last builder would be kept.
            val mappings = stars.associateBy { it.point }

            // Spread the remaining properties over all stars except the starting ones.
            val picker = SpreadOutPicker(primitive)
            // Removing the starting stars keeps the spreads from overwriting their fixed type and
            // size.
            picker.points.removeAll(startingStars)

            // The !! relies on the picker's points coming from the same map as the builders.
            picker.spreadUniform(StarType.values().asList()) { point, value -> mappings[point]!!.type = value }
            picker.spreadUniform((3..15).toList()) { point, value -> mappings[point]!!.size = value }
            // The trait weights total 10: Normal carries 5, Rich carries 2, and each remaining
            // trait carries 1.
            picker.spreadUniform(
                mapOf(
                    TraitType.Normal to 5f,
                    TraitType.Rich to 2f,
                    TraitType.Gems to 1f,
                    TraitType.Ruins to 1f,
                    TraitType.Pleasant to 1f
                )
            ) { point, value -> mappings[point]!!.trait = value }

            val playerModifiers = PlayerModifiers(1f, 0f)
            val player = Player("Avery Lane", PlayerColor.Blue, PlayerType.LocalHuman, playerModifiers)
            val players = listOf(player)

            // type!! and size!! throw unless every star got both values, either from the fixed
            // starting values or from the two spreads above.
            val builtStars = stars.map { Star(it.point, it.prefix, it.constellation, it.size!!, it.type!!, it.trait) }
            val data = GameData(builtStars, players)
            // This yields the two starting stars as built Star objects, matched by position.
            val playerStars = builtStars.filter { it.position in startingStars }
            val mode = TutorialMode(players[0], playerStars)

            // Populate a new game.
            data.mode = mode
            data.initialize()

            // This runs after initialize, so the colony, guardian and alive-player counts describe
            // the freshly populated game.
            data.globalNews.run {
                advanceExpansion(colonyCount())
                ancientGuardians = guardianCount()
                lastAlivePlayers.addAll(alivePlayers())
            }

            // The game is started and saved under the tutorial file name before the mission screen
            // is requested.
            rootView.startGame(data, "tutorial_save.dat")
            rootView.onMissionSelect()
            dismiss()
        }

        view.findViewById<Button>(R.id.normal_mode_button).setOnClickListener {
            // No game is built here; only the chosen mode object is passed on.
            rootView.onModeSelect(NormalMode())
            dismiss()
        }

        view.findViewById<Button>(R.id.survival_mode_button).setOnClickListener {
            rootView.onModeSelect(SurvivalMode())
            dismiss()
        }

        return view
    }

}
