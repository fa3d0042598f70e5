/*
 * Converts a SurvivalReward to and from a reference named SurvivalReward, whose map stores only
 * the turn. Unpacking builds the object from that turn and records it in the session, and it
 * returns the recorded object when the same name comes again.
 */
package com.dravotix.ancientstar1.core.metaprogression

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

class SurvivalReward_Packer : IIQubitSource_Packer {
    override fun fillData(src: IQubitSource, repo: UnpackingSession) {
        src as SurvivalReward
        // Nothing follows the guard, because the turn is already set when the object is built.
        if (repo.fillGuard(src)) return
    }

    override fun pack(src: IQubitSource, repo: PackingSession): ReferencePointer {
        src as SurvivalReward
        return repo.referenceFor(src, "SurvivalReward") { mapOf("turn" to src.turn) }
    }

    override fun instantiate(o: Any, repo: UnpackingSession) = (o as ReferencePointer).instantiate(repo)

    override fun objType() = SurvivalReward::class.java

    override fun typeName() = "SurvivalReward"

    companion object {
        fun ReferencePointer.instantiate(repo: UnpackingSession): SurvivalReward {
            val id = name
            val map = repo.dereference(id) as Map<*, *>
            // Reuses the instance if this name was already unpacked.
            if (repo.getInstance(id) != null) return repo.getInstance(id) as SurvivalReward
            // A stored turn of any numeric type is narrowed to Int.
            return SurvivalReward (
                (map["turn"]!! as Number).toInt()
            ).also {
                repo.rememberInstance(it, id)
            }
        }
    }
}
