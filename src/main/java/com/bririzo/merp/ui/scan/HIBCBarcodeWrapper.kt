/*
 * Wraps an HIBC parse result together with one HIBCBarcodeResult for each HIBC search result.
 * Callers can fetch the matched product, lot or serial result, or read the parsed lot, serial,
 * expiration date and quantity directly. The getters by type return the first result whose appId
 * matches.
 */
package com.bririzo.merp.ui.scan

import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.util.BaseScannerFragment
import java.time.LocalDateTime

class HIBCBarcodeWrapper(
    val parseBarcodeResult: HIBCBarcodeParseResult,
    searchResult: ItemSearchTask.SearchResult
) {

    fun getProduct(): HIBCBarcodeResult? {
        val product = getResultByKey(HIBCBarcodeResult.Companion.HIBCTypes.PCN)
        // A product result counts only with the product request code; any other code gives null.
        return if (product?.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT) product else null
    }

    fun getLot(): HIBCBarcodeResult? = getResultByKey(HIBCBarcodeResult.Companion.HIBCTypes.LOT)

    /**
     * Read from the parsed barcode, unlike getLot, which needs a matching lot search result.
     */
    fun getLotField(): String? {
        return parseBarcodeResult.lot
    }

    fun getSNField(): String? {
        return parseBarcodeResult.serial
    }

    fun getSerial(): HIBCBarcodeResult? = getResultByKey(HIBCBarcodeResult.Companion.HIBCTypes.SN)

    fun getExpirationDate(): LocalDateTime? {
        return parseBarcodeResult.expirationDate
    }

    fun getQuantity(): Float? {
        return parseBarcodeResult.quantity
    }

    private fun getResultByKey(key: HIBCBarcodeResult.Companion.HIBCTypes): HIBCBarcodeResult? =
        hibcResults.firstOrNull { it.appId == key.key }

    /**
     * Built during construction. requireNotNull throws IllegalArgumentException, so construction
     * fails, if the search result holds a null entry.
     */
    val hibcResults: List<HIBCBarcodeResult> = searchResult.hibcResults
        .map { HIBCBarcodeResult(requireNotNull(it), parseBarcodeResult) }
}
