/*
 * Looks up a packaging by a scanned code: the flow emits Loading, queries the repository matching
 * either field, then emits one final Success or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.UiState.Error
import com.bririzo.merp.util.UiState.Loading
import com.bririzo.merp.util.UiState.Success
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SearchPackagingUseCase(val repository: StockPickingDetailsRepository) {
    operator fun invoke(barcode: String): Flow<UiState<ProductPackaging>> {
        return flow {
            emit(Loading())
            // The scanned value may be either the packaging name or its barcode, so a match on
            // either field is accepted.
            val whereFactor = OEDomain.or(
                    OEDomain.eq("name", barcode),
                    OEDomain.eq("barcode", barcode)
            )

            // Only the first returned packaging is used, and a repository failure becomes an Error
            // with no message.
            val state = repository.loadPackaging(whereFactor)
                    .map { it.first() }
                    .fold (
                            onSuccess = { Success(it) },
                            onError = { Error() }
                    )

            emit(state)
        }
    }
}
