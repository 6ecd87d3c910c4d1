/*
 * Wraps a BatchPickingFilter flow as a flow of nullable scheduled dates, built on
 * BatchPickingFilterScheduledDateCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterScheduledDateFlow(private val upstream: Flow<BatchPickingFilter>) :
    Flow<Date?> {
    override suspend fun collect(collector: FlowCollector<Date?>) {
        // Each collect call runs a separate upstream collection with its own wrapper.
        upstream.collect(BatchPickingFilterScheduledDateCollector(collector))
    }
}
