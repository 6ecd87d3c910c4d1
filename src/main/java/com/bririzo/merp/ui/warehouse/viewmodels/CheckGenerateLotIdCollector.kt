/*
 * Continues the step that requested a lot id once that id arrives. For a new item it confirms the
 * product with the captured quantity; otherwise it runs the transfer with the confirm and done-lot
 * flags given at construction.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.flow.FlowCollector

internal class CheckGenerateLotIdCollector(
  private val viewModel: WarehouseTransferViewModel,
  private val activity: AppCompatActivity,
  private val currentQuantity: Float,
  private val isConfirmEnabled: Boolean,
  private val isDoneLot: Boolean,
) : FlowCollector<ErpId> {
  override suspend fun emit(value: ErpId) {
    // The id value itself is never read; only its arrival triggers the next step.
    if (viewModel.screenArgs.isAddNewItem) {
      viewModel.confirmAddNewProduct(activity, currentQuantity)
    } else {
      viewModel.performTransfer(
        isConfirmEnabled = isConfirmEnabled,
        isDoneLot = isDoneLot,
        quantity = currentQuantity,
      )
    }
  }
}
