/*
 * Packs a GlobalNews into a map of its fields and merges that map into the map passed to invoke.
 * Nested game and star values are packed by their own packers.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.map.Star_Packer

import java.util.HashMap

class GlobalNewsPackAction(
  private val packer: GlobalNews_Packer,
  private val news: GlobalNews,
  private val session: PackingSession
): ((PackingSession, HashMap<String, Any?>) -> Unit) {

  override fun invoke(current: PackingSession, packMap: HashMap<String, Any?>) {
    HashMap<String,Any?>().apply {
      put("game",GameData_Packer().pack(news.game, session))
      put("expansionThreshold", news.expansionThreshold)
      put("ancientStarColonized", news.ancientStarColonized)
      put("ancientGuardians", news.ancientGuardians)
      // Each surviving player star is packed with the session given at construction, not the one
      // passed to invoke, as is the game.
      put("lastAlivePlayers", news.lastAlivePlayers
        .map { Star_Packer().pack(it, session) })
      put("nextReportTurn", news.nextReportTurn)
    }.also { packMap.putAll(it) }
  }

}
