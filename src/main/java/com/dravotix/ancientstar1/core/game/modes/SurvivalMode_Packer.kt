/*
 * Saves and restores SurvivalMode with the session packing library under the type name
 * SurvivalMode. instantiateMode creates or reuses the instance for a pointer. fillData then
 * restores hoardPlayer through Star_Packer, along with modeTurn, hoardPlayed and coloniesLost.
 * pack writes those same four keys.
 */
package com.dravotix.ancientstar1.core.game.modes

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.serialization.core.references.ReferencePointer

class SurvivalMode_Packer : IIGameMode_Packer {
    override fun objType(): Class<*> {
        return SurvivalMode::class.java
    }

    override fun instantiate(o: Any, repo: UnpackingSession): IGameMode {
        return instantiateMode(o, repo)
    }

    override fun fillData(
        obj: IGameMode,
        repo: UnpackingSession
    ) {
        return fillData(obj as SurvivalMode, repo)
    }

    fun instantiateMode(o: Any, repo: UnpackingSession): SurvivalMode {
        val id = (o as ReferencePointer).name

        // The cast fails unless the pointer resolves to a map of packed data.
        repo.dereference(id) as Map<*, *>

        // An instance already created for this id is returned, so every reference gets the same
        // object.
        var instance = repo.getInstance(id)
        if(instance != null)
            return instance as SurvivalMode

        instance = SurvivalMode()

        repo.rememberInstance(instance, id)
        return instance
    }

    fun fillData(obj: SurvivalMode, repo: UnpackingSession) {
        if(repo.fillGuard(obj)) return

        val data = repo.getData(obj) as Map<String, Any>

        // The hoard player is instantiated and filled before it is assigned, so obj never holds an
        // unfilled player.
        val hoardPlayer = Star_Packer.instantiatePlayer(data.get("hoardPlayer")!!, repo)
        Star_Packer.fillData(hoardPlayer, repo)
        obj.hoardPlayer = hoardPlayer

        // Numeric fields are read as Number and narrowed. A missing key throws through !!.
        obj.modeTurn = (data.get("modeTurn")!! as Number).toInt()
        obj.hoardPlayed = data.get("hoardPlayed")!! as Boolean
        obj.coloniesLost = (data.get("coloniesLost")!! as Number).toInt()
    }

    override fun pack(
        obj: IGameMode,
        session: PackingSession
    ): ReferencePointer {
        return pack(obj as SurvivalMode, session)
    }

    override fun typeName(): String {
        return "SurvivalMode"
    }

    fun pack(obj: SurvivalMode, session: PackingSession): ReferencePointer {
        return session.referenceFor(obj, typeName(), { packData ->
            packData["hoardPlayer"] = Star_Packer().pack(obj.hoardPlayer, session)
            packData["modeTurn"] = obj.modeTurn
            packData["hoardPlayed"] = obj.hoardPlayed
            packData["coloniesLost"] = obj.coloniesLost
        })
    }
}
