package com.bririzo.merp.ui.scan

import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone

/**
 * Holds utils for GS1 date conversions.
 */
object GS1Dates {
    // Start of the GS1 date's UTC calendar day, taken in the given zone
    @JvmStatic
    fun startOfDayIn(gs1Date: Date, zone: TimeZone): Date = Date.from(
        gs1Date.toInstant().atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(
            zone.toZoneId()
        ).toInstant()
    )
}
