/*
 * Converts between in-memory values and org.json trees for the save format. A map becomes an array
 * tagged map with alternating keys and values, and an iterable becomes an array tagged list. A
 * pointer becomes an object holding only ref, and an anchor adds data. Decoding reverses this, and
 * an object without data turns back into a pointer.
 */
package com.dravotix.ancientstar1.utils

import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer

import org.json.JSONArray
import org.json.JSONObject

/**
 * Decodes nested elements recursively. An array tag other than map or list throws, and a
 * non-string tag fails its cast.
 */
@Throws(Exception::class)
fun deserializationMapper(element: Any): Any {
    if (element is JSONArray) {
        when (element[0] as String) {
            "map" -> {
                val result: MutableMap<Any, Any> = HashMap()
                // Keys and values alternate after the type tag.
                for (index in 1 until element.length() step 2) {
                    result[deserializationMapper(element[index])] =
                        deserializationMapper(element[index + 1])
                }
                return result
            }
            "list" -> {
                val result: MutableList<Any> = mutableListOf()
                var index = 1
                while (index < element.length()) {
                    result.add(deserializationMapper(element[index]))
                    ++index
                }
                return result
            }
            else -> throw Exception("Invalid sequence type")
        }
    } else if (element is JSONObject) {
        val pointer = ReferencePointer(element["ref"] as String)
        val value = element.opt("data")
        return value?.let { ReferenceAnchor(deserializationMapper(it), pointer) } ?: pointer
    }

    return element
}

/**
 * path only labels error messages: for key k under "metagame", the key gets "metagame:k" and the
 * value "metagame.k". A NaN double or float throws, and a null key, value or item throws through
 * !!.
 */
fun serializationMapper(obj: Any, path: String): Any {
    if (obj is Map<*, *>) {
        val array = JSONArray()
        array.put("map")
        for (entry in obj.entries) {
            array.put(serializationMapper(entry.key!!, "$path:${entry.key}"))
            array.put(serializationMapper(entry.value!!, "$path.${entry.key}"))
        }
        return array
    } else if (obj is Iterable<*>) {
        val array = JSONArray()
        array.put("list")
        obj.forEachIndexed { index, item ->
            array.put(serializationMapper(item!!, "$path[$index]"))
        }
        return array
    } else if (obj is ReferencePointer) {
        val json = JSONObject()
        json.put("ref", obj.name)
        return json
    } else if (obj is ReferenceAnchor) {
        val json = JSONObject()
        val pointer = obj.pointer
        json.put("ref", pointer.name)
        json.put("data", serializationMapper(obj.value, "$path[${pointer.name}]"))
        return json
    } else if (obj is Double) {
        if (obj.isNaN()) {
            throw Exception("NaN at $path = $obj")
        }
        return obj
    } else if (obj is Float) {
        if (obj.isNaN()) {
            throw Exception("NaN at $path = $obj")
        }
        return obj
    }

    return obj
}

@Throws(Exception::class)
fun deserializeAnchor(data: JSONObject): ReferenceAnchor {
    val value = deserializationMapper(data["data"])
    val pointer = ReferencePointer(data["ref"] as String)
    return ReferenceAnchor(value, pointer)
}
