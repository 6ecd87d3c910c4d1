/*
 * Relays each emitted state into a producer scope's channel, so a flow collected inside a
 * callbackFlow feeds that callbackFlow's output.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class CheckAssignedUserCollector(
    private val producerScope: ProducerScope<UiState<Unit>>,
) : FlowCollector<UiState<Unit>> {

    override suspend fun emit(value: UiState<Unit>) {
        producerScope.send(value)
    }
}
