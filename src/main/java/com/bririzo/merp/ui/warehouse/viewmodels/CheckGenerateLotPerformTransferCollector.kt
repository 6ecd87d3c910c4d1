/*
 * Runs the transfer with the flags and quantity captured at construction whenever a lot id is
 * emitted. The id is ignored, so each emission leads to one transfer call.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.flow.FlowCollector

internal class CheckGenerateLotPerformTransferCollector(
  private val viewModel: WarehouseTransferViewModel,
  private val isConfirmEnabled: Boolean,
  private val isDoneLot: Boolean,
  private val currentQuantity: Float,
) : FlowCollector<ErpId> {
  override suspend fun emit(value: ErpId) {
    viewModel.performTransfer(isConfirmEnabled, isDoneLot, currentQuantity)
  }
}
