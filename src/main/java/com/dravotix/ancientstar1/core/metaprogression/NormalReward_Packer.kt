/*
 * Packs a NormalReward as a named reference holding its rank and player count, and rebuilds it
 * when unpacking. Instantiation returns an instance already remembered under the same reference
 * name, so each name unpacks to a single object. fillData has nothing to restore because both
 * fields come in through the constructor.
 */
package com.dravotix.ancientstar1.core.metaprogression

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

class NormalReward_Packer : IIQubitSource_Packer {
    override fun fillData(src: IQubitSource, repo: UnpackingSession) {
        src as NormalReward
        if (repo.fillGuard(src)) return
    }

    override fun pack(src: IQubitSource, repo: PackingSession): ReferencePointer {
        src as NormalReward
        return repo.referenceFor(src, "NormalReward") { mapOf("rank" to src.rank, "players" to src.players) }
    }

    override fun instantiate(o: Any, repo: UnpackingSession) = (o as ReferencePointer).instantiate(repo)

    override fun objType() = NormalReward::class.java

    override fun typeName() = "NormalReward"

    companion object {
        fun ReferencePointer.instantiate(repo: UnpackingSession): NormalReward {
            val id = name
            val map = repo.dereference(id) as Map<*, *>
            // Checked before building, so a second pointer with this name gets the same object.
            if (repo.getInstance(id) != null) return repo.getInstance(id) as NormalReward
            // Values are read as Number and narrowed to Int, so any numeric type stored in the map
            // works.
            return NormalReward (
                rank = (map["rank"]!! as Number).toInt(),
                players = (map["players"]!! as Number).toInt()
            ).also {
                repo.rememberInstance(it, id)
            }
        }
    }
}
