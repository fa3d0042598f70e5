package com.dravotix.ancientstar1.core.metaprogression

import com.google.android.gms.internal.ads.zzkt

/**
 * Fill callback for a packed MetaGame. It writes the three keys that MetaGame_Packer.unpack reads.
 */
class MetaGamePackFunction(private val packer: MetaGame_Packer,
                           private val game: MetaGame,
                           private val session: zzkt) : (Any) -> Unit {
    
    
    override fun invoke(obj: Any) {
        val map: HashMap<String, Any> = obj as HashMap<String, Any>
        map.putAll(mutableMapOf(
            "qubitSources" to game.qubitSources.map{ (k,v) -> Pair(
                session.referenceFor(k, "IQubitSource",IQubitSource_PackFunction(IQubitSource_Packer(), k, session)),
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
            }.toMap()
        ))
    }
}
