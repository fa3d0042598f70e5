/*
 * Small helpers for capitalizing strings, flattening and combining iterables, map lookups with
 * defaults, random removal from lists, float formatting and a multi-value equality check. The
 * float formatters share one DecimalFormat, so each call sets its fraction-digit limit before
 * formatting instead of relying on an earlier call's setting.
 */
package com.dravotix.ancientstar1.core.util

import java.io.Serializable
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.random.Random

/**
 * Changes only the first character, using the default locale; if uppercasing gives several
 * characters, the first is kept and the rest are lowercased, except for 'ŉ', which is kept whole.
 */
fun String.capitalize(): String {
    return if (this.isNotEmpty()) buildString {
        val char = this@capitalize.first()
        if (char.isLowerCase()) {
            val titlecase = char.uppercase(Locale.getDefault())
            if (titlecase.length > 1) {
                if (char == 'ŉ') {
                    append(titlecase)
                } else {
                    append(titlecase[0])
                    append(titlecase.substring(1).lowercase())
                }
            } else {
                val curUpper = char.uppercase()

                // When the locale gives the same result as the locale-independent uppercase,
                // titlecaseChar is used instead.
                if (titlecase == curUpper) {
                    append(char.titlecaseChar())
                } else {
                    append(titlecase)
                }
            }
        } else {
            append(char)
        }

        append(this@capitalize.substring(1))
    }
    else this
}

/**
 * Adds elements depth-first, each before its children; f must never lead back to an earlier
 * element, or the recursion never ends.
 */
fun <T> Iterable<T>.deepFlatten(list: ArrayList<T>, f: (T) -> Iterable<T>) {
    for (e in this) {
        list.add(e)
        f(e).deepFlatten(list, f)
    }
}

/**
 * Cartesian product in this-major order: [1, 2] ex [a, b] gives (1,a), (1,b), (2,a), (2,b).
 */
fun <T, U> Iterable<T>.ex(other: Iterable<U>): ArrayList<Pair<T, U>> {
    val result = ArrayList<Pair<T, U>>()
    for (t in this) {
        result.addAll(
            other.map { Pair(t, it) }
        )
    }
    return result
}

/** Like Map.get, but with a default value. */
fun <T, U: Serializable> Map<T, U?>.get(key: T, default: U): U {
    val value = this[key]
    // A missing key and a key stored with a null value both return the default.
    return if (value == null) default else value
}

/** Like Map.get, but with a default provider. */
fun <T, U> MutableMap<T, U?>.getOrMake(key: T, default: (T) -> U): U {
    val value = this[key]
    return if (value != null) value else default(key).also {
        this[key] = it
    }
}

/** All but the elements in values. */
fun <T> Iterable<T>.skip(vararg values: T) = arrayListOf<T>().also { result ->
    for (e in this) {
        if (e !in values) {
            result.add(e)
        }
    }
}

/** Randomly selects an element, mutates the original list, and returns the result. */
fun <T> MutableList<T>.takeOne(random: Random): T {
    // Moves the last element into the chosen slot and drops the tail, so removal is constant-time
    // but list order is not kept; an empty list makes nextInt throw.
    val index = random.nextInt(size)
    val result = this[index]
    this[index] = this.last()
    removeLast()
    return result
}

val decimalFormatter = DecimalFormat().apply {
    minimumFractionDigits = 0
}

val incomeFormatter = DecimalFormat().apply {
    maximumFractionDigits = 1
    positivePrefix = "+"
}


fun Float.toString(maxFractionDigits: Int): String {
    decimalFormatter.maximumFractionDigits = maxFractionDigits
    return decimalFormatter.format(this)
}

fun Float.toDeltaString(): String {
    return if (this == 0f) ""
    else {
        // Sign and magnitude are formatted separately: -1.234f gives "- 1.23"; zero gives an empty
        // string.
        decimalFormatter.maximumFractionDigits = 2
        "${if (this < 0) "-" else "+"} ${decimalFormatter.format(abs(this))}"
    }
}

fun same(vararg values: Any?): Boolean {
    for (i in 1 until values.size) {
        if (values[i] != values[0]) return false
    }
    return true
}
