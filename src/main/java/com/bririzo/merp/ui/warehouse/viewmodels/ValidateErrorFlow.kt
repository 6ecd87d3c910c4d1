/*
 * Turns any source flow into one that emits the shared UiState.error once for each source element,
 * via ValidateErrorCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ValidateErrorFlow(
    private val flow: Flow<Any?>
) : Flow<UiState.Error> {
    override suspend fun collect(collector: FlowCollector<UiState.Error>) {
        flow.collect(ValidateErrorCollector(collector))
    }
}
