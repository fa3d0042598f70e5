package com.dravotix.ancientstar1.core.metaprogression

import com.dravotix.serialization.core.session.PackingSession

/**
 * Fill callback for a packed MetaGame. It writes the four keys that MetaGame_Packer.unpack reads.
 * Each qubit source is packed by the packer registered for its class, under its own type name.
 */
class MetaGamePackFunction(private val packer: MetaGame_Packer,
                           private val game: MetaGame,
                           private val session: PackingSession) : (PackingSession, HashMap<String, Any?>) -> Unit {
    
    
    override fun invoke(current: PackingSession, map: HashMap<String, Any?>) {
        map.putAll(mutableMapOf(
            "qubitSources" to game.qubitSources.map{ (k,v) -> Pair(
                (IQubitSource_Packer.otherSubclasses[k.javaClass] ?: throw Exception("Unknown IQubitSource subtype")).pack(k, session),
                v
            )
            }.toMap(),
            "bonusLevels" to game.bonusLevels.map{ (k,v) -> Pair(
                k.ordinal,
                v
            )
            }.toMap(),
            "resetLevels" to game.resetLevels.map{ (k,v) -> Pair(
                k.ordinal,
                v
            )
            }.toMap(),
            "unlocked" to game.unlocked.map { it.ordinal }
        ))
    }
}
