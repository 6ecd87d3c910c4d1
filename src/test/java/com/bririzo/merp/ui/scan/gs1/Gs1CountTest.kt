/*
 * Parses GS1 element strings through ElementStrings and reads GTIN, lot, expiry and count from the
 * result. The bracketed form and the raw form with a group separator give the same values. A GTIN
 * that fails its check digit leaves the whole result empty, so Gs1Count.of then finds nothing.
 */
package com.bririzo.merp.ui.scan.gs1

import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.TimeZone

class Gs1CountTest {

    /**
     * Formats in UTC, so the parsed date reads as the same calendar day whatever the host's time
     * zone is.
     */
    private fun day(date: java.util.Date) =
        SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    @Test
    fun readsGtinLotExpiryAndCountOfAnElementString() {
        val result = ElementStrings.parse("(01)09506000134376(10)LOT42(17)251200(37)12")
        assertEquals("09506000134376", result.getString(ApplicationIdentifier.GTIN))
        assertEquals("LOT42", result.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER))
        // AI 17 is YYMMDD, and the day 00 in 251200 stands for the last day of the month, hence
        // 2025-12-31.
        assertEquals("2025-12-31", day(result.getDate(ApplicationIdentifier.EXPIRATION_DATE)))
        assertEquals(Gs1Count(ApplicationIdentifier.COUNT_OF_TRADE_ITEMS, "12"), Gs1Count.of(result))
    }

    @Test
    fun endsAVariableLengthFieldAtTheGroupSeparator() {
        // AI 01 is fixed at 14 digits and needs no separator, but the lot after 10 is variable
        // length and ends only at the group separator before 37.
        val result = ElementStrings.parse("0109506000134376" + "10LOT42" + "\u001D" + "3712")
        assertEquals("LOT42", result.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER))
        assertEquals("12", Gs1Count.of(result)?.value)
    }

    @Test
    fun rejectsAGtinWithAWrongCheckDigit() {
        // The mod-10 check of 0950600013437 gives 6 (weighted sum 84), so the final 7 is wrong.
        val result = ElementStrings.parse("(01)09506000134377(37)12")
        assertTrue(result.isEmpty)
        assertNull(Gs1Count.of(result))
    }
}
