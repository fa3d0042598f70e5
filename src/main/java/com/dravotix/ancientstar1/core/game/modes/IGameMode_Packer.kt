/*
 * Loads every IIGameMode_Packer service through ServiceLoader and indexes them by handled class
 * and by packed type name.
 */
package com.dravotix.ancientstar1.core.game.modes

import java.util.ServiceLoader

object IGameMode_Packer {
    @JvmField
    val otherSubclasses = ServiceLoader.load(IIGameMode_Packer::class.java).associateBy { it.objType() }
    @JvmField
    val subclassPackerNames = otherSubclasses.values.associateBy { it.typeName() }
}
