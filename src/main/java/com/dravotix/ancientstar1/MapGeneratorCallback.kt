/*
 * Builds the star preview of a map from one of two captured sources, chosen by classId. Kind 6
 * generates a new map from a NewGameFragment's shape, random and player count, and colours stars
 * by homeworld index. Kind 7 reads the stars of a SavePreview's loaded game and colours only
 * colonised stars. Both kinds mark the ancient star grey and large. Each kind-6 call runs create
 * again, so the result follows the fragment's current random state.
 */
package com.dravotix.ancientstar1

import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.creation.ColorAdapter
import com.dravotix.ancientstar1.game.SavePreview

/**
 * Star generator of a MapPreview. Kind 6 previews the new-game settings of a NewGameFragment, kind
 * 7 the stars of a SavePreview. Each star maps to its colour and whether it is drawn large, or to
 * null when it is free.
 */
class MapGeneratorCallback(
    private val classId: Int,
    private val captured: Any
) : () -> Map<Vector2, Pair<PlayerColor, Boolean>?> {

    override fun invoke(): Map<Vector2, Pair<PlayerColor, Boolean>?> {
        when (classId) {
            6 -> {
                val fragment = captured as NewGameFragment
                val gameMap = fragment.mapShape.create(fragment.random, fragment.selectedPlayers)
                val homeworlds = gameMap.homeworlds
                val stars = gameMap.stars
                // Keys each homeworld position to its player index, e.g. homeworlds [A, B] give
                // {A: 0, B: 1}; a position listed twice keeps its last index.
                val homeworldIndices = homeworlds.mapIndexed { index, homeworld -> homeworld to index }.toMap()
                // Outside normal mode every star belongs to the player of its nearest homeworld
                val playerIndexByStar = if (fragment.rootView.selectedMode !is NormalMode) {
                    // On a distance tie minByOrNull keeps the first homeworld; with no homeworlds
                    // it finds none and the !! throws.
                    stars.associateWith { star ->
                        homeworldIndices[homeworlds.minByOrNull { star.minus(it).length() }]!!
                    }
                } else {
                    homeworldIndices
                }
                // The ancient star is checked first, so it stays grey even when playerIndexByStar
                // also has it as a key.
                return stars.associateWith { position ->
                    if (position == gameMap.ancientStar) {
                        Pair(PlayerColor.Grey, true)
                    } else if (position in playerIndexByStar.keys) {
                        // Stars are drawn large only in normal mode, where only homeworlds are
                        // keys of playerIndexByStar.
                        Pair(
                            ColorAdapter.colors[playerIndexByStar[position]!!],
                            fragment.rootView.selectedMode is NormalMode
                        )
                    } else {
                        // Reached only in normal mode, for a star that is neither a homeworld nor
                        // the ancient star.
                        null
                    }
                }
            }
            7 -> {
                val savePreview = captured as SavePreview
                // A preview without a loaded game gives an empty map.
                if (savePreview.game == null) {
                    return emptyMap<Vector2, Pair<PlayerColor, Boolean>>()
                }
                return savePreview.stars.keys.associateWith { position ->
                    val ancientStar = savePreview.game!!.starMap.firstOrNull { it.trait == TraitType.Ancient }
                    if (position == ancientStar?.position) {
                        Pair(PlayerColor.Grey, true)
                    } else if (savePreview.stars[position]!!.colony != null) {
                        Pair(savePreview.stars[position]!!.colony!!.owner.color, false)
                    } else {
                        null
                    }
                }
            }
            else -> throw IllegalArgumentException("No map generator of kind $classId")
        }
    }
}
