/*
 * Wraps a UiState flow so that its collectors see only Success emissions.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] that filters out non-success results.
 */
class SuccessFilterFlow(
  private val delegate: Flow<UiState<*>>,
) : Flow<UiState<*>> {
  override suspend fun collect(collector: FlowCollector<UiState<*>>) {
    // Filtering is applied on each collect call, and the upstream flow still produces every state.
    delegate.collect(SuccessFilterCollector(collector))
  }
}
