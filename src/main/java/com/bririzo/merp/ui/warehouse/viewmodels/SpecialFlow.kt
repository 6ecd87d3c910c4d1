/*
 * Turns every upstream emission, null included, into true, signalling only that upstream emitted.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialFlow(private val upstream: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until upstream completes.
        upstream.collect(SpecialFlowCollector(collector))
    }
}
