/*
 * Loads, exposes and saves the meta-progression state in the app's metagame.dat file. The model is
 * read lazily on first use, the controller wraps that same model, and save writes it back, so all
 * three share one MetaGame. The stored JSON array holds a leading number that loading ignores,
 * then the packed game at index 1, then one reference anchor per later element.
 */
package com.dravotix.ancientstar1.game

import android.content.Context

import com.dravotix.ancientstar1.core.metaprogression.IQubitSource
import com.dravotix.ancientstar1.core.metaprogression.MetaGame
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.metaprogression.MetaGame_Packer
import com.dravotix.ancientstar1.utils.deserializationMapper
import com.dravotix.ancientstar1.utils.deserializeAnchor
import com.dravotix.ancientstar1.utils.serializationMapper
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.session.UnpackingSession

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class MetagameView(val context: Context) {

    val file: File
        get() = context.getFileStreamPath("metagame.dat")

    val model: MetaGame by lazy {
        try {
            if (file.exists())
                run {
                    val data = file.readText()
                    with(JSONArray(data)) {
                        val elements = HashMap<String, Any>()
                        // Anchors start at index 2 and are keyed by pointer name, so the unpacking
                        // session can resolve references by name.
                        for (i in 2 until length()) {
                            val anchor = get(i).let { it as JSONObject }.let { deserializeAnchor(it) }
                            elements[anchor.pointer.name] = anchor.value
                        }
                        MetaGame_Packer().unpack(deserializationMapper(get(1)), UnpackingSession(elements))
                    }
                }
            else null
        } catch (e: Throwable) {
            // Any read or parse failure falls back to a fresh MetaGame, the same result as a
            // missing file.
            null
        } ?: MetaGame()
    }

    val controller: MetaGameController by lazy {
        MetaGameController(model)
    }

    fun getRewards(): Map<IQubitSource, Int> {
        return controller.run {
            // Each applied reward maps to its increment from the old count, zero if absent, times
            // its value.
            appliedRewards.associate { it to 
                it.increment(oldCounts[it] ?: 0) * it.value
            }
        }
    }

    fun save() {
        PackingSession().run {

            val data = JSONArray().apply {
                put(57)
                put(serializationMapper(MetaGame_Packer().pack(model, this@run), "metagame"))
                // Anchors the session gathered while packing come after the game, in the layout
                // that loading reads back.
                anchors.values.forEach { put(serializationMapper(it, "")) }
            }

            // The argument 3 indents the JSON text by three spaces per level.
            file.writeText(data.toString(3))
        }
    }
}
