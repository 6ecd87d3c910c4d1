package com.bririzo.merp.ui.scan.filter

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/** Reduces a candidate pool to the rows that match the given barcodes. */
interface ErpRecordFilterPipeline<T : ErpRecord> {

    /**
     * Suspending, so an implementation may run its filters concurrently.
     */
    suspend fun execute(candidates: List<T>, barcodes: Set<String>): List<T>
}
