package com.dravotix.serialization.core.session

/**
 * Wraps an object so that maps and sets compare it by identity. Collections change their hash
 * while they are filled, and equal values must still stay separate objects.
 */
class ByReference(val obj: Any) {
    override fun equals(other: Any?) = other is ByReference && other.obj === obj

    override fun hashCode() = System.identityHashCode(obj)
}
