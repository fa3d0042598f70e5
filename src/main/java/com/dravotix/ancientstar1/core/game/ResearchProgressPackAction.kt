package com.dravotix.ancientstar1.core.game

import com.google.android.gms.internal.ads.zzkt

import java.util.HashMap

import kotlinx.coroutines.EventLoop_commonKt

class ResearchProgressPackAction(
  private val owner: EventLoop_commonKt,
  private val progress: ResearchProgress,
  private val session: zzkt
): ((HashMap<String, Any?>) -> Unit) {

  /**
   * copies level and points into packMap, replacing entries with those keys
   */
  override fun invoke(packMap: HashMap<String, Any?>) {
    HashMap<String,Any?>().apply {
      put("level", progress.level)
      put("points", progress.points)
    }.also { packMap.putAll(it) }
  }

}
