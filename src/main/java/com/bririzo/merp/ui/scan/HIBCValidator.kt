package com.bririzo.merp.ui.scan

import com.bririzo.merp.ui.scan.util.DateFormat
import com.bririzo.merp.ui.scan.util.parseDate
import java.time.DateTimeException
import java.time.LocalDateTime

object HIBCValidator {

    private const val NO_DATE_FLAG = "7"
    private val MOD43_MAP: Map<Char, Int> = // modulo 43, map of chars
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".withIndex().associate { it.value to it.index }
    private val LEGACY_QUANTITY_REGEX = "(\\$\\$\\+?)(?:8\\d{2}|9\\d{5})(.*)".toRegex()
    fun parseHIBCBarcode(barcode: String?): HIBCBarcodeParseResult {
        if (barcode == null || barcode.length < 2) { // Definitely not a HIBC code
            throw IllegalArgumentException("Invalid HIBC barcode format")
        }
        var primaryDataString: String? = null
        var secondaryDataString: String? = null
        if (barcode.startsWith("+")) {
            val sections = barcode.split(
                "/",
                limit = 2
            ) // There can be a '/' character in Secondary data

            // A trailing '/' with nothing after it is the check character itself
            val slashIsCheckChar = sections.size > 1 && sections[1].isEmpty()
            primaryDataString = if (slashIsCheckChar) barcode else sections[0]
            if (sections.size > 1 && !slashIsCheckChar) {
                secondaryDataString = sections[1]
            }

            // Validate checksum
            if (!isHIBCChecksumValid(barcode)) {
                throw IllegalArgumentException("Invalid HIBC barcode checksum")
            }
        } else {
            throw IllegalArgumentException("Invalid HIBC barcode format")
        }

        val primaryData =
            parsePrimaryData(
                primaryDataString,
                secondaryDataIsPresent = !secondaryDataString.isNullOrEmpty()
            )
        val secondaryData = secondaryDataString?.let { parseSecondaryData(it) }

        return HIBCBarcodeParseResult(primaryData, secondaryData)
    }

    fun isHIBCBarcode(code: String): Boolean {
        return code.startsWith("+") && code.length > 6
    }

    private fun isHIBCChecksumValid(barcode: String): Boolean {
        if (barcode.length < 2) {
            throw IllegalArgumentException("Invalid barcode length for checksum validation")
        }

        val providedChecksum = barcode.last() // The last character is the check digit
        val stringWithoutChecksum = barcode.substring(0, barcode.length - 1)

        val mod43Checksum = calculateMod43Checksum(stringWithoutChecksum)
        val calculatedChecksum = getCharForMod43Value(mod43Checksum)
        return providedChecksum == calculatedChecksum
    }


    private fun parsePrimaryData(
        barcode: String,
        secondaryDataIsPresent: Boolean
    ): HIBCPrimaryData {
        if (barcode.length < 7) throw IllegalArgumentException("Invalid Primary Data Length")
        val primaryData =
            barcode.substring(1) // Ignores "+" in front of the barcode
        val primaryDataWithoutCheckDigit =
            if (secondaryDataIsPresent) primaryData
            else primaryData.dropLast(1)
        val labelerCode = primaryData.take(4)
        val productCode = primaryDataWithoutCheckDigit
            .dropLast(1) // Drop units of measure
            .substring(4) // Drop labeler code
            .take(18)
        val unitsOfMeasure =
            // If we have secondary data, the format version for finding units of measure index differs
            if (secondaryDataIsPresent) {
                primaryData.last()
            } else {
                primaryData[primaryData.length - 2]
            }
        return HIBCPrimaryData(labelerCode, productCode, unitsOfMeasure)
    }


