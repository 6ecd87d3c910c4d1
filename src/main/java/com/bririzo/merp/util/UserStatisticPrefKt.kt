/*
 * Keeps per-month usage statistics in the default shared preferences. These are a scan count and a
 * validated-transfer count stored as Int, and accumulated times per menu stored as Long. Each
 * stored key is a base constant followed by a month suffix. Incrementers always write under the
 * current month's suffix. Getters pick the current or previous month by a flag, and removers clear
 * only the previous month's entry. Each new month therefore starts from fresh entries at 0, while
 * last month's values stay readable.
 */
@file:JvmName("UserStatisticPrefKt")

package com.bririzo.merp.util

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.time.LocalDate

/**
 * Base key names only; the functions here always append a month suffix before reading or writing.
 */
const val SCANNER_SCANNED_COUNT: String = "UserStatisticPref.SCANNER_SCANNED_COUNT"
const val VALIDATE_TRANSFER_COUNT: String = "UserStatisticPref.VALIDATE_TRANSFER_COUNT"
const val BP_TIME = "UserStatisticPref.BP_TIME"
const val II_TIME: String = "UserStatisticPref.II_TIME"
const val IT_TIME = "UserStatisticPref.IT_TIME"
const val PM_TIME = "UserStatisticPref.PM_TIME"
const val SO_TIME = "UserStatisticPref.SO_TIME"
const val PO_TIME = "UserStatisticPref.PO_TIME"
const val QI_TIME = "UserStatisticPref.QI_TIME"
const val WO_TIME = "UserStatisticPref.WO_TIME"
const val CP_TIME = "UserStatisticPref.CP_TIME"
const val WP_TIME = "UserStatisticPref.WP_TIME"
const val ET_TIME = "UserStatisticPref.ET_TIME"
const val IA_TIME = "UserStatisticPref.IA_TIME"
const val MO_TIME = "UserStatisticPref.MO_TIME"
const val SM_TIME = "UserStatisticPref.SM_TIME"
const val OR_TIME = "UserStatisticPref.OR_TIME"
const val PT_TIME = "UserStatisticPref.PT_TIME"
const val PUTAWAY_TIME = "UserStatisticPref.PUTAWAY_TIME"
const val RFID_TIME = "UserStatisticPref.RFID_TIME"

/**
 * Returns true as soon as any listed statistic has a previous-month entry; contains checks
 * presence only, so a stored 0 also counts.
 */
fun Context.hasPreviousMonthStatistic(): Boolean {
    val settings = PreferenceManager.getDefaultSharedPreferences(this)
    return settings.run {
        contains(getPreviousKey(SCANNER_SCANNED_COUNT))
                || contains(getPreviousKey(VALIDATE_TRANSFER_COUNT))
                || contains(getPreviousKey(II_TIME))
                || contains(getPreviousKey(IT_TIME))
                || contains(getPreviousKey(PM_TIME))
                || contains(getPreviousKey(SO_TIME))
                || contains(getPreviousKey(PO_TIME))
                || contains(getPreviousKey(QI_TIME))
                || contains(getPreviousKey(WO_TIME))
                || contains(getPreviousKey(PM_TIME))
                || contains(getPreviousKey(CP_TIME))
                || contains(getPreviousKey(WP_TIME))
                || contains(getPreviousKey(ET_TIME))
                || contains(getPreviousKey(IA_TIME))
                || contains(getPreviousKey(MO_TIME))
                || contains(getPreviousKey(SM_TIME))
                || contains(getPreviousKey(OR_TIME))
                || contains(getPreviousKey(PT_TIME))
                || contains(getPreviousKey(PUTAWAY_TIME))
                || contains(getPreviousKey(RFID_TIME))
    }
}

fun incrementScan(context: Context) {
    increment(context, SCANNER_SCANNED_COUNT)
}

/**
 * Adds time to whatever is already stored for the current month, starting from 0 when absent; the
 * unit is whatever callers pass.
 */
fun incrementTime(context: Context, key: String, time: Long) {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    settings.run {
        edit {
            putLong(getCurrentKey(key), getLong(getCurrentKey(key), 0) + time)
        }
    }
}

/**
 * Returns 0 when the chosen month has no stored value.
 */
fun Context.getTimeForMenu(key: String, isCurrentMonth: Boolean): Long {
    if (isCurrentMonth) {
        return getCurrentMonthLong(this, key)
    }
    return getPreviousMonthLong(this, key)
}

fun Context.removeMenuTime(key: String) {
    remove(this, key)
}

/**
 * Returns 0 when the chosen month has no stored value.
 */
fun Context.getScannedCount(isCurrentMonth: Boolean): Int {
    if (isCurrentMonth) {
        return getCurrentMonth(this, SCANNER_SCANNED_COUNT)
    }
    return getPreviousMonth(this, SCANNER_SCANNED_COUNT)
}

fun Context.removeScannedCount() {
    remove(this, SCANNER_SCANNED_COUNT)
}

fun incrementValidate(context: Context) {
    increment(context, VALIDATE_TRANSFER_COUNT)
}

fun Context.getValidatedCount(isCurrentMonth: Boolean): Int {
    if (isCurrentMonth) {
        return getCurrentMonth(this, VALIDATE_TRANSFER_COUNT)
    }
    return getPreviousMonth(this, VALIDATE_TRANSFER_COUNT)
}

fun Context.removeValidatedCount() {
    remove(this, VALIDATE_TRANSFER_COUNT)
}

/**
 * Counts are read and written with getInt/putInt and times with getLong/putLong; reading a key
 * stored with the other type makes SharedPreferences throw ClassCastException, so a base key must
 * stay in one family.
 */
private fun getCurrentMonth(context: Context, key: String): Int {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    return settings.getInt(getCurrentKey(key), 0)
}

private fun getPreviousMonth(context: Context, key: String): Int {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    return settings.getInt(getPreviousKey(key), 0)
}

private fun getCurrentMonthLong(context: Context, key: String): Long {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    return settings.getLong(getCurrentKey(key), 0)
}

private fun getPreviousMonthLong(context: Context, key: String): Long {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    return settings.getLong(getPreviousKey(key), 0)
}

/**
 * Reads the current month's count (0 if absent) and stores it plus one; the core-ktx edit block
 * applies asynchronously by default.
 */
private fun increment(context: Context, key: String) {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    settings.edit {
        putInt(getCurrentKey(key), settings.getInt(getCurrentKey(key), 0) + 1)
    }
}

// Only the previous month's entry is cleared
private fun remove(context: Context, key: String) {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    settings.edit {
        remove(getPreviousKey(key))
    }
}

/**
 * The suffix is the month number without zero padding followed by the year, so month 3 of year Y
 * gives "3" then Y, appended straight onto the base key.
 */
private fun getCurrentKey(key: String): String {
    val currentDate = LocalDate.now()
    return getKey(key, "${currentDate.monthValue}${currentDate.year}")
}

/**
 * minusMonths(1) in January rolls back to December of the previous year, so the suffix changes
 * both month and year.
 */
private fun getPreviousKey(key: String): String {
    val previousDate = LocalDate.now().minusMonths(1)
    return getKey(key, "${previousDate.monthValue}${previousDate.year}")
}

private fun getKey(key: String, dateKey: String): String {
    return "$key$dateKey"
}
