/*
 * Converts WatchAdReward objects to and from the serialized form that the sessions handle; the
 * saved map carries only its @type entry. instantiate creates or reuses the instance for a
 * pointer, fillData is the later filling pass and reads nothing, and pack returns the pointer for
 * an instance.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.metaprogression.IIQubitSource_Packer
import com.dravotix.ancientstar1.core.metaprogression.IQubitSource
import com.dravotix.serialization.core.references.ReferencePointer

class WatchAdReward_Packer: IIQubitSource_Packer {
    override fun typeName(): String = "WatchAdReward"
    override fun objType(): Class<*> = WatchAdReward::class.java

    override fun instantiate(serial: Any, repo: UnpackingSession): IQubitSource {
        val pointer = serial as ReferencePointer
        val serialData = repo.dereference(pointer.name) as Map<*, *> // TODO Handle properties that might not exist because they weren't saved or didn't exist.
        // Returning the instance already registered under this pointer name means repeated
        // references to one saved reward yield one object.
        val preexisting = repo.getInstance(pointer.name)
        if (preexisting != null) {
            return preexisting as WatchAdReward
        }
        val obj = WatchAdReward()
        // Registering before returning lets later dereferences of the same pointer reuse this
        // object.
        repo.rememberInstance(obj, pointer.name)
        return obj
    }

    override fun fillData(fillMe: IQubitSource, repo: UnpackingSession) {
        fillMe as WatchAdReward
        // When fillGuard returns true the call ends early; nothing is read from data in either
        // case.
        if (repo.fillGuard(fillMe)) {
            return
        }
        val data = repo.getData(fillMe) as Map<*, *> // TODO Handle properties that might not exist because they weren't saved or didn't exist.

    }

    override fun pack(source: IQubitSource, refs: PackingSession): ReferencePointer {
        source as WatchAdReward
        // The builder passed to referenceFor produces a map holding only the @type entry.
        return refs.referenceFor(source, "WatchAdReward") { _ ->
            mutableMapOf<String,Any?>(
                "@type" to "WatchAdReward")
        }
    }
}
