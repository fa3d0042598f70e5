package com.dravotix.ancientstar1.core.util

import kotlin.reflect.KProperty

/** A derived value of an [IDerivativeProcessor], read through a property delegate. */
class Derivative<T>(var value: T) {
    // Recalculates the owner's derivatives before handing out the value.
    operator fun getValue(thisRef: IDerivativeProcessor, property: KProperty<*>): T {
        thisRef.calculateDerivatives()
        return value
    }

    operator fun setValue(thisRef: IDerivativeProcessor, property: KProperty<*>, newData: T) {
        value = newData
    }
}
