package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StockPickingEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PutInPackCollector(
    private val model: StockPickingDetailsViewModel,
    private val activity: AppCompatActivity,
    private val packaging: ProductPackaging
): FlowCollector<StockPicking> {
    /**
     * Each emission shows one undo snackbar; its action runs put-in-pack again with the same
     * model, activity and packaging.
     */
    override suspend fun emit(value: StockPicking) {
        model._stockPickingEvent.emit(
            StockPickingEvent.ShowUndoSnackbar(
                messageId = R.string.put_in_pack_successfully,
                action = { launchPutInPackAction(model, activity, packaging) }
            )
        )
    }

    /**
     * Runs on Dispatchers.IO in the view model's scope, so it is cancelled when the view model is
     * cleared, not when the snackbar closes.
     */
    private fun launchPutInPackAction(
        model: StockPickingDetailsViewModel,
        activity: AppCompatActivity,
        packaging: ProductPackaging
    ) = model.viewModelScope.launch(Dispatchers.IO) { putInPackAction(model, activity, packaging) }
}
