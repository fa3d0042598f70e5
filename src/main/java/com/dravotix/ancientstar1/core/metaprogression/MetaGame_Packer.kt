/*
 * Rebuilds a MetaGame from the map written by MetaGamePackFunction. unpack first finds or creates
 * the MetaGame and caches it under its pointer name. Then, unless fillGuard returns true, it
 * rebuilds each qubit source from its "@type", records its count, and fills the sources. Last, it
 * loads the two enum-keyed level maps and the unlocked list. NormalReward and SurvivalReward are
 * decoded inline. Any other subtype needs a packer registered in IQubitSource_Packer, which is
 * looked up by type name when instantiating and by class when filling. Without one, unpacking
 * throws.
 */
package com.dravotix.ancientstar1.core.metaprogression

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.references.ReferencePointer

/**
 * Packs a MetaGame and rebuilds it from packed data. Creating the object and filling it both happen
 * in unpack.
 */
class MetaGame_Packer {
    /** Packs the metagame under "MetaGame"; MetaGamePackFunction writes its fields. */
    fun pack(obj: MetaGame, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "MetaGame", MetaGamePackFunction(this, obj, session))
    
    /**
     * Can be called again for the same pointer. A cached instance is reused, and its fields are
     * read only when fillGuard returns false for it.
     */
    fun unpack(data: Any, context: UnpackingSession): MetaGame {
        val pointer: ReferencePointer = data as ReferencePointer
        val pointerName: String = pointer.name
        val obj: Any = context.dereference(pointerName)
        val dataMap: Map<String, Any?> = obj as Map<String, Any?>
        val instance: MetaGame
        val cached = context.getInstance(pointerName)
        if (cached != null) {
            instance = cached as MetaGame
        }
        else {
            // The new MetaGame is cached before any field is read, so a lookup of this pointer
            // name made while the sources are decoded gets this same object.
            instance = MetaGame()
            context.rememberInstance(instance, pointerName)
            // When the packed bonusLevels entry is a pointer rather than an inline map, the
            // instance's own map is registered under that pointer's name. Any lookup of that name
            // then yields the live map. resetLevels is handled the same way.
            if (dataMap["bonusLevels"] is ReferencePointer) {
                context.rememberInstance(instance.bonusLevels, (dataMap["bonusLevels"] as ReferencePointer).name)
            }
            if (dataMap["resetLevels"] is ReferencePointer) {
                context.rememberInstance(instance.resetLevels, (dataMap["resetLevels"] as ReferencePointer).name)
            }
        }
        if (!context.fillGuard(instance)) {
            val instanceData: Map<String, Any?> = context.getData(instance) as Map<String, Any?>
            // Each key is a pointer to one source's packed map, and each value is that source's
            // count. A source already cached under the pointer's name is reused, so every entry
            // naming that pointer shares one object.
            for (entry in (instanceData["qubitSources"] as Map<*, *>)) {
                val key: IQubitSource = run {
                    val key = entry.key!! as ReferencePointer
                    val keyName: String = key.name
                    val objData: Map<String, Any?> = context.dereference(keyName) as Map<String, Any?>
                    val cachedSource = context.getInstance(keyName)
                    if (cachedSource != null) {
                        return@run cachedSource as IQubitSource
                    }
                    // The "@type" string picks the decoder. For example, a map with "@type"
                    // "SurvivalReward" and "turn" 7 becomes SurvivalReward(7).
                    val source: IQubitSource = when (objData["@type"]) {
                        "NormalReward" -> {
                            val pointerName: String = key.name
                            val dataMap: Map<String, Any?> = context.dereference(pointerName) as Map<String, Any?>
                            val cachedReward = context.getInstance(pointerName)
                            if (cachedReward != null) {
                                cachedReward as NormalReward
                            } else {
                                val rank: Int = (dataMap["rank"]!! as Number).toInt()
                                val players: Int = (dataMap["players"]!! as Number).toInt()
                                val reward = NormalReward(rank, players)
                                context.rememberInstance(reward, pointerName)
                                reward
                            }
                        }

                        "SurvivalReward" -> {
                            val pointerName: String = key.name
                            val dataMap: Map<String, Any?> = context.dereference(pointerName) as Map<String, Any?>
                            val cachedReward = context.getInstance(pointerName)
                            if (cachedReward != null) {
                                cachedReward as SurvivalReward
                            } else {
                                val turn: Int = (dataMap["turn"]!! as Number).toInt()
                                val reward = SurvivalReward(turn)
                                context.rememberInstance(reward, pointerName)
                                reward
                            }
                        }

                        else -> {
                            // Other type names use the packer registered under that name. If none
                            // is registered, or its instantiate returns null, unpacking stops with
                            // an exception.
                            val subclassPacker = (IQubitSource_Packer.subclassPackerNames as Map<*, *>).get(objData["@type"]) as IIQubitSource_Packer?
                            subclassPacker?.instantiate(key, context) ?: throw Exception("Unknown IQubitSource subtype")
                        }
                    }
                    context.rememberInstance(source, keyName)
                    source
                }
                // The count is converted to Int whatever numeric type was stored.
                instance.qubitSources.put(key, (entry.value!! as Number).toInt())
            }
            // This second pass runs only after every source exists. NormalReward and
            // SurvivalReward get all their state from their constructors, so only fillGuard is
            // called for them. Other classes are filled by the packer registered for their class,
            // and an unregistered class throws.
            for (entry in instance.qubitSources) {
                val key: IQubitSource = entry.key
                when(key) {
                    is NormalReward -> {
                        if (context.fillGuard(key)) continue
                    }

                    is SurvivalReward -> {
                        if (context.fillGuard(key)) continue
                    }

                    else -> {
                        val subclassPacker = IQubitSource_Packer.otherSubclasses.get(key.javaClass)
                        if(subclassPacker != null){
                            subclassPacker.fillData(key, context)
                        }
                        else{
                            throw Exception("Unknown IQubitSource subtype")
                        }
                    }
                }
            }
            // Keys are MetaBonusType ordinals. put overwrites the level for each type present in
            // the data, and types absent from it keep whatever value the map already held.
            for (entry in (instanceData["bonusLevels"] as Map<*, *>)) {
                instance.bonusLevels.put(MetaBonusType.values()[entry.key!! as Int], (entry.value!! as Number).toInt())
            }
            for (entry in (instanceData["resetLevels"] as Map<*, *>)) {
                instance.resetLevels.put(MetaBonusType.values()[entry.key!! as Int], (entry.value!! as Number).toInt())
            }
            // Files written before "unlocked" was saved keep the default unlocked set.
            (instanceData["unlocked"] as List<*>?)?.forEach { instance.unlocked.add(MetaBonusType.values()[(it as Number).toInt()]) }
        }
        return instance
    }
}
