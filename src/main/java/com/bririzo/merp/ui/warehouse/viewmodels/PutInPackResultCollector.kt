/*
 * Discards each update result list, because PutInPackAction only needs the collection to finish.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal object PutInPackResultCollector : FlowCollector<List<Boolean>> {
    override suspend fun emit(value: List<Boolean>) {
        // Do nothing.
    }
}
