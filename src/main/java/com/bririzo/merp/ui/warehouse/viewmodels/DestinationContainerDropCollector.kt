/*
 * Passes each destination-container result from a flow to the view model's
 * onDestinationContainerDropped, unchanged, on every emission.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.DestinationContainerData
import kotlinx.coroutines.flow.FlowCollector

internal class DestinationContainerDropCollector(
  private val viewModel: WarehouseTransferViewModel,
) : FlowCollector<DestinationContainerData> {
  override suspend fun emit(value: DestinationContainerData) {
    viewModel.onDestinationContainerDropped(value)
  }
}
