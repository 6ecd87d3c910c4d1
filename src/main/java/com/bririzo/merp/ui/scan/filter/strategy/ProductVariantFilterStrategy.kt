/*
 * Filters product variant records against scanned barcodes, adding extra lookups when the
 * FieldsProvider reports them as available. Each call wraps the records as ProductVariant, reads
 * the capabilities, builds an ordered filter list and runs it through the waterfall pipeline.
 */
package com.bririzo.merp.ui.scan.filter.strategy

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.capabilities.ProductScanCapabilities
import com.bririzo.merp.ui.scan.filter.WaterfallErpRecordFilterPipeline
import com.bririzo.merp.ui.scan.filter.filters.DirectBarcodeFilter
import com.bririzo.merp.ui.scan.filter.filters.ProductAdditionalBarcodeFilter
import com.bririzo.merp.ui.scan.filter.filters.VendorProductCodeFilter
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class ProductVariantFilterStrategy(
    private val dataService: DataService,
    private val fieldsProvider: FieldsProvider
) : ErpRecordFilterStrategy {

    override suspend fun filter(
        records: List<ErpRecord>,
        barcodes: Set<String>,
        barcodeFields: List<String>
    ): List<ErpRecord> {
        val variants = records.map { ProductVariant(it) }
        // Capabilities are read again on every call rather than cached in the strategy.
        val capabilities = ProductScanCapabilities.from(fieldsProvider)
        // The pipeline gets its filters in a fixed order: direct barcode first, then additional
        // barcodes, then vendor code. With neither capability only the direct filter runs, the
        // same as the default strategy.
        val filters = buildList {
            add(DirectBarcodeFilter(barcodeFields))
            if (capabilities.additionalBarcodes) {
                add(ProductAdditionalBarcodeFilter(dataService))
            }
            if (capabilities.vendorCode) {
                add(VendorProductCodeFilter(dataService))
            }
        }
        return WaterfallErpRecordFilterPipeline(filters).execute(variants, barcodes)
    }
}
