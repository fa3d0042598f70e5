package com.dravotix.ancientstar1.players

import androidx.annotation.Keep

import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.Vector2

/**
 * Camera position and zoom, plus which messages have been shown and read.
 */
@Keep
class PlayerViewData {
    var offset: Vector2? = null

    var zoom: Float? = null

    private var openMessage: Pair<*, *>? = null
    val readMessages: MutableList<Pair<*, *>> = mutableListOf()

    var infoSheetRaised = false

    // While a message is still open no further message is handed out.
    fun nextMessage(messages: Iterable<Pair<*, *>>): Pair<*, *>? = if (openMessage != null) null else messages.firstOrNull { m -> !readMessages.contains(m) }.also { m -> openMessage = m }

    /**
     * Moves the open message to the read list; with none open it only clears.
     */
    fun markRead() {
        openMessage?.let { readMessages.add(it) }
        openMessage = null
    }

    fun viewAt(offset: Vector2, zoom: Float) {
        this.offset = offset
        this.zoom = zoom
    }

    // Centers on the most populous own star, otherwise on the mean position of all stars.
    fun initView(controller: PlayerController) {
        zoom = 200f
        // Every own star must have a colony and a population, otherwise the non-null assertions
        // throw.
        val keystar = controller.stars().filter { it.isOwn }.maxByOrNull { it.colony!!.population!! }
        offset = keystar?.star?.position
            ?: controller.stars().fold(Vector2(0, 0)) { acc, s -> acc + s.star.position }.let { Vector2(it.x / controller.stars().size.toFloat(), it.y / controller.stars().size.toFloat()) }
    }
}
