/*
 * Sends a put-in-pack request for a picking as a one-shot flow: it shows a progress dialog, picks
 * which packaging to send, calls the async warehouse service, then hides the dialog and emits a
 * single UI state.
 */
package com.bririzo.merp.ui.warehouse.domain

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.remote.PutInPackResult
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class PutInPackUseCase(private val warehouseServiceAsync: WarehouseServiceAsync) {
    operator fun invoke(
        activity: AppCompatActivity,
        model: String,
        pickingId: ErpId,
        productPackaging: ProductPackaging? = null,
    ): Flow<UiState<PutInPackResult>> = flow<UiState<PutInPackResult>> {
        val dialog = DialogUtil.showProgress(R.string.progress_loading)
        // From version 15 on, only a package-type packaging is passed
        val packaging =
            if (productPackaging != null && (!ErpService.getInstance().isV15AndHigher() || productPackaging.isPackageType))
                // On older servers any given packaging is sent; on version 15 and up a packaging
                // that is not package-type becomes null.
                productPackaging else null

        // Failures come back as a Try value, and the error state keeps none of their details.
        val state = when (val res = warehouseServiceAsync.putInPack(activity, model, pickingId,packaging, dialog)) {
            is Try.Success -> UiState.Success(res.value)
            is Try.Error -> UiState.Error()
        }

        // Runs for both results, so the dialog closes before either state is emitted.
        DialogUtil.hideDialog(dialog)
        emit(state)
    }.flowOn(Dispatchers.Main.immediate)
        .withTraceUiState("PutInPackUseCase.invoke")
}
