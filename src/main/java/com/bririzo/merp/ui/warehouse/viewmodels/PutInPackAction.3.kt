package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.util.collectUiState

internal class PutInPackAction(
    private val model: StockPickingDetailsViewModel,
    private val activity: AppCompatActivity,
    private val productPackaging: ProductPackaging,
) {

    /**
     * Packs the current stock.picking with the given packaging, routing loading updates to the
     * model and each result to PutInPackCollector.
     */
    suspend operator fun invoke() {
        model.putInPackUseCase(
            activity = activity,
            res_model = "stock.picking",
            res_id = model.pickingValue.id,
            product_packaging = productPackaging,
        ).collectUiState(
            loadingState = model._loadingState,
            collector = PutInPackCollector(model, productPackaging),
        )
    }
}
