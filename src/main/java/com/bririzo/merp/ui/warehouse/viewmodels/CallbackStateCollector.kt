/*
 * Forwards each collected UiState<Unit> into a ProducerScope's channel with send, suspending until
 * the channel accepts it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class CallbackStateCollector(
    private val scope: ProducerScope<UiState<Unit>>
) : FlowCollector<UiState<Unit>> {
    override suspend fun emit(value: UiState<Unit>) {
        scope.send(value)
    }
}
