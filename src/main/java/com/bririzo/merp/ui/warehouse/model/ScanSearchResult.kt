/*
 * Models what a barcode scan resolved to: either plain record results keyed by
 * ScanRecordResult.Key, or a GS1 parse whose record results are keyed by string. Both expose a
 * displayValue for showing the scan. The extension functions turn these into
 * ItemSearchTask.SearchResult. A single record result maps to a request code, a model name and its
 * records. A GS1 result becomes an empty container holding one GS1 entry per record result.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.util.BaseScannerFragment

interface ScanSearchResult {
    data class RecordResults(
        val results: Map<ScanRecordResult.Key<*>, ScanRecordResult>
    ): ScanSearchResult {
        /**
         * Takes the first value in the map's iteration order, so it is null when the map is empty
         * or when that first result has no display value.
         */
        override val displayValue: String? = results.values.firstOrNull()?.displayValue
    }

    data class GS1(
        val parseResult: ElementStrings.ParseResult,
        val results: Map<String, ScanRecordResult>
    ): ScanSearchResult {
        /**
         * Example: results {"P1" -> displayValue "Prod", "L7" -> null}, batch "L7", serial "S9"
         * gives "Prod\nL7\nS9". The batch is dropped because it is already a key.
         */
        override val displayValue: String = buildString {
            val batchNumber = parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER)
                ?.takeIf { it.isNotEmpty() && !results.containsKey(it) }
            val serialNumber = parseResult.getString(ApplicationIdentifier.SERIAL_NUMBER)
                ?.takeIf { it.isNotEmpty() && !results.containsKey(it) }

            append(
                results.entries.joinToString("\n") { (key, result) ->
                    result.displayValue ?: key
                }
            )

            // Only one extra line is added, and the batch number wins when both survive.
            if (batchNumber != null || serialNumber != null) {
                append("\n").append(batchNumber ?: serialNumber)
            }
        }
    }

    val displayValue: String?
}

/**
 * The when has no else branch, so any new ScanRecordResult subtype needs its own branch here.
 * Variants holding a records map pass its values, and the others wrap their single record.
 */
fun ScanRecordResult.toSearchResult(): ItemSearchTask.SearchResult {
    return when (this) {
        is ScanRecordResult.Location -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION, "stock.location", records.values.toList())
        is ScanRecordResult.Lot -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_LOT, StockProductionLot.getModel(), records.values.toList())
        is ScanRecordResult.Owner -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER, "res.partner", listOf(record))
        is ScanRecordResult.Package -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE, StockQuantPackage.getModel(), listOf(record))
        is ScanRecordResult.Product -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT, "product.product", records.values.toList())
        is ScanRecordResult.Packaging -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE, "product.packaging", listOf(record))
        is ScanRecordResult.PackageType -> ItemSearchTask.SearchResult(BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15, "stock.package.type", records.values.toList())
    }
}

fun ScanSearchResult.GS1.toSearchResult(): ItemSearchTask.SearchResult {
    // The outer result (code 0, empty model, null records) only carries GS1 entries, added in the
    // results map's order.
    return ItemSearchTask.SearchResult(0, "", null).apply {
        results.values.forEach { scanRecordResult ->
            addGS1Entry(scanRecordResult.toSearchResult())
        }
    }
}
