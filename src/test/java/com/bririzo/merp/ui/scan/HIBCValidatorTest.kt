/*
 * Checks HIBCValidator.parseHIBCBarcode on primary-only HIBC codes, whose last character is a
 * modulo-43 check. The first two tests cover a letter and a slash as check characters; the third
 * expects a wrong check character to throw IllegalArgumentException.
 */
package com.bririzo.merp.ui.scan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HIBCValidatorTest {

    @Test
    fun parsesPrimaryDataAndChecksTheModulo43Character() {
        val result = HIBCValidator.parseHIBCBarcode("+A123BJC5D6E71G")
        assertEquals(HIBCPrimaryData("A123", "BJC5D6E7", '1'), result.primaryData)
        assertNull(result.secondaryData)
    }

    @Test
    fun keepsTheUnitOfMeasureWhenTheCheckCharacterIsASlash() {
        // In HIBC a slash also separates primary from secondary data, yet here it is the check
        // character, so no secondary data results.
        val result = HIBCValidator.parseHIBCBarcode("+A123BJC5D621/")
        assertEquals(HIBCPrimaryData("A123", "BJC5D62", '1'), result.primaryData)
        assertNull(result.secondaryData)
    }

    @Test(expected = IllegalArgumentException::class)
    fun rejectsAWrongCheckCharacter() {
        HIBCValidator.parseHIBCBarcode("+A123BJC5D6E71H")
    }
}
