/*
 * Groups three platform calls from API level 24: a UTC android.icu TimeZone, Html.fromHtml with
 * flags 0, and standalone capitalization on an ICU DateFormat.
 */
package com.dravotix.ancientstar1.utils

import android.icu.text.DateFormat
import android.icu.text.DisplayContext
import android.icu.util.TimeZone
import android.text.Html
import android.text.Spanned

object Api24Helpers {
    @JvmStatic
    fun timeZoneUtc(): TimeZone {
        return TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun fromHtml(str: String): Spanned {
        return Html.fromHtml(str, 0)
    }

    @JvmStatic
    fun setStandaloneCapitalization(dateFormat: DateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE)
    }
}
