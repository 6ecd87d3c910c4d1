/*
 * Emits Loading, then looks up the delivery carrier and its package types in order, and ends with
 * a Success telling whether the packaging's carrier type fits that carrier's provider.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetDeliveryCarrierUseCase(
    private val repository: PackingRepository
) {
    operator fun invoke(packaging: ProductPackaging, carrierId: ErpId): Flow<UiState<Boolean>> = flow {
        emit(UiState.Loading)
        // If this or the next lookup fails, the flow ends with an Error, which closes the progress.
        val carrier = repository.getDeliveryCarrier(carrierId).takeIf { it is Try.Success }?.getOrNull() ?: return@flow emit(UiState.Error)
        // This lookup needs the carrier object, so it runs only after the carrier lookup has
        // succeeded.
        val carrierPackages = repository.getCarrierPackageTypes(carrier).takeIf { it is Try.Success }?.getOrNull() ?: return@flow emit(UiState.Error)
        // A match of the two values is enough; otherwise a "none" packaging type still fits when
        // the provider is "fixed" or "base_on_rule", e.g. "none" with any other provider gives
        // false.
        val canConvert = packaging.fieldPackageCarrierType == carrier.provider ||
                (packaging.fieldPackageCarrierType == "none"
                        && (carrier.provider == "fixed" || carrier.provider == "base_on_rule"))
        val canConvertOptionVisible = canConvert
        emit(UiState.Success(canConvertOptionVisible))
    }
}
