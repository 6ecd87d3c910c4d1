/*
 * Turns a request to reset one pack operation's quantity into a dialog event for the screen. A
 * quantity picker or a confirmation dialog is chosen depending on whether the line has both a lot
 * and a lot name, and each dialog's callback passes the chosen quantity to model.resetQty. The
 * emitted StockPicking value itself is not read.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.util.StockPickingEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ResetQtyLineCollector(
    private val packOperation: PackOperation,
    private val model: StockPickingDetailsViewModel
) : FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        // Lines with a lot are reset completely; others let the user pick the quantity
        val event = when {
            // maxValue falls back to doneQTY when productQTY is 0, and toInt truncates, so
            // productQTY 0 and doneQTY 3.7 give maxValue 3 and value 3.
            packOperation.lot == null || packOperation.lotName == null -> StockPickingEvent.ShowResetQtyDialog(
                title = packOperation.product.value,
                maxValue = (if (packOperation.productQTY == 0f) packOperation.doneQTY else packOperation.productQTY).toInt(),
                value = packOperation.doneQTY.toInt(),
                { newQty -> model.resetQty(packOperation, newQty) }
            )

            else -> StockPickingEvent.ShowUndoneProductDialog(
                messageResId = if (model.stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                    R.string.reset_qty_line_serial
                } else {
                    R.string.reset_qty_line
                },
                { model.resetQty(packOperation, 0) }
            )
        }
        // Emitting in a new coroutine lets emit return without waiting for the event to be
        // delivered.
        model.viewModelScope.launch {
            model._stockPickingEvent.emit(event)
        }
    }
}
