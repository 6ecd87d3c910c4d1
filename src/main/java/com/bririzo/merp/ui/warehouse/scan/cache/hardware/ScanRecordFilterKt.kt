@file:JvmName("ScanRecordFilterKt")

package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/** Keeps a record only when both this and [other] accept it. */
fun <T : ErpRecord> ScanRecordFilter<in T>.and(other: ScanRecordFilter<in T>): ScanRecordFilter<T> =
    ScanRecordFilter { record -> this.accepts(record) && other.accepts(record) }

/** Keeps a record when either this or [other] accepts it. */
fun <T : ErpRecord> ScanRecordFilter<in T>.or(other: ScanRecordFilter<in T>): ScanRecordFilter<T> =
    ScanRecordFilter { record -> this.accepts(record) || other.accepts(record) }
