@file:JvmName("ScanRecordFiltersKt")

package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

/**
 * Filter for [StockProductionLot] that requires the lot's company to match
 * `companyId` OR have no company set.
 */
fun lotForCompany(companyId: ErpId): ScanRecordFilter<StockProductionLot> {
    // A lot with no company key passes, so company-less lots match for every company.
    return ScanRecordFilter<StockProductionLot> { lot ->
        lot.companyId?.key == null || lot.companyId?.key == companyId
    }
}

/**
 * Filter for [StockProductionLot] that limits exact-match lot lookups to a
 * single product, so a lot code listed under one product does not match a scan
 * for another product.
 *
 * The selected product is read lazily on every check; while it is `null`,
 * every lot is accepted.
 */
fun lotForProduct(productId: () -> ErpId?): ScanRecordFilter<StockProductionLot> {
    // productId is invoked on each check, so a new selection applies without rebuilding the
    // filter.
    return ScanRecordFilter<StockProductionLot> { lot ->
        val selectedProductId = productId()
        // A lot with no product passes only while no product is selected.
        selectedProductId == null || lot.product?.key == selectedProductId
    }
}

/**
 * Filter for [StockLocation] that keeps only locations belonging to
 * warehouse `warehouseId`.
 */
fun locationInWarehouse(warehouseId: ErpId): ScanRecordFilter<StockLocation> {
    // A location with no warehouse is always rejected.
    return ScanRecordFilter<StockLocation> { location ->
        location.warehouse?.key == warehouseId
    }
}
