/*
 * Updates a product template's barcode as a flow of UI states. It emits a loading state first,
 * stops with an error for an empty barcode, and otherwise sends a record holding only the barcode
 * field to the repository.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateProductBarcodeUseCase(
    private val infoRepository: InfoRepository
) {
    operator fun invoke(productTemplateId: ErpId, barcode: String): Flow<UiState<Unit>> = flow {
        emit(UiState.Loading(R.string.label_update_item))

        // A barcode of only spaces is not empty and passes this check.
        if (barcode.isEmpty()) {
            emit(UiState.Error(R.string.correct_data))
            return@flow
        }

        val updateBarCodeResult = infoRepository.updateProductTemplate(productTemplateId, ErpRecord().apply {
            put("barcode", barcode)
        })

        // The repository's Try result maps to success or to an error with no message.
        emit(when (updateBarCodeResult) {
            is Try.Success -> UiState.Success(Unit)
            is Try.Error -> UiState.Error()
        })
    }
}
