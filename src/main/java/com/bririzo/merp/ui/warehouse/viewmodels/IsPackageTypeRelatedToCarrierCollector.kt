package com.bririzo.merp.ui.warehouse.viewmodels

import java.util.function.Consumer
import kotlinx.coroutines.flow.FlowCollector

/** Decrements the active request count and passes the carrier check result on. */
internal class IsPackageTypeRelatedToCarrierCollector(
  private val viewModel: PackingProcessingViewModel,
  private val isContains: Consumer<Boolean>,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    // Decremented before the consumer runs, so the count already excludes this request.
    viewModel.activeRequestCount--
    isContains.accept(value)
  }
}
