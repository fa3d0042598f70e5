/*
 * Serializes BoughtReward as a referenced map holding its value and token, and rebuilds it on
 * load.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.metaprogression.IIQubitSource_Packer
import com.dravotix.ancientstar1.core.metaprogression.IQubitSource
import com.dravotix.serialization.core.references.ReferencePointer

class BoughtReward_Packer : IIQubitSource_Packer {
    override fun fillData(source: IQubitSource, repo: UnpackingSession) {
        source as BoughtReward
        // All state is set in instantiate, so nothing is assigned here after the guard.
        if (repo.fillGuard(source)) return
        val data = repo.getData(source) as Map<*, *>?
    }

    override fun instantiate(obj: Any?, repo: UnpackingSession): IQubitSource {
        val ptr = obj as ReferencePointer
        val metadata = repo.dereference(ptr.name) as Map<*, *>
        // An instance already remembered under this pointer name is returned as is, so several
        // references to one reward stay one object.
        val instance = repo.getInstance(ptr.name)
        if (instance != null) return instance as BoughtReward

        // A missing key throws at the !! cast; value is read through Number, so any numeric type
        // stored for it is accepted.
        val value = (metadata["value"]!! as Number).toInt()
        val token = metadata["token"]!! as String

        val created = BoughtReward(token, value)
        // Remembering under the pointer name lets later lookups of the same name hit the check
        // above.
        repo.rememberInstance(created, ptr.name)
        return created
    }

    override fun objType(): Class<*> {
        return BoughtReward::class.java
    }

    override fun pack(source: IQubitSource, refs: PackingSession): ReferencePointer {
        source as BoughtReward
        return refs.referenceFor(source, "BoughtReward") { _ ->
            mapOf("value" to source.value, "token" to source.token)
        }
    }

    override fun typeName(): String {
        return "BoughtReward"
    }
}
