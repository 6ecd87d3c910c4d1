/*
 * Turns one search result into the HIBC value it matched. The model name decides whether the
 * parsed product code, lot or serial becomes barcode, with the matching type key in appId. The
 * first found record and the result's request code are kept as well.
 */
package com.bririzo.merp.ui.scan

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.util.ItemSearchTask

class HIBCBarcodeResult(
    searchResult: ItemSearchTask.SearchResult,
    private val parseBarcodeResult: HIBCBarcodeParseResult
) {
    companion object {
        /**
         * Application Identifier types
         */
        enum class HIBCTypes(val key: String) {
            PCN("PCN"),
            LOT("LOT"),
            SN("SN")
        }
    }

    var appId: String? = null
    var barcode: String? = null
    var record: ErpRecord? = null
    /**
     * Always replaced by the search result's code in init.
     */
    var requestCode: Int = 0

    init {
        appId = when (searchResult.modelName) {
            "product.product" -> {
                barcode = parseBarcodeResult.primaryData.productCode
                HIBCTypes.PCN.key
            }
            "stock.lot", "stock.production.lot" -> {
                // The lot wins over the serial when both are present. If neither is present, appId
                // and barcode stay null.
                when {
                    parseBarcodeResult.secondaryData?.lot != null -> {
                        barcode = parseBarcodeResult.secondaryData?.lot
                        HIBCTypes.LOT.key
                    }
                    parseBarcodeResult.secondaryData?.serialNumber != null -> {
                        barcode = parseBarcodeResult.secondaryData?.serialNumber
                        HIBCTypes.SN.key
                    }
                    else -> null
                }
            }
            else -> null
        }
        // Null when the search found no records.
        record = searchResult.records.firstOrNull()
        requestCode = searchResult.code
    }
}
