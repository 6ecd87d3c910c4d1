package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.scan.util.ItemSearchTask

interface ScanSearchResult {
    data class RecordResults(
        val results: Map<ScanRecordResult.Key<*>, ScanRecordResult>
    ): ScanSearchResult {
        /**
         * Null when no record was resolved, so callers must handle a missing label.
         */
        override val displayValue: String? = results.values.firstOrNull()?.displayValue
    }

    data class GS1(
        val parseResult: ElementStrings.ParseResult,
        val results: Map<String, ScanRecordResult>
    ): ScanSearchResult {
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

            // Only one extra line is added; when both are present, the batch number wins over the
            // serial.
            if (batchNumber != null || serialNumber != null) {
                append("\n").append(batchNumber ?: serialNumber)
            }
        }
    }

    val displayValue: String?
}

fun ScanRecordResult.toSearchResult(): ItemSearchTask.SearchResult {
    // There is no else branch, so every new ScanRecordResult subtype needs its own mapping here.
    return when (this) {
        is ScanRecordResult.Location -> ItemSearchTask.SearchResult(11, "stock.location", records.values.toList())
        is ScanRecordResult.Lot -> ItemSearchTask.SearchResult(19, StockProductionLot.getModel(), records.values.toList())
        is ScanRecordResult.Owner -> ItemSearchTask.SearchResult(14, "res.partner", listOf(record))
        is ScanRecordResult.Package -> ItemSearchTask.SearchResult(15, StockQuantPackage.getModel(), listOf(record))
        is ScanRecordResult.Product -> ItemSearchTask.SearchResult(10, "product.product", records.values.toList())
        is ScanRecordResult.Packaging -> ItemSearchTask.SearchResult(18, "product.packaging", listOf(record))
        is ScanRecordResult.PackageType -> ItemSearchTask.SearchResult(181, "stock.package.type", records.values.toList())
    }
}

fun ScanSearchResult.GS1.toSearchResult(): ItemSearchTask.SearchResult {
    return ItemSearchTask.SearchResult(0, "", null).apply {
        // Each record becomes a GS1 entry in the map's iteration order.
        results.values.forEach { scanRecordResult ->
            addGS1Entry(scanRecordResult.toSearchResult())
        }
    }
}
