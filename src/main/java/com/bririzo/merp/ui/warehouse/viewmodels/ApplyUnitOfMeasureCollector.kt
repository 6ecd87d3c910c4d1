/*
 * Reacts to a product's units of measure arriving from a flow. It stores them on the transfer
 * data, then converts the current quantity into the product unit and sends that as the numpad's
 * starting value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.WarehouseOperationUnitsOfMeasure
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.flow.FlowCollector

internal class ApplyUnitOfMeasureCollector(
  private val currentUom: UnitOfMeasure?,
  private val viewModel: WarehouseTransferViewModel,
) : FlowCollector<WarehouseOperationUnitsOfMeasure> {
  override suspend fun emit(value: WarehouseOperationUnitsOfMeasure) {
    val (productUomId, productUom) = value
    // The current unit is only used for conversion when it carries its type
    val uomForConversion = currentUom?.takeIf { it.contains("uom_type") } ?: productUomId

    // If the inner transferData is null, the copy leaves it null, so the units are not stored, but
    // the numpad value is still emitted.
    viewModel.update(viewModel._transferProductData) { transferData ->
      transferData.copy(
        transferData = transferData.transferData?.copy(
          packOperationUom = productUomId,
          currentUom = productUom,
        ),
      )
    }

    // Reads _currentQty at emit time; when currentUom lacks uom_type, productUomId is used as the
    // source unit.
    val initialValue = ValueHelper.convertUoM(uomForConversion, productUom, viewModel._currentQty.value)
    viewModel._warehouseTransferScreenAction.emit(
      WarehouseTransferScreenAction.SetInitialNumPadValue(initialValue),
    )
  }
}
