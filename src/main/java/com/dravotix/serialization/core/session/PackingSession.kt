package com.dravotix.serialization.core.session

import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer

/**
 * Packs an object graph into anchors: every object is packed once, under a pointer named after its
 * type and a per-type counter ("Star0", "Star1", ...), and other data refers to it by pointer.
 */
class PackingSession {
    /** Every anchor packed so far, in packing order. */
    val anchors = LinkedHashMap<String, ReferenceAnchor>()

    private val pointers = HashMap<ByReference, ReferencePointer>()
    private val counters = HashMap<String, Int>()
    private val filling = ArrayList<HashMap<String, Any?>>()

    /**
     * The pointer of [obj]; packed the first time only. The anchor is registered before [fill]
     * runs, so objects that point back at [obj] get its pointer. [fill] writes into the data map
     * (which already holds "@type" = [typeName]), through it or [put]; a map it returns is added.
     * Null values are left out: loaders read a missing key as null.
     */
    fun referenceFor(obj: Any, typeName: String, fill: PackingSession.(HashMap<String, Any?>) -> Any?): ReferencePointer {
        pointers[ByReference(obj)]?.let { return it }
        val index = counters[typeName] ?: 0
        counters[typeName] = index + 1
        val pointer = ReferencePointer(typeName, index)
        val data = hashMapOf<String, Any?>("@type" to typeName)
        pointers[ByReference(obj)] = pointer
        anchors[pointer.name] = ReferenceAnchor(data, pointer)
        filling.add(data)
        try {
            val result = fill(data)
            if (result is Map<*, *>) result.forEach { (key, value) -> data[key as String] = value }
        } finally {
            filling.removeAt(filling.size - 1)
        }
        data.entries.removeAll { it.value == null }
        return pointer
    }

    /** Writes a field of the object whose fill is running. */
    fun put(key: String, value: Any?) {
        filling.last()[key] = value
    }

    /** The pointer [obj] was already packed under, else [default]. */
    fun resolveObject(obj: Any, default: ReferencePointer?): ReferencePointer? = pointers[ByReference(obj)] ?: default
}
