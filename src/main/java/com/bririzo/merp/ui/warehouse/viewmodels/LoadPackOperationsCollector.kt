/*
 * Handles pack-operation load results. Each state first updates the view model's loading state. A
 * non-empty success goes to the consumer, an empty one shows a toast and hides the list, and an
 * error runs the optional onError.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.asLoadingState
import java.util.function.Consumer
import kotlinx.coroutines.flow.FlowCollector

/** Passes loaded pack operations on, or shows a toast and hides the list when there are none. */
internal class LoadPackOperationsCollector(
  private val viewModel: PackingProcessingViewModel,
  private val packOperations: Consumer<List<PackOperation>>,
  private val onError: Runnable?,
) : FlowCollector<UiState<List<PackOperation>>> {
  override suspend fun emit(state: UiState<List<PackOperation>>) {
    viewModel._loadingState.emit(state.asLoadingState())
    when (state) {
      is UiState.Success -> {
        // The empty check goes through ValueHelper.isEmpty, so an empty list never reaches the
        // consumer.
        if (!ValueHelper.isEmpty(state.value)) packOperations.accept(state.value)
        else {
          viewModel.showToast(R.string.toast_no_operations_found)
          viewModel.setListVisibility(false)
        }
      }
      is UiState.Error -> onError?.run()
      is UiState.Loading -> Unit
    }
  }
}
