/*
 * Contract for narrowing fetched ERP records to those that match scanned barcodes, checked through
 * the named barcode fields.
 */
package com.bririzo.merp.ui.scan.filter.strategy

import com.bririzo.merp.remote.dto.response.model.ErpRecord

interface ErpRecordFilterStrategy {
    suspend fun filter(
        records: List<ErpRecord>,
        barcodes: Set<String>,
        barcodeFields: List<String>
    ): List<ErpRecord>
}
