/*
 * Wraps a flow so that collecting it routes every upstream value through
 * GenerateLotFlowFilterCollector, which passes on only successful results.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GenerateLotFlowFilter(val flow: Flow<Any?>):Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(GenerateLotFlowFilterCollector(collector))
    }

}
