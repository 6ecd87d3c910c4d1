package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * Bundle of [ScanRecordFilter]s for products, lots, locations and packages.
 * Every slot accepts all records unless it is set.
 *
 * Builder-DSL keeps the call site tight; most screens only set one or two slots:
 *
 * ```
 * val filters = ScanRecordFilters {
 *     lots = lotForCompany(companyId)
 * }
 * ```
 */
class ScanRecordFilters private constructor(
    private val products: ScanRecordFilter<ProductVariant>,
    private val lots: ScanRecordFilter<StockProductionLot>,
    private val locations: ScanRecordFilter<StockLocation>,
    private val packages: ScanRecordFilter<StockQuantPackage>,
) {

    /**
     * Each accessor returns the filter fixed at build time; the bundle never changes after
     * construction.
     */
    fun forProducts(): ScanRecordFilter<ProductVariant> = products
    fun forLots(): ScanRecordFilter<StockProductionLot> = lots
    fun forLocations(): ScanRecordFilter<StockLocation> = locations
    fun forPackages(): ScanRecordFilter<StockQuantPackage> = packages

    /**
     * Mutable holder for the DSL; every slot starts as acceptAll, so a slot left unset passes
     * every record.
     */
    class Builder {
        var products: ScanRecordFilter<ProductVariant> = ScanRecordFilter.acceptAll()
        var lots: ScanRecordFilter<StockProductionLot> = ScanRecordFilter.acceptAll()
        var locations: ScanRecordFilter<StockLocation> = ScanRecordFilter.acceptAll()
        var packages: ScanRecordFilter<StockQuantPackage> = ScanRecordFilter.acceptAll()

        /**
         * Copies the current slot values, so changing the builder afterwards does not affect a
         * bundle already built.
         */
        fun build(): ScanRecordFilters = ScanRecordFilters(products, lots, locations, packages)
    }

    companion object {
        /** All-accept bundle. Use when every record can flow through. */
        val NONE: ScanRecordFilters = Builder().build()

        /**
         * Runs the block on a fresh Builder, so each call yields an independent bundle.
         */
        operator fun invoke(block: Builder.() -> Unit): ScanRecordFilters =
            Builder().apply(block).build()
    }
}
