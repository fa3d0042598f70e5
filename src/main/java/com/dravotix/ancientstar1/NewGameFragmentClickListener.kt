/*
 * Handles every button on the new-game screen, with the integer kind given at construction
 * choosing the action: 0 goes back, 1 to 5 open pickers that write the chosen index into the
 * fragment, and any other value builds and starts a game. The build path reads the fragment's
 * current selections and turns them into player definitions. It asks the selected map shape for a
 * star layout, then names and fills each star through StarBuilder objects. These become a GameData
 * that the selected mode hooks and builds. Selections are read only at click time, so they must be
 * set before the start button is pressed.
 */
package com.dravotix.ancientstar1

import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow
import android.widget.Toast

import androidx.navigation.fragment.NavHostFragment

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.PlayerDefinition
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.gamecreation.SpreadOutPicker
import com.dravotix.ancientstar1.core.gamecreation.StarBuilder
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.AiData
import com.dravotix.ancientstar1.core.players.AiDifficulty
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerModifiers
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.util.skip
import com.dravotix.ancientstar1.core.util.takeOne
import com.dravotix.ancientstar1.creation.ColorAdapter

import java.io.FilenameFilter

import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Each button gets its own instance, and kind fixes which branch of onClick it runs.
 */
class NewGameFragmentClickListener(private val fragment: NewGameFragment, val kind: Int): View.OnClickListener {

