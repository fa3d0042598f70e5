/*
 * Converts PlayerViewData to and from the serialization session's reference-based form. pack
 * registers the object under a named reference and hands field writing to a PlayerViewData_Packer
 * found through ServiceLoader. unpack resolves the pointer, reuses or creates and remembers the
 * instance, then fills its fields. Both directions look up the two companion maps built when the
 * companion is initialized, so with no registered packer every call throws.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.ancientstar1.players.PlayerViewData
import com.dravotix.ancientstar1.players.PlayerViewData_Packer
import com.dravotix.ancientstar1.core.util.Vector2_Packer
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

import java.util.ServiceLoader

class ICustomPlayerData_Packer {
    companion object {
        /** Packs the data under "PlayerViewData", through the packer ServiceLoader finds. */
        fun pack(data: PlayerViewData, session: PackingSession): ReferencePointer =
            session.referenceFor(data, "PlayerViewData") {
                (otherSubclasses[PlayerViewData::class.java] ?: throw Exception("Unknown ICustomPlayerData subtype")).packOwnData(data, this)
            }

        fun unpack(packed: Any, references: UnpackingSession): PlayerViewData {
            val pointer = packed as ReferencePointer
            val type = references.dereference(pointer.name) as Map<*, *>
            // An instance already remembered under the pointer name is reused, so shared
            // references resolve to one object; otherwise a new empty one is remembered before its
            // fields are filled.
            val deserialized: PlayerViewData = (references.getInstance(pointer.name) as PlayerViewData?) ?: run {
                // Throws unless the stored map's "@type" is "PlayerViewData" and a packer was
                // loaded, since that is the only key in subclassPackerNames.
                subclassPackerNames[type["@type"]] ?: throw Exception("Unknown ICustomPlayerData subtype")
                references.dereference(pointer.name) as Map<String, Any?>
                (references.getInstance(pointer.name) as PlayerViewData?) ?: run {
                    val created: PlayerViewData = PlayerViewData()
                    references.dereference(pointer.name) as Map<String, Any?>
                    references.rememberInstance(created, pointer.name);
                    created
                }
            }
            otherSubclasses.get(PlayerViewData::class.java) ?: throw Exception("Unknown ICustomPlayerData subtype")
            // Fields are read only when fillGuard returns false for this instance.
            if (!references.fillGuard(deserialized)) {
                val datum = references.getData(deserialized) as Map<String, Any?>
                if (datum.containsKey("offset"))
                    // offset and zoom are optional: a missing key sets the field to null, and a
                    // zoom stored as any Number, such as 2, becomes 2.0f.
                    deserialized.offset = Vector2_Packer().unpack(datum.get("offset")!!, references)
                else deserialized.offset = null
                if (datum.containsKey("zoom"))
                    deserialized.zoom = (datum.get("zoom")!! as Number).toFloat()
                else deserialized.zoom = null
                // infoSheetRaised and readMessages are required; a missing key throws a
                // NullPointerException from the !!.
                deserialized.infoSheetRaised = datum.get("infoSheetRaised")!! as Boolean
                // Each entry is a two-element list [String, Number], so ["m", 3.0] becomes
                // Pair("m", 3); addAll appends to whatever the list already holds.
                deserialized.readMessages.addAll((datum.get("readMessages")!! as List<List<*>>).map({ message -> Pair(message.get(0)!! as String, (message.get(1)!! as Number).toInt()) }))
            }
            return deserialized
        }
        /**
         * Every loaded packer is keyed by the same PlayerViewData class, so with several providers
         * toMap keeps only the last one.
         */
        val otherSubclasses =
            ServiceLoader.load(PlayerViewData_Packer::class.java).map({ PlayerViewData::class.java to it }).toMap()
        val subclassPackerNames =
            otherSubclasses.values.map({ "PlayerViewData" to it }).toMap()
    }
}
