/*
 * Writes a research progress's level and points into the map passed to invoke, building a
 * temporary map first and then merging it in.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.serialization.core.session.PackingSession

import java.util.HashMap

import com.dravotix.ancientstar1.core.map.Star_Packer

class ResearchProgressPackAction(
  private val owner: Star_Packer,
  private val progress: ResearchProgress,
  private val session: PackingSession
): ((PackingSession, HashMap<String, Any?>) -> Unit) {

  override fun invoke(current: PackingSession, packMap: HashMap<String, Any?>) {
    HashMap<String,Any?>().apply {
      put("level", progress.level)
      put("points", progress.points)
    }.also { packMap.putAll(it) }
  }

}
