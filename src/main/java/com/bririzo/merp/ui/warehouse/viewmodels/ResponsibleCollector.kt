/*
 * Adapts a collector of responsible pairs so it can receive filter values, forwarding only each
 * filter's responsible field.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import kotlinx.coroutines.flow.FlowCollector

class ResponsibleCollector<T>(private val collector: FlowCollector<ErpIdPair?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: a value that is not a BatchPickingFilter throws ClassCastException, and
        // a null responsible is forwarded as null.
        collector.emit((value as BatchPickingFilter).responsible)
    }

}
