package com.dravotix.serialization.core.session

import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer

/**
 * Rebuilds objects from anchors. Loaders first create an object and remember it under its pointer
 * name, then fill it; [fillGuard] makes each object filled once, so cycles end.
 */
class UnpackingSession(anchorList: List<ReferenceAnchor>) {
    /** From pointer names to their data, as read from a file. */
    constructor(objects: Map<String, Any>) : this(objects.map { (name, value) -> ReferenceAnchor(value, ReferencePointer(name)) })

    val anchors = LinkedHashMap<String, ReferenceAnchor>().apply { anchorList.forEach { put(it.pointer.name, it) } }

    /** Objects already created, by pointer name. */
    val instances = HashMap<String, Any?>()

    /** Objects already filled. */
    val filled = HashSet<ByReference>()

    private val data = HashMap<ByReference, Any?>()

    /** The data stored under [name]; throws if there is none. */
    fun dereference(name: String): Any = anchors[name]?.value ?: throw Exception("No data for reference $name")

    fun getInstance(name: String): Any? = instances[name]

    /** Registers [obj] as the object of [name] and links it to that name's data. */
    fun rememberInstance(obj: Any, name: String) {
        instances[name] = obj
        data[ByReference(obj)] = dereference(name)
    }

    /** Links [obj] to its data: a pointer's anchor data, or [packed] itself. */
    fun rememberData(obj: Any, packed: Any?) {
        data[ByReference(obj)] = if (packed is ReferencePointer) dereference(packed.name) else packed
    }

    fun getData(obj: Any): Any? = data[ByReference(obj)]

    /** False the first time for [obj], after which it counts as filled; true on every later call. */
    fun fillGuard(obj: Any): Boolean = !filled.add(ByReference(obj))
}
