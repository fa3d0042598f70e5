/*
 * Finds the step packers through ServiceLoader and indexes them by handled class and by type name;
 * for a duplicate key the last packer loaded is kept.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import java.util.ServiceLoader

class ATutorialStep_Packer() {
    companion object {
        val otherSubclasses: MutableMap<Class<*>, IATutorialStep_Packer> =
            ServiceLoader.load(IATutorialStep_Packer::class.java).associateBy { it.objType() }
                .toMutableMap()
        val subclassPackerNames =  otherSubclasses.values.associateBy { it.typeName() }.toMutableMap()
    }
}
