package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Policy that decides which resolved [records][T] a scan flow keeps once their barcode has been
 * matched.
 *
 * Compose policies with [and] / [or].
 */
fun interface ScanRecordFilter<T : ErpRecord> {

    /** Returns `true` when the record should be kept. */
    fun accepts(record: T): Boolean

    companion object {

        /**
         * One shared instance; acceptAll casts it to any record type, which holds because the
         * lambda never reads its argument.
         */
        val ACCEPT_ALL = ScanRecordFilter<ErpRecord> { true }

        /** A filter that keeps every record. */
        fun <T : ErpRecord> acceptAll(): ScanRecordFilter<T> = ACCEPT_ALL as ScanRecordFilter<T>
    }
}
