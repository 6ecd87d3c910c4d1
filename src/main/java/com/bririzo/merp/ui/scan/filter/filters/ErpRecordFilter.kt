/*
 * A single pipeline step that returns the candidates matching the scanned barcodes.
 */
package com.bririzo.merp.ui.scan.filter.filters

import com.bririzo.merp.remote.dto.response.model.ErpRecord

interface ErpRecordFilter<T : ErpRecord> {
    suspend fun filter(
        candidates: List<T>,
        barcodes: Set<String>,
    ): List<T>
}
