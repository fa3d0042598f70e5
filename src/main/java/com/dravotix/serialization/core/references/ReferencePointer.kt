package com.dravotix.serialization.core.references

/**
 * Stands for one packed object inside packed data. Pointers are equal when their names are, so a
 * pointer read back from a file finds its anchor and can serve as a map key.
 */
data class ReferencePointer(val name: String) {
    /** The name is the prefix followed by the index, e.g. "Player3". */
    constructor(prefix: String, index: Int) : this(prefix + index)
}
