/*
 * Filters ERP records against scanned barcodes by running a pipeline that holds only a
 * DirectBarcodeFilter over the given barcode fields. The registry uses it whenever no
 * model-specific strategy matches.
 */
package com.bririzo.merp.ui.scan.filter.strategy

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.filter.WaterfallErpRecordFilterPipeline
import com.bririzo.merp.ui.scan.filter.filters.DirectBarcodeFilter

class DefaultFilterStrategy : ErpRecordFilterStrategy {

    override suspend fun filter(
        records: List<ErpRecord>,
        barcodes: Set<String>,
        barcodeFields: List<String>
    ): List<ErpRecord> =
        WaterfallErpRecordFilterPipeline(
            filters = listOf(DirectBarcodeFilter(barcodeFields))
        ).execute(records, barcodes)
}
