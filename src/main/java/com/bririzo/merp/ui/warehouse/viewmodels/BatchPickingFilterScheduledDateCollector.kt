/*
 * Maps each incoming BatchPickingFilter to its scheduledDate and emits it once per filter, passing
 * the value on unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import java.util.Date

import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterScheduledDateCollector(private val downstream: FlowCollector<Date?>) :
    FlowCollector<BatchPickingFilter> {
    override suspend fun emit(value: BatchPickingFilter) {
        // Suspends until downstream finishes handling the date.
        downstream.emit(value.scheduledDate)
    }
}
