/*
 * Parses fixed-width date strings into LocalDateTime by dispatching on a DateFormat to one helper
 * per layout. Each helper slices digits at fixed positions, widens the two-digit year into the
 * current century and builds the value with java.time. Failures surface as InvalidDateException
 * for a wrong length, NumberFormatException for non-digits and DateTimeException for out-of-range
 * fields.
 */
package com.bririzo.merp.ui.scan.util

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.DateTimeException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Date

@Throws(DateTimeException::class)
@RequiresApi(Build.VERSION_CODES.O)
fun parseDate(date: String, format: DateFormat): LocalDateTime {
    // Check if the date string matches the expected length
    if (date.length != format.toString().length) {
        throw InvalidDateException()
    }

    return when (format) {
        DateFormat.YYJJJ -> parseYYJJJ(date)
        DateFormat.YYJJJHH -> parseYYJJJHH(date)
        DateFormat.MMYY -> parseMMYY(date)
        DateFormat.MMDDYY -> parseMMDDYY(date)
        DateFormat.YYMMDD -> parseYYMMDD(date)
        DateFormat.YYMMDDHH -> parseYYMMDDHH(date)
    }
}

// Helper functions for each format
@RequiresApi(Build.VERSION_CODES.O)
fun parseYYJJJ(input: String): LocalDateTime {
    val year = input.substring(0, 2).toInt()
    val dayOfYear = input.substring(2, 5).toInt()
    val fullYear = getFullYear(year)
    // ofYearDay rejects day 000, and day 366 in a non-leap year.
    val date = LocalDate.ofYearDay(fullYear, dayOfYear)
    return date.atStartOfDay()
}

@RequiresApi(Build.VERSION_CODES.O)
fun parseYYJJJHH(input: String): LocalDateTime {
    val year = input.substring(0, 2).toInt()
    val dayOfYear = input.substring(2, 5).toInt()
    val hour = input.substring(5, 7).toInt()
    val fullYear = getFullYear(year)
    val date = LocalDate.ofYearDay(fullYear, dayOfYear)
    // The hour must be 0 to 23; 24 throws DateTimeException.
    return date.atTime(hour, 0)
}

@RequiresApi(Build.VERSION_CODES.O)
fun parseMMYY(input: String): LocalDateTime {
    val month = input.substring(0, 2).toInt()
    val year = input.substring(2, 4).toInt()
    val fullYear = getFullYear(year)
    // MMYY carries no day, so it resolves to the month's last day: "0224" gives 29 February when
    // the century is 2000.
    val lastDay = getLastDayOfMonth(fullYear, month)
    return LocalDate.of(fullYear, month, lastDay).atStartOfDay()
}

@RequiresApi(Build.VERSION_CODES.O)
fun parseMMDDYY(input: String): LocalDateTime {
    val month = input.substring(0, 2).toInt()
    val day = input.substring(2, 4).toInt()
    val year = input.substring(4, 6).toInt()
    val fullYear = getFullYear(year)
    // LocalDate.of throws DateTimeException for impossible dates such as month 13 or 31 April.
    return LocalDate.of(fullYear, month, day).atStartOfDay()
}

@RequiresApi(Build.VERSION_CODES.O)
fun parseYYMMDD(input: String): LocalDateTime {
    val year = input.substring(0, 2).toInt()
    val month = input.substring(2, 4).toInt()
    val day = input.substring(4, 6).toInt()
    val fullYear = getFullYear(year)
    return LocalDate.of(fullYear, month, day).atStartOfDay()
}

@RequiresApi(Build.VERSION_CODES.O)
fun parseYYMMDDHH(input: String): LocalDateTime {
    val year = input.substring(0, 2).toInt()
    val month = input.substring(2, 4).toInt()
    val day = input.substring(4, 6).toInt()
    val hour = input.substring(6, 8).toInt()
    val fullYear = getFullYear(year)
    return LocalDate.of(fullYear, month, day).atTime(hour, 0)
}

// Helper function to get full year from two-digit year, within the current century
@RequiresApi(Build.VERSION_CODES.O)
fun getFullYear(yearPart: Int): Int {
    // Takes the century from the device clock, so in 2025 "99" becomes 2099, never 1999.
    val currentYear = LocalDate.now().year;
    return currentYear / 100 * 100 + yearPart
}

// Helper function to get last day of a month
@RequiresApi(Build.VERSION_CODES.O)
private fun getLastDayOfMonth(year: Int, month: Int): Int {
    val yearMonth = YearMonth.of(year, month)
    return yearMonth.lengthOfMonth()
}

@RequiresApi(Build.VERSION_CODES.O)
fun convertLocalDateTimeToDate(localDateTime: LocalDateTime): Date {
    // The local value is read as UTC, not as the device time zone.
    return Date.from(localDateTime.atZone(ZoneOffset.UTC).toInstant())
}
