/*
 * Keeps records whose value in any listed barcode field equals a scanned barcode, using only the
 * candidate's own fields.
 */
package com.bririzo.merp.ui.scan.filter.filters

import com.bririzo.merp.remote.dto.response.model.ErpRecord

class DirectBarcodeFilter<T : ErpRecord>(
    private val barcodeFields: List<String>,
) : ErpRecordFilter<T> {

    override suspend fun filter(
        candidates: List<T>,
        barcodes: Set<String>,
    ): List<T> {
        return candidates.filter { candidate ->
            barcodeFields.any { field ->
                barcodes.contains(candidate.getStringValue(field))
            }
        }
    }
}