    override fun onClick(v: View) {
        when (this.kind) {
            0 -> {
                NavHostFragment.findNavController(this.fragment).popBackStack()
            }
            1 -> {
                val colorPopup = ListPopupWindow(this.fragment.requireContext())
                colorPopup.setAdapter(this.fragment.colorAdapter)
                // The width is 96 density-independent pixels converted to pixels, so at density
                // 2.0 the popup is 192 pixels wide.
                colorPopup.width = (96 * this.fragment.resources.displayMetrics.density).toInt()
                colorPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
                colorPopup.isModal = true
                colorPopup.anchorView = v

                // Color choice goes to PickerItemClickListener with kind 0, which receives this
                // popup as well as the fragment.
                colorPopup.setOnItemClickListener(PickerItemClickListener(this.fragment, colorPopup, 0))

                colorPopup.show()
            }
            2 -> {
                // The callback receives the picked position and stores it as an index into the
                // difficulty list; shape, size and balance below follow the same pattern.
                this.fragment.openListPicker(v, this.fragment.difficultyAdapter){
                    this.fragment.selectedDifficulty = it.toInt()
                }
            }
            3 -> {
                this.fragment.openListPicker(v, this.fragment.shapeAdapter){
                    this.fragment.selectedMapShape = it.toInt()
                }
            }
            4 -> {
                this.fragment.openListPicker(v, this.fragment.sizeAdapter){
                    this.fragment.selectedMapSize = it.toInt()
                }
            }
            5 -> {
                this.fragment.openListPicker(v, this.fragment.balanceAdapter){
                    this.fragment.selectedMapBalance = it.toInt()
                }
            }
            else -> {
                // The Random companion is the default generator, so rand here and random further
                // down refer to the same source.
                val rand = Random

                // Get new name
                val gameName = this.fragment.nameInput.text.toString().trim()
                // The name is trimmed first, so a name made only of spaces counts as empty; only
                // names of 1 to 100 characters go on to build a game.
                if (gameName.isEmpty()) {
                    Toast.makeText(this.fragment.requireContext(), R.string.star_game_short_name, Toast.LENGTH_SHORT).show()
                    return
                } else if (gameName.length > 100) {
                    Toast.makeText(this.fragment.requireContext(), R.string.star_game_long_name, Toast.LENGTH_SHORT).show()
                    return
                }

                // Add human player
                val pDefs = mutableListOf(
                    PlayerDefinition(
                        gameName,
                        ColorAdapter.colors[this.fragment.selectedColor],
                        PlayerType.LocalHuman,
                        PlayerModifiers(),
                        AiData()
                    )
                )

                // Generate names
                val playerNames = this.fragment.resources.getStringArray(R.array.human_names).asIterable().skip(gameName).toMutableList()
                // The human's name and chosen color are passed to skip when building these pools,
                // and each AI player takes its name and color from them.
                val playerColors = ColorAdapter.colors.skip(ColorAdapter.colors[this.fragment.selectedColor]).toMutableList()

                // Add AI players
                val difficultyLevel =
                    if (this.fragment.rootView.selectedMode is NormalMode) this.fragment.selectedDifficulty
                    else this.fragment.difficultyAdapter.count - 1
                // The loop starts at 1 because the human already fills the first slot, so with
                // selectedPlayers at 4 it adds three AI players.
                for (i in 1 until this.fragment.selectedPlayers) {
                    val pName = playerNames.takeOne(rand)
                    val pColor = playerColors.takeOne(rand)
                    // Outside NormalMode the level is the last index of the difficulty adapter, so
                    // with six entries it is 5. Level 0 gives 0.5 and 0.5, levels 1 and 2 use the
                    // default constructor, and level 5 gives 2.0 and 1.5.
                    val modifiers = when (difficultyLevel) {
                        0 -> PlayerModifiers(0.5f, 0.5f)
                        1 -> PlayerModifiers()
                        2 -> PlayerModifiers()
                        3 -> PlayerModifiers(1.3f, 1.0f)
                        4 -> PlayerModifiers(1.6f, 1.0f)
                        5 -> PlayerModifiers(2.0f, 1.5f)
                        else -> PlayerModifiers()
                    }
                    // A level outside 0..5 throws here while AI players are added.
                    pDefs.add(
                        PlayerDefinition(
                            pName,
                            pColor,
                            PlayerType.LocalAI,
                            modifiers,
                            AiData(
                                when (difficultyLevel) {
                                    in 0..1 -> AiDifficulty.Easy
                                    in 2..5 -> AiDifficulty.Normal
                                    else -> throw Exception("Invalid difficulty selection")
                                }
                            )
                        )
                    )
                }

                // Add to local settings
                this.fragment.playerName = gameName

                // Commit new game options
                this.fragment.commitListeners.forEach { it(this.fragment.requireContext()) }

                // Build the game
                val model = this.fragment.rootView
                val mapShape = this.fragment.mapShape
                // The selected balance index looks up a multiplier in NewGameFragment.randomness,
                // which later sets how many free stars swap properties.
                val balance = NewGameFragment.randomness[this.fragment.selectedMapBalance]
                // Only the lengths of these name arrays are used, because stars store indices into
                // them rather than strings.
                val prefixCount = this.fragment.resources.getStringArray(R.array.starPrefixesShort).size
                val constellationCount = this.fragment.resources.getStringArray(R.array.constellationNamesShort).size
                val random = Random.Default
                val mode = this.fragment.rootView.selectedMode
                val cheats = this.fragment.rootView.cheats

                // The map is created for as many players as were defined, human included.
                val map = mapShape.create(random, pDefs.size)
                val homeworlds = map.homeworlds
                val ancientStar = map.ancientStar
                val builders = map.stars.map { StarBuilder(it) }

                // Pick a constellation and the next free prefix in it for every star
                val constellations = (0 until constellationCount).map { Pair(it, 0) }.toMutableList()
                val starNames = ArrayList<Pair<Int, Int>>()
                repeat(builders.size) {
                    val index = Random.nextInt(constellations.size)
                    val constellation = constellations[index].first
                    val prefix = constellations[index].second
                    if (prefix + 1 < prefixCount) {
                        constellations[index] = Pair(constellation, prefix + 1)
                    } else {
                        constellations.removeAt(index)
                    }
                    starNames.add(Pair(constellation, prefix))
                }

                // Constellations holding a single star get no prefix
                val sharedConstellations = starNames.filter { it.second > 0 }.map { it.first }.toSet()
                for (i in starNames.indices) {
                    if (!sharedConstellations.contains(starNames[i].first)) {
                        starNames[i] = Pair(starNames[i].first, -1)
                    }
                }

                // Names are dealt to builders in random order, so the order in which names were
                // drawn is not tied to the order of map.stars.
                for (builder in builders) {
                    val index = Random.nextInt(starNames.size)
                    val name = starNames[index]
                    starNames.removeAt(index)
                    builder.prefix = name.second
                    builder.constellation = name.first
                }

                for (builder in builders) {
                    val point = builder.point
                    // The ancient star and homeworlds get fixed properties, and continue keeps the
                    // ancient star from also going through the homeworld check.
                    if (point == ancientStar) {
                        builder.size = 20
                        builder.type = StarType.Dwarf
                        builder.trait = TraitType.Ancient
                        continue
                    }
                    if (homeworlds.contains(point)) {
                        builder.size = 10
                        builder.type = StarType.Normal
                        builder.trait = TraitType.Pleasant
                    }
                }

                val starsByPoint = builders.associateBy { it.point }

                val picker = SpreadOutPicker(map)
                // Fixed stars are taken out of the picker's points so that the spreads below leave
                // their values as set above.
                picker.points -= homeworlds
                picker.points -= ancientStar
                // Type and then size are spread over the remaining points, with sizes from 3 to 15
                // inclusive.
                picker.spreadUniform(StarType.values().asList()) { point, type -> starsByPoint.getValue(point).type = type }
                picker.spreadUniform((3..15).toList()) { point, size -> starsByPoint.getValue(point).size = size }
                // Traits are spread three times, once per size band from largest to smallest, with
                // selector limiting each pass to stars whose size lies in that band. Each pass
                // gets the same weights: Normal 10, Rich 2 and the other traits 1.
                for (range in listOf(11..15, 7..10, 3..6)) {
                    picker.selector = { point -> starsByPoint.getValue(point).size in range }
                    picker.spreadUniform(
                        mapOf(
                            TraitType.Normal to 10.0f,
                            TraitType.Rich to 2.0f,
                            TraitType.Gems to 1.0f,
                            TraitType.Ruins to 1.0f,
                            TraitType.Pleasant to 1.0f
                        )
                    ) { point, trait -> starsByPoint.getValue(point).trait = trait }
                }

                // Shuffle the properties of a share of the free stars by the map balance
                val candidates = starsByPoint.values.filter { !homeworlds.contains(it.point) && it.point != ancientStar }
                // Picks come from a copy, so candidates keeps its full size for the count.
                val pool = candidates.toMutableList()
                // The share of candidates is rounded to a count, so with 40 free stars and balance
                // 0.25 ten stars are picked.
                val picked = (0 until (candidates.size * balance).roundToInt()).map { pool.takeOne(random) }
                val shuffled = picked.map { Triple(it.type, it.size, it.trait) }.toMutableList()
                // Each triple moves as a whole, so a picked star receives one picked star's type,
                // size and trait together, possibly its own.
                shuffled.shuffle()
                picked.forEachIndexed { index, oldValue ->
                    val (type, size, trait) = shuffled[index]
                    oldValue.type = type
                    oldValue.size = size
                    oldValue.trait = trait
                }

                // Size and type must be set by now, since the !! throws for any builder left
                // without them, while prefix and trait pass through as they are.
                val stars = builders.map { Star(it.point, it.prefix, it.constellation, it.size!!, it.type!!, it.trait) }
                val players = pDefs.map { definition ->
                    val player = Player(definition.name!!, definition.color, definition.type!!, definition.modifiers!!)
                    player.aiData = definition.aiData!!
                    player
                }

                // The mode is stored and hooked before it builds on the map, and initialize runs
                // only after those steps and the scouting below.
                val gameData = GameData(stars, players)
                gameData.mode = mode
                mode.hook(gameData)
                mode.build(gameData, map)
                // In SurvivalMode or with the scoutAllStart cheat, only local human players start
                // with every star scouted.
                if (mode is SurvivalMode || cheats.scoutAllStart) {
                    for (player in players.filter { it.type == PlayerType.LocalHuman }) {
                        player.scoutedStars += gameData.starMap
                    }
                }
                gameData.initialize()
                val globalNews = gameData.globalNews
                // The global news counters are set from counts taken after initialize, so they
                // describe the starting colonies, guardians and living players.
                globalNews.advanceExpansion(globalNews.colonyCount())
                globalNews.ancientGuardians = globalNews.guardianCount()
                globalNews.lastAlivePlayers += globalNews.alivePlayers()

                // Use the first free save file name
                val files = model.saves.context.filesDir.listFiles(FilenameFilter { _, name -> name.endsWith(".dat") }) ?: arrayOf()
                val existingNames = files.map { it.name }.toSet()
                var saveIndex = 0
                // Finds the lowest unused index, so with savegame0.dat and savegame2.dat present
                // the new game saves as savegame1.dat.
                while (existingNames.contains("savegame$saveIndex.dat")) {
                    saveIndex++
                }
                model.startGame(gameData, "savegame$saveIndex.dat")

                // Navigation to the galaxy map happens only after startGame has been handed the
                // finished game.
                NavHostFragment.findNavController(this.fragment).navigate(R.id.action_newGameFragment_to_galaxyMapFragment)
            }
        }
    }
}
