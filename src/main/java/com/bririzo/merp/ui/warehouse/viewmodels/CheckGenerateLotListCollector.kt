/*
 * Turns generated stock production lots into pack operations on the transfer data, then confirms
 * the new product with the captured quantity.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import kotlinx.coroutines.flow.FlowCollector

internal class CheckGenerateLotListCollector(
  private val viewModel: WarehouseTransferViewModel,
  private val activity: AppCompatActivity,
  private val currentQuantity: Float,
) : FlowCollector<List<StockProductionLot>> {
  override suspend fun emit(value: List<StockProductionLot>) {
    // The mapped list replaces collectedSerialNumber rather than adding to it, so an empty
    // emission clears it.
    viewModel.update(viewModel._transferProductData) { transferData ->
      transferData.copy(
        collectedSerialNumber = value.map { lot ->
          PackOperation().apply {
            // Each entry is marked as confirmed and not needing matching, and carries its lot as
            // an id pair.
            put("confirm_lot", true)
            put("need_matching", false)
            put("lot_id", ErpIdPair(lot))
          }
        },
      )
    }
    // Called after the update, once for each emitted list.
    viewModel.confirmAddNewProduct(activity, currentQuantity)
  }
}
