package com.bririzo.merp.util

import com.bririzo.merp.remote.Try
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** SGTIN encoding of the RFID write path and its reading back: the size switch and refused barcodes. */
class SgtinUtilsTest {

    private fun encode(barcode: String, serial: String) = (encodeToRfidTag(barcode, serial, prefixLength = 7) as Try.Success).value

    @Test
    fun encodesAndReadsBackAGtinWithItsSerial() {
        val tag96 = encode("0601647855635", "274877906943")
        assertEquals(24, tag96.length)
        assertEquals(Sgtin("00601647855635", "274877906943"), tag96.rfidTagToSgtin())

        // A serial past 38 bits, or one with letters, needs the 198-bit form.
        val tag198 = encode("00601647855635", "274877906944")
        assertTrue(tag198, tag198.length > 24 && tag198.startsWith("36"))
        assertEquals(Sgtin("00601647855635", "274877906944"), tag198.rfidTagToSgtin())
    }

    @Test
    fun aZeroPaddedSerialIsReadBackWithItsZeros() {
        assertEquals(Sgtin("00601647855635", "000042"), encode("0601647855635", "000042").rfidTagToSgtin())
    }

    @Test
    fun refusesWhatIsNoGtinAndReadsNoSgtinFromOtherTags() {
        assertTrue(encodeToRfidTag("601647855631", "1") is Try.Error)
        assertTrue(encodeToRfidTag("0601647855635", "1", filter = 9) is Try.Error)
        assertNull("E28011606000020000000A01".rfidTagToSgtin())
    }
}
