/*
 * Asks the serial-number use case to generate lots for a product and hands the resulting lot list
 * to CheckGenerateLotListCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord

internal suspend fun WarehouseTransferViewModel.checkGenerateLot(
  productData: ErpRecord,
  currentQuantity: Float,
  activity: AppCompatActivity,
) {
  // Nothing happens when the product has no id.
  productData.id?.let { productId ->
    val erpPicking = _picking.value?.takeIf { ErpService.getInstance().isV13 }
    val companyId = erpPicking?.companyId?.key

    // The quantity is truncated toward zero, so 2.9 is passed as 2.
    generateSerialNumberUseCase(currentQuantity.toInt(), productId, erpPicking?.id, companyId)
      .collectUseCaseResult(
        CheckGenerateLotListCollector(
          viewModel = this,
          activity = activity,
          currentQuantity = currentQuantity,
        ),
      )
  }
}