    private fun parseSecondaryData(secondaryBarcode: String): HIBCSecondaryData {
        val barcodeWithoutChecksum = secondaryBarcode.dropLast(1)
        val data = dropLegacyQuantity(
            barcodeWithoutChecksum.split("/").first() // String up to "/"
        )

        val qualifierMap = mapOf(
            HIBCQtyFlags.SN_ONLY_7.key to HIBCQtyFlags.SN_ONLY_7.dateFormat,
            HIBCQtyFlags.SN_DATE_6.key to HIBCQtyFlags.SN_DATE_6.dateFormat,
            HIBCQtyFlags.SN_DATE_5.key to HIBCQtyFlags.SN_DATE_5.dateFormat,
            HIBCQtyFlags.SN_DATE_4.key to HIBCQtyFlags.SN_DATE_4.dateFormat,
            HIBCQtyFlags.SN_DATE_3.key to HIBCQtyFlags.SN_DATE_3.dateFormat,
            HIBCQtyFlags.SN_DATE_2.key to HIBCQtyFlags.SN_DATE_2.dateFormat,
            HIBCQtyFlags.SN_DATE.key to HIBCQtyFlags.SN_DATE.dateFormat,
            HIBCQtyFlags.SN_ONLY.key to HIBCQtyFlags.SN_ONLY.dateFormat,

            HIBCQtyFlags.LOT_ONLY_7.key to HIBCQtyFlags.LOT_ONLY_7.dateFormat,
            HIBCQtyFlags.LOT_DATE_6.key to HIBCQtyFlags.LOT_DATE_6.dateFormat,
            HIBCQtyFlags.LOT_DATE_5.key to HIBCQtyFlags.LOT_DATE_5.dateFormat,
            HIBCQtyFlags.LOT_DATE_4.key to HIBCQtyFlags.LOT_DATE_4.dateFormat,
            HIBCQtyFlags.LOT_DATE_3.key to HIBCQtyFlags.LOT_DATE_3.dateFormat,
            HIBCQtyFlags.LOT_DATE_2.key to HIBCQtyFlags.LOT_DATE_2.dateFormat,
            HIBCQtyFlags.LOT_DATE.key to HIBCQtyFlags.LOT_DATE.dateFormat,
            HIBCQtyFlags.LOT_ONLY.key to HIBCQtyFlags.LOT_ONLY.dateFormat,
        )
        val dateQualifier = qualifierMap.entries
            .firstOrNull { data.startsWith(it.key) }
        // Lot expired date
        val (expirationDate, lot) = if (dateQualifier != null) parseDateLotSN(
            data,
            dateQualifier.value,
            dateQualifier.key
        ) else parseDateLotSN(data, HIBCQtyFlags.DATE_ONLY.dateFormat, HIBCQtyFlags.DATE_ONLY.key)

        val qty = barcodeWithoutChecksum
            .split("/").lastOrNull()
            ?.let { if (it.startsWith("Q")) it else null }
            ?.substring(1)
            ?.toFloat()
        val serialNumber: String? = null
        return HIBCSecondaryData(
            lot,
            serialNumber,
            expirationDate,
            qty
        )
    }

    private fun parseDateLotSN(dateLotSn: String, format: DateFormat?, key: String): Pair<LocalDateTime?, String?> {
        val dateString = dateLotSn.replace(key, "")
        val dateStringLength = when(format)
        {
            DateFormat.YYJJJ -> 5
            DateFormat.YYJJJHH -> 7
            DateFormat.MMYY -> 4
            DateFormat.MMDDYY, DateFormat.YYMMDD -> 6
            DateFormat.YYMMDDHH -> 8
            else -> 0
        }
        var lotSerialNumber: String? = null
        return try {
            val dateString = dateString.take(dateStringLength)
            lotSerialNumber = dateLotSn
                .substring(key.length + dateString.length)
                .takeUnless { it.isBlank() }
                ?.take(18) // In case qty or other data present
            val localDateTime = format?.let { parseDate(dateString, it) }
            Pair(localDateTime, lotSerialNumber)
        } catch (_: DateTimeException) {
            Pair(null, lotSerialNumber)
        }
    }

    // Legacy quantity fields are removed; an empty remainder is marked as "no date"
    private fun dropLegacyQuantity(data: String): String {
        return LEGACY_QUANTITY_REGEX
            .matchEntire(data)
            ?.destructured
            ?.let { (prefix, postfix) -> prefix + postfix.ifEmpty { NO_DATE_FLAG } }
            ?: data
    }

    private fun getCharForMod43Value(value: Int): Char {
        return MOD43_MAP.entries.find { it.value == value }?.key
            ?: throw IllegalArgumentException("Invalid Modulo 43 value: $value")
    }

    private fun calculateMod43Checksum(data: String): Int {
        var checksum = 0
        for (char in data) {
            val value = MOD43_MAP[char]
            checksum += value ?: throw IllegalArgumentException(
                "Invalid character in HIBC barcode: $char"
            )
        }
        return checksum % 43
    }


}
