/*
 * Shared helpers for UI text and views: first-letter capitalization, HTML to Spanned conversion
 * across API levels, visibility toggling, rect scaling, boolean preferences and number formatting.
 * toDeltaString and toString both reuse the one top-level decimalFormatter, and each sets its
 * maximum fraction digits just before formatting.
 */
package com.dravotix.ancientstar1.utils

import android.content.Context
import android.graphics.RectF
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.preference.PreferenceManager
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Shared mutable formatter whose last maximumFractionDigits setting stays in place, so each caller
 * sets it before formatting.
 */
val decimalFormatter = DecimalFormat().apply {
    minimumFractionDigits = 0
}

fun capitalize(str: String): String {
    return if (str.isNotEmpty()) {
        val replaced = if (str.first().isLowerCase()) {
            val uppercased = str.first().toString().uppercase(Locale.getDefault())
            // A multi-character upper form keeps its first character and lowercases the rest, so
            // 'ß' becomes "Ss"; 'ŉ' keeps its whole upper form.
            if (uppercased.length > 1) {
                if (str.first() != 'ŉ') {
                    "${uppercased[0]}${uppercased.substring(1).lowercase(Locale.ROOT)}"
                } else uppercased
            } else {
                // Title case is used only when the default locale gives the root result, so 'ǆ'
                // becomes 'ǅ', but a locale-specific upper form is kept.
                if (uppercased == str.first().toString().uppercase(Locale.ROOT)) Character.toTitleCase(str.first()).toString() else uppercased
            }
        } else {
            str.first().toString()
        }
        replaced + str.substring(1)
    } else {
        str
    }
}

fun View.hideConditionally(condition: () -> Boolean) {
    visibility = if (condition.invoke()) View.GONE else View.VISIBLE
}

fun String.htmlToSpannable(): Spanned {
    return if (Build.VERSION.SDK_INT >= 24) { // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun RectF.scale(f: Float): RectF {
    return RectF(left * f, top * f, right * f, bottom * f)
}

fun setting(context: Context, key: String): Boolean {
    val pref = PreferenceManager.getDefaultSharedPreferences(context)
    // A missing key reads as true.
    return pref.getBoolean(key, true)
}

/**
 * For example, -1.234f gives "- 1.23", with a space after the sign, and exactly zero gives an
 * empty string.
 */
fun Float.toDeltaString(): String {
    if (this == 0f) {
        return ""
    }
    decimalFormatter.maximumFractionDigits = 2
    return "${if (this < 0) "-" else "+"} ${decimalFormatter.format(abs(this))}"
}

fun toString(fractionDigits: Int, value: Float): String {
    decimalFormatter.maximumFractionDigits = fractionDigits
    return decimalFormatter.format(value)
}
