/*
 * Builds news items by comparing the current map with state remembered from the previous call.
 * That state covers colony thresholds, guardian ship count and living players. Reports set
 * nextReportTurn 20 turns ahead, which throttles the later expansion and guardian reports. news()
 * is a lazy sequence, so its state changes happen only as far as the caller iterates it.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.events.AncientGuardianDownNewsInfo
import com.dravotix.ancientstar1.core.events.AncientStarColonizedNewsInfo
import com.dravotix.ancientstar1.core.events.ExpansionNewsInfo
import com.dravotix.ancientstar1.core.events.GameNewsInfo
import com.dravotix.ancientstar1.core.events.PlayerDefeatNewsInfo
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.players.Player
import kotlin.math.max

class GlobalNews(val game: GameData) {
	var nextReportTurn = 0
	var ancientStarColonized = false
	var ancientGuardians = 0
	var lastAlivePlayers = hashSetOf<Player>()
	var expansionThreshold = 0

	fun advanceExpansion(colonies: Int) {
		// With 40 stars and 4 players the candidates are 12, 20, 30, 40 and MAX_VALUE. For 12
		// colonies the next threshold is 20. MAX_VALUE always exceeds the count, so the !! holds
		// and no further expansion news follows a full map.
		expansionThreshold = listOf(
			max(game.starMap.size / 4, game.mainPlayers.size * 3),
			max(game.starMap.size / 2, game.mainPlayers.size * 3),
			max(game.starMap.size * 3 / 4, game.mainPlayers.size * 3),
			max(game.starMap.size, game.mainPlayers.size * 3),
			Int.MAX_VALUE)
			.filter { it > colonies }
			.minOrNull()!!
	}

	/**
	 * Returns one owner per colony, with repeats. The caller dedupes with toSet().
	 */
	fun alivePlayers() = game.starMap.mapNotNull { it.colony?.owner }

	fun colonyCount() = game.starMap.count { it.colony != null }

	fun guardianCount() =
		game.fleets
			.firstOrNull { it.owner == game.guardians }
			?.ships?.values?.sum() ?: 0

	fun news() = sequence<GameNewsInfo> {
		val colonies = colonyCount()
		if (game.mode is NormalMode) {//todo more expansion news in advanced mode too?
			// Reaching the full-map threshold skips the 20-turn cooldown.
			if (colonies >= expansionThreshold && (nextReportTurn <= game.turn || expansionThreshold == game.starMap.size)) {
				advanceExpansion(colonies)
				nextReportTurn = game.turn + 20
				yield(ExpansionNewsInfo(colonies))
			}
		}

		val ancientStar = game.starMap.find { it.trait == TraitType.Ancient && it.colony != null }
		if (!ancientStarColonized && ancientStar != null) {
			ancientStarColonized = true
			nextReportTurn = game.turn + 20
			yield(AncientStarColonizedNewsInfo(ancientStar.colony!!.owner.name))
		}

		val guardians = guardianCount()
		// Losses count only while the ancient star is uncolonized. They are reported at most every
		// 20 turns, unless the guardians are wiped out.
		if (guardians < ancientGuardians && ancientStar == null) {
			//do not report until no guardians left immediately after ancient star is colonized
			if (nextReportTurn <= game.turn || guardians == 0) {
				nextReportTurn = game.turn + 20
				yield(AncientGuardianDownNewsInfo(ancientGuardians, guardians))
			}
		}
		ancientGuardians = guardians

		val alive = alivePlayers().toSet()
		val dead = lastAlivePlayers - alive
		if (dead.isNotEmpty()) {
			nextReportTurn = game.turn + 20
			yield(PlayerDefeatNewsInfo(dead.map { it.name })) //may be more than one
		}
		// Only removes the reported players. The set is not refilled from alive here.
		lastAlivePlayers.removeAll(dead)
	}
}
