package com.bririzo.merp.ui.scan.util

/**
 * Each constant's name length is the exact input length parseDate requires.
 */
enum class DateFormat {
    YYJJJ, // Julian day
    YYJJJHH, // Julian day + hour
    MMYY, // MonthYear
    MMDDYY, // US Date
    YYMMDD, // ISO Date
    YYMMDDHH, // ISO Date + hour
}
