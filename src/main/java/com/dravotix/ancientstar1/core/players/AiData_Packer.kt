/*
 * Converts AiData to and from the session's map form. packOwnData writes the difficulty as an
 * ordinal and keys relation countdowns and opinions by packed [player, perspective] lists. It
 * stores opinions as named references and the guardian fleet as [x, y]. On reading, instantiate
 * creates or reuses the AiData for a reference name, and fillData then adds map entries and
 * resolves opinion references, so instantiate must run first for the same object.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer
import com.dravotix.serialization.core.session.UnpackingSession

import java.util.HashMap

class AiData_Packer: IICustomPlayerData_Packer {
    override fun typeName(): String {
        return "AiData"
    }

    override fun objType(): Class<*> {
        return AiData::class.java
    }


    override fun instantiate(o: Any, session: UnpackingSession): ICustomPlayerData {
        val name = (o as ReferencePointer).name
        val objData = session.dereference(name) as Map<String, Any>
        // Reuses an instance already registered under this name; otherwise it builds one from the
        // stored ordinal and registers it, so later references resolve to the same object.
        return (session.getInstance(name) as AiData?) ?: run { AiData(difficulty = AiDifficulty.entries[(objData["difficulty"]!! as Number).toInt()])
            .also { session.rememberInstance(it, name) } }
    }

    override fun fillData(data: ICustomPlayerData, session: UnpackingSession) {
        if (session.fillGuard(data)) return

        val objData = session.getData(data) as Map<String, Any>

        val cData = data as AiData

        // Entries are put into the existing map, so entries already there stay unless a stored key
        // replaces them.
        cData.relationCountdown.apply {
            (objData["relationCountdown"] as Map<*, *>).forEach {
                put(it.key!!.instantiate(session), (it.value!! as Number).toInt())
            }
        }

        cData.opinions.apply {
            (objData["opinions"] as Map<*, *>).forEach {
                put(it.key!!.instantiate(session), (it.value!! as ReferencePointer).name.let { name ->
                    // fails if the reference has no data
                    session.dereference(name) as Map<*, *>
                    (session.getInstance(name) as AiContactOpinion?) ?: AiContactOpinion().also { opinion -> session.rememberInstance(opinion, name) }
                })
            }
            // This second pass fills fields only after every opinion object exists; return@forEach
            // skips just the opinion for which fillGuard reports true.
            values.forEach { opinion ->
                if (session.fillGuard(opinion)) return@forEach
                val data = (session.getData(opinion) as Map<String, Number>)
                opinion.warWeight = data["warWeight"]!!.toFloat()
                opinion.allianceWeight = data["allianceWeight"]!!.toFloat()
                opinion.turnUpdated = data["turnUpdated"]!!.toInt()
            }
        }

        // A missing key means no guardian fleet, matching packOwnData, which writes the key only
        // when the fleet is non-null.
        cData.guardianFleet = if (objData.containsKey("guardianFleet")) unpack(objData["guardianFleet"]!!, session) else null
    }

    override fun packOwnData(obj: ICustomPlayerData, session: PackingSession): HashMap<String, Any> {
        val data: HashMap<String, Any> = hashMapOf()
        val obj = obj as AiData

        // Stored as an ordinal and read back through AiDifficulty.entries, so reordering that enum
        // changes what saved data means.
        data["difficulty"] = obj.difficulty.ordinal
        data["relationCountdown"] = obj.relationCountdown.map {
            listOf(it.key.player, it.key.perspective).map { it.pack(session) }.toList() to it.value
        }.toMap()

        data["opinions"] = obj.opinions.map {
            // Opinion fields go into the referenced object's own map rather than inline, and that
            // is the map fillData reads back through getData.
            listOf(it.key.player, it.key.perspective).map { it.pack(session) }.toList() to session.referenceFor(it.value, "AiContactOpinion") { oMap ->
                it.value.let {
                    oMap["warWeight"] = it.warWeight
                    oMap["allianceWeight"] = it.allianceWeight
                    oMap["turnUpdated"] = it.turnUpdated
                }
            }
        }.toMap()

        obj.guardianFleet?.also {
            data["guardianFleet"] = listOf(it.x, it.y)
        }

        data["@type"] = typeName()

        return data
    }
}
