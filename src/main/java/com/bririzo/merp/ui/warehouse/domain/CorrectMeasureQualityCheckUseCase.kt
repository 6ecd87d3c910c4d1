/*
 * Corrects a measure quality check on the ERP server and reloads it as UI data in a cold flow. The
 * server version selects the repository correction call. Reloading with work-order fields and
 * mapping are chained through Try, so a failure at any stage yields one error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.toQualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CorrectMeasureQualityCheckUseCase(
    private val qualityChecksRepository: QualityChecksRepository
) {

    /**
     * Nothing runs until collected; collectors see Loading, then Success or Error.
     */
    operator fun invoke(qualityCheckWizardId: ErpId, currentQualityCheckId: ErpId): Flow<UiState<QualityCheckData>> = flow {
        emit(UiState.Loading)

        // Servers before v15 correct the check directly; newer ones go through the wizard
        val correctedCheckData = when {
            // Both branches reload by currentQualityCheckId, so the wizard ID only selects which
            // record the correction targets.
            !ErpService.getInstance().isV15AndHigher -> qualityChecksRepository.correctMeasureQualityCheck(currentQualityCheckId)
            else -> qualityChecksRepository.correctMeasureQualityCheckWizard(qualityCheckWizardId)
        }.flatMap { qualityChecksRepository.loadQualityCheck(currentQualityCheckId, QualityCheck.fields(QualityCheck.getFieldsWO())) }
            .flatMap { Try.silent { it.toQualityCheckData() } }
            .notNull()

        // Error carries no detail, so the failing stage's cause is not passed on.
        val res = when (correctedCheckData) {
            is Try.Success -> UiState.Success(correctedCheckData.value)
            is Try.Error -> UiState.Error
        }

        emit(res)
    }

}
