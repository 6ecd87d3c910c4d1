package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.resolve.PickingScanResolver

/**
 * Resolves a scanned code against the local picking snapshot through [PickingScanResolver]
 * and keeps only the records accepted by [ScanRecordFilters].
 *
 * Returns `null` when no profile yields a match.
 */
class LocalScanSearch(
    private val resolver: PickingScanResolver,
    private val filters: ScanRecordFilters,
) {

    /** Searches each profile's snapshot collection in order; first profile that resolves a hit wins. */
    fun search(code: String, profiles: List<ItemSearchTask.SearchProfile>): ItemSearchTask.SearchResult? {
        for (profile in profiles) {
            // Profiles without a model name cannot map to a snapshot collection, so they are
            // skipped.
            val modelName = profile.modelName ?: continue
            // Only the four model names known to SnapshotModel are searched locally; any other
            // profile is skipped.
            val model = SnapshotModel.of(modelName) ?: continue
            val matches = model.resolveAndFilter(resolver, code, filters)
            // A profile whose hits are all rejected by the filter does not end the search; the
            // next profile is tried.
            if (matches.isNotEmpty()) {
                return ItemSearchTask.SearchResult(profile.code, profile.modelName, ArrayList(matches))
            }
        }
        // Also reached when profiles is empty.
        return null
    }

    /**
     * The four record kinds searched locally, each with its snapshot resolver and filter,
     * looked up by model name.
     */
    private class SnapshotModel<T : ErpRecord>(
        private val resolve: (PickingScanResolver, String) -> List<T>,
        private val filter: (ScanRecordFilters) -> ScanRecordFilter<in T>,
    ) {
        fun resolveAndFilter(resolver: PickingScanResolver, code: String, filters: ScanRecordFilters): List<T> {
            // The filter for this kind is fetched from filters again for each resolved record.
            return resolve(resolver, code).filter { filter(filters).accepts(it) }
        }

        companion object {
            val PRODUCT = SnapshotModel(PickingScanResolver::resolveProducts, ScanRecordFilters::forProducts)
            val LOT = SnapshotModel(PickingScanResolver::resolveLots, ScanRecordFilters::forLots)
            val LOCATION = SnapshotModel(PickingScanResolver::resolveLocations, ScanRecordFilters::forLocations)
            val PACKAGE = SnapshotModel(PickingScanResolver::resolvePackages, ScanRecordFilters::forPackages)

            fun of(modelName: String): SnapshotModel<out ErpRecord>? = when (modelName) {
                "product.product" -> PRODUCT
                StockProductionLot.getModel() -> LOT
                "stock.location" -> LOCATION
                StockQuantPackage.getModel() -> PACKAGE
                else -> null
            }
        }
    }
}
