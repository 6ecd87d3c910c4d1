/*
 * Sits between a UiState flow and a typed collector, so the collector sees only Success emissions.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that filters out non-success results.
 */
class SuccessFilterCollector<T>(
  private val delegate: FlowCollector<T>,
) : FlowCollector<UiState<*>> {
  override suspend fun emit(value: UiState<*>) {
    if (value is UiState.Success<*>) {
      // The cast is not checked at runtime, so a type mismatch surfaces only when the delegate
      // uses the value.
      @Suppress("UNCHECKED_CAST")
      delegate.emit(value as T)
    }
  }
}
