/*
 * Finds qubit-source packers with ServiceLoader and indexes them by handled class and by type
 * name.
 */
package com.dravotix.ancientstar1.core.metaprogression

import java.util.ServiceLoader

class IQubitSource_Packer {
    companion object {
        val otherSubclasses = ServiceLoader.load(IIQubitSource_Packer::class.java).associateBy { it.objType() }

        val subclassPackerNames = otherSubclasses.values.associateBy { it.typeName() }
    }
}
