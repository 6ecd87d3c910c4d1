/*
 * Sets or clears a product template's reference location on the server and reports the result as a
 * flow of UiState. Collectors see Loading with an update label, then Success(Unit) or Error,
 * depending on the repository's Try result.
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

class UpdateProductTemplateRefLocationUseCase(
    private val infoRepository: InfoRepository
) {

    operator fun invoke(productTemplateId: ErpId, refLocationId: ErpId?): Flow<UiState<Unit>> {
        return flow {
            emit(UiState.Loading(R.string.label_update_item))
            val record = ErpRecord().apply {
                // false clears the reference location on the server
                put("ref_location_id", refLocationId ?: false)
            }
            // The update runs only when the flow is collected. A server failure yields Error()
            // with no message resource, unlike the labelled Loading step.
            emit(
                infoRepository.updateProductTemplate(productTemplateId, record)
                    .let { result ->
                        when(result) {
                            is Try.Success -> UiState.Success(Unit)
                            is Try.Error -> UiState.Error()
                        }
                    }
            )
        }
    }

}
