/*
 * Collects the upstream settings through ShowProductInformationFlowCollector, so each collector
 * receives one showProductInformation Boolean per upstream value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowProductInformationFlow(private val upstream: Flow<Any?>):Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ShowProductInformationFlowCollector(collector))
    }
}
