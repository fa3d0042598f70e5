/*
 * UI helpers: filling a ViewGroup with one inflated row per data item, building a RectF from two
 * corner vectors, and setting the app-wide night mode from a string.
 */
package com.dravotix.ancientstar1.utils

import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate

import com.dravotix.ancientstar1.core.util.Vector2

inline fun <T> fillTable(
    layout: ViewGroup,
    resource: Int,
    data: Iterable<T>,
    transaction: (T, View) -> Unit
): Unit = fillContainer(layout, resource, data, transaction, true)

/**
 * Reuses existing children and inflates only when too few exist. It binds each item through
 * transaction, then removes surplus children from the end. With withColumnNames, child 0 is a
 * header that stays untouched: 3 items fill children 1 to 3, and any child past index 3 is
 * removed.
 */
inline fun <T> fillContainer(
    container: ViewGroup,
    resource: Int,
    data: Iterable<T>,
    transaction: (T, View) -> Unit,
    withColumnNames: Boolean
) {
    val inflater = fun() = LayoutInflater.from(container.context).inflate(resource, container, false)
    
    data.forEachIndexed { index, item ->
        val offset = if(withColumnNames) index + 1 else index
        if(container.childCount <= offset)
            container.addView(inflater())

        with(container.getChildAt(offset)) {
            transaction(item, this)
        }
    }

    while(container.childCount > data.count() + (if(withColumnNames) 1 else 0))
        container.removeViewAt(container.childCount - 1)
}

/** Extension forms of fillTable and fillContainer for callers that hold the container. */
@JvmName("fillTableOf") inline fun <T> ViewGroup.fillTable(resource: Int, data: Iterable<T>, transaction: (T, View) -> Unit) =
    fillTable(this, resource, data, transaction)

@JvmName("fillContainerOf") inline fun <T> ViewGroup.fillContainer(resource: Int, data: Iterable<T>, transaction: (T, View) -> Unit, withColumnNames: Boolean) =
    fillContainer(this, resource, data, transaction, withColumnNames)

fun rectBetween(a: Vector2, b: Vector2): RectF = RectF(a.x, a.y, b.x, b.y)

/**
 * Any string other than day or night follows the system setting.
 */
fun setNightMode(mode: String) {
    val type = when (mode) {
        "day" -> AppCompatDelegate.MODE_NIGHT_NO
        "night" -> AppCompatDelegate.MODE_NIGHT_YES
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    AppCompatDelegate.setDefaultNightMode(type)
}
