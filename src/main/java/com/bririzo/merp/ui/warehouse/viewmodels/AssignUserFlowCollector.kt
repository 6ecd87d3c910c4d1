/*
 * Turns each assign-user state into a loading-state update and then, on success or error, into the
 * matching optional callback.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import kotlinx.coroutines.flow.FlowCollector

/** Mirrors assign-user results into the loading state and runs the matching callback. */
internal class AssignUserFlowCollector(
  private val viewModel: PackingProcessingViewModel,
  private val callbacks: AssignUserCallbacks,
) : FlowCollector<UiState<Boolean>> {
  override suspend fun emit(state: UiState<Boolean>) {
    // Emitted before the callbacks run, so the loading state already shows the result when they
    // fire.
    viewModel._loadingState.emit(state.asLoadingState())
    when (state) {
      is UiState.Success -> callbacks.assigned?.run()
      is UiState.Error -> callbacks.onError?.run()
      is UiState.Loading -> Unit
    }
  }
}
