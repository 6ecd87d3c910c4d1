package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

/**
 * A single shared instance works because it keeps no state.
 */
internal object IgnoreBooleanListCollector : FlowCollector<List<Boolean>> {
    override suspend fun emit(value: List<Boolean>) {
        // Values are discarded; collecting only drives the upstream flow.
    }
}
