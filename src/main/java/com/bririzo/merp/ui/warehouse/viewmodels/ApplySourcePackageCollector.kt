/*
 * Forwards each applied source-package result from a flow to the view model's
 * onSourcePackageApplied, unchanged and without filtering.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.ApplySourcePackageResult
import kotlinx.coroutines.flow.FlowCollector

internal class ApplySourcePackageCollector(
  private val viewModel: WarehouseTransferViewModel,
) : FlowCollector<ApplySourcePackageResult> {
  override suspend fun emit(value: ApplySourcePackageResult) {
    viewModel.onSourcePackageApplied(value)
  }
}
