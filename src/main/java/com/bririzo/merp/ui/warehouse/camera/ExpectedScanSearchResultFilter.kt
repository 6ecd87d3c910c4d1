/*
 * Decides whether scan search results count as expected. A record result is passed to the filter
 * hook for its record kind. A GS1 result passes only if each parsed element passes its own record
 * result's hook, or the unknown-barcode hook when it has no result. Every protected hook accepts
 * by default, so subclasses narrow acceptance by overriding only the kinds they care about.
 */
package com.bririzo.merp.ui.warehouse.camera

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * Class used to filter out Scanned records, to ensure expected records only are reported
 *
 * By default every known record passes; subclasses override the filters to restrict them.
 * Unknown barcodes are rejected unless [filterUnknown] is overridden.
 */
open class ExpectedScanSearchResultFilter {

    // Returns the first record result that passes the filters, or null if none does
    open fun filterRecordResults(
        barcode: String,
        recordResults: ScanSearchResult.RecordResults
    ): ScanRecordResult? = recordResults.results.values.find { it.filterScanRecordResult() }

    /**
     * An empty parse result is accepted. Otherwise every parsed value must be a String, and any
     * value of another type rejects the whole GS1 result. A String with a record result is judged
     * by that result. A String without one falls to filterUnknown, so with the default
     * filterUnknown a single unmatched element rejects the GS1 result.
     */
    open fun filterGS1(
        gs1: ScanSearchResult.GS1
    ): Boolean {
        val parsedItems = gs1.parseResult.elementsByEnum.values
        if (parsedItems.isEmpty()) {
            return true
        }
        return parsedItems.all {
            if (it is String) {
                gs1.results[it]?.filterScanRecordResult() ?: filterUnknown(it)
            } else {
                false
            }
        }
    }

    /**
     * Rejects by default, which also makes GS1 elements that have no record result fail.
     */
    open fun filterUnknown(barcode: String) = false

    /**
     * Kinds that carry several records (location, lot, product, package type) hand their whole map
     * to the hook. Owner, package and packaging hand their single record.
     */
    private fun ScanRecordResult.filterScanRecordResult() = when(this) {
        is ScanRecordResult.Location -> filterLocations(records)
        is ScanRecordResult.Lot -> filterLots(records)
        is ScanRecordResult.Owner -> filterOwner(record)
        is ScanRecordResult.Package -> filterPackage(record)
        is ScanRecordResult.Product -> filterProducts(records)
        is ScanRecordResult.Packaging -> filterPackaging(record)
        is ScanRecordResult.PackageType -> filterPackageTypes(records)
    }

    protected open fun filterProducts(productVariants: Map<ErpId, ProductVariant>): Boolean = true
    protected open fun filterOwner(owner: Customer): Boolean = true
    protected open fun filterPackage(stockQuantPackage: StockQuantPackage): Boolean = true
    protected open fun filterLocations(locations: Map<ErpId, StockLocation>): Boolean = true
    protected open fun filterPackaging(productPackaging: ProductPackaging): Boolean = true
    protected open fun filterLots(lots: Map<ErpId, StockProductionLot>): Boolean = true
    protected open fun filterPackageTypes(packageTypes: Map<ErpId, ProductPackaging>): Boolean = true
}
