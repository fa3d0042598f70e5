package com.dravotix.ancientstar1.core.util

import kotlin.reflect.KProperty

/** A derived value of an [IDerivativeProcessor], read through a property delegate. */
class Derivative<T>(var table: T) {
    // Recalculates the owner's derivatives before handing out the table.
    operator fun getValue(thisRef: IDerivativeProcessor, property: KProperty<*>): T {
        thisRef.calculateDerivatives()
        return table
    }

    operator fun setValue(thisRef: IDerivativeProcessor, property: KProperty<*>, newData: T) {
        table = newData
    }
}
