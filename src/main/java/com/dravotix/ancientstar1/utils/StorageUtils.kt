package com.dravotix.ancientstar1.utils

import com.dravotix.serialization.references.ReferenceAnchor
import com.dravotix.serialization.references.ReferencePointer

import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps become ["map", k1, v1, ...] and iterables ["list", ...]. A null key, value or element
 * throws, and other values pass through unchanged.
 */
fun Any.serializationMapper(): Any = when(this) {
    is Map<*, *> -> JSONArray().apply {
        
        put("map")

        entries.forEach { (key, value) ->
            put(key!!.serializationMapper())
            put(value!!.serializationMapper())
        }
    }
    is Iterable<*> -> JSONArray().apply {
        put("list")
        
        forEach { put(it!!.serializationMapper()) }
    }
    is ReferencePointer -> JSONObject().apply {
        put("ref", name)
    }
    is ReferenceAnchor -> JSONObject().apply {
        put("ref", pointer.name)
        put("data", value.serializationMapper())
    }
    else -> this
}

fun Any.deserializationMapper(): Any = when(this) {
    is JSONArray -> when(get(0) as String) {
        // Keys and values alternate after the type tag
        "map" -> HashMap<Any, Any>().also { map ->
            for (i in 1 until length() step 2)
                map[get(i).deserializationMapper()] = get(i + 1).deserializationMapper()
        }
        "list" -> (1 until length()).map { get(it).deserializationMapper() }
        else -> throw Exception("Invalid sequence type")
    }
    is JSONObject -> {
        with(ReferencePointer(get("ref") as String)) {
            // An object without "data" is read back as a bare pointer.
            opt("data")?.let { ReferenceAnchor(it.deserializationMapper(), this) } ?: this
        }
    }
    else -> this 
}

fun deserializeAnchor(json: JSONObject): ReferenceAnchor = json.run {
    // Here "data" is required, and get throws if it is absent.
    ReferenceAnchor(get("data").deserializationMapper(), ReferencePointer(get("ref") as String))
}
