/*
 * Converts raw RFID tag strings to Sgtin values and encodes barcode plus serial pairs into tags,
 * using the epctagcoder ParseSGTIN builder both ways; encoding pads EAN-13 to EAN-14, builds an
 * EPC pure identity URN and picks a 96- or 198-bit size.
 */
@file:JvmName("SgtinUtils")

package com.bririzo.merp.util

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.scan.util.BarcodeUtil
import org.epctagcoder.option.SGTIN.SGTINFilterValue
import org.epctagcoder.option.SGTIN.SGTINTagSize
import org.epctagcoder.parse.SGTIN.ParseSGTIN

/**
 * Any parsing exception or missing SGTIN part yields null instead of throwing.
 */
fun String.rfidTagToSgtin(): Sgtin? = runCatching {
    val sgtin = ParseSGTIN.Builder().withRFIDTag(this).build()?.sgtin ?: return@runCatching null
    val serial = sgtin.serial ?: return@runCatching null
    val extensionDigit = sgtin.extensionDigit ?: return@runCatching null
    val companyPrefix = sgtin.companyPrefix ?: return@runCatching null
    val itemReference = sgtin.itemReference ?: return@runCatching null
    val checkDigit = sgtin.checkDigit ?: return@runCatching null
    // The parsed check digit is concatenated as given, not recomputed.
    Sgtin(
        gtin = extensionDigit + companyPrefix + itemReference + checkDigit,
        serial = serial
    )
}.getOrNull()

fun String.rfidTagToTagData(): RfidTagData = RfidTagData(
    tag = this,
    sgtin = this.rfidTagToSgtin()
)

fun encodeToRfidTag(barcode: String, serial: String, prefixLength: Int = 6, filter: Int = 1): Try<String> {
    val filterValue = SGTINFilterValue.forCode(filter) ?: return Try.Error()

    val ean14barcode = if (BarcodeUtil.isEAN14(barcode)) barcode
    else if (BarcodeUtil.isEAN13(barcode)) "0$barcode"
    else return Try.Error()

    // Example: "4006381333931" becomes "04006381333931"; with prefixLength 6, prefix is "400638".
    val prefix = ean14barcode.substring(1, prefixLength + 1)
    // The indicator digit leads the item reference and the check digit is dropped: for the
    // example, "0" + "133393" gives "0133393".
    val itemRef = ean14barcode.first() + ean14barcode.substring(prefixLength + 1, ean14barcode.length - 1)
    val urn = "urn:epc:id:sgtin:$prefix.$itemRef.$serial"

    // 274877906943 is 2^38−1. A negative, larger, zero-padded or non-numeric serial switches to
    // the 198-bit size.
    val tagSize = when (serial.takeIf { it == "0" || !it.startsWith("0") }?.toLongOrNull()) {
        in 0..274877906943 -> SGTINTagSize.BITS_96
        else -> // Cannot convert to Long, has leading zeros, or exceeds 96-bit range
            SGTINTagSize.BITS_198 // Use fallback
    }

    return Try.of {
        ParseSGTIN.Builder().withEPCPureIdentityURI(urn).withTagSize(tagSize).withFilterValue(filterValue).build().rfidTag
    }.mapNotNull { if (it.isNullOrEmpty()) null else it }
}
