/*
 * Converts dates to display text through the ERP date translation and reads date strings against a
 * fixed list of patterns in UTC.
 */
package com.bririzo.merp.ui.warehouse.util

import android.content.Context

import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.util.ValueHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.applyDateTranslation(context: Context, withTime: Boolean, timeZone: TimeZone): String {
    val erpFieldType: ErpFieldType = if (withTime) ErpFieldType.DATE_TIME else ErpFieldType.DATE
    val translated = ValueHelper.applyDateTimeTranslation(
        context,
        this,
        erpFieldType,
        timeZone
    )

    // A null translation yields an empty string rather than the text "null".
    return when (translated) {
        is String -> translated
        is Date -> ValueHelper.formatDate(translated, !withTime, timeZone)
        else -> translated?.toString().orEmpty()
    }
}

/**
 * The first pattern that parses wins. The with-time pattern comes before the date-only one because
 * parse need not consume the whole string, so "03/15/2024 10:00:00" would otherwise lose its time.
 */
fun String.parseDate(): Date? {
    return parseDate("MM/dd/yyyy HH:mm:ss")
        ?: parseDate("MM/dd/yyyy")
        ?: parseDate("dd.MM.yyyy HH.mm.ss")
        ?: parseDate("dd.MM.yyyy HH:mm:ss")
}

fun String.parseDate(pattern: String): Date? {
    return runCatching {
        SimpleDateFormat(pattern, Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(this)
    }.getOrNull()
}
