/*
 * Emits Loading, then asks the repository to advance the quality check wizard, reloads the current
 * quality check and emits it as Success. If any step of the Try chain fails, it emits Error
 * instead.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.toQualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Use case for measure operation type.
 */
class ConfirmMeasureQualityCheckUseCase(
    private val qualityChecksRepository: QualityChecksRepository
) {

    operator fun invoke(
        qualityCheckWizardId: ErpId,
        currentQualityCheckId: ErpId
    ): Flow<UiState<QualityCheckData>> = flow {
        emit(UiState.Loading)

        // Servers older than v15 use the redirect-after-failure call, keyed by the current check.
        // Newer servers generate the next window from the wizard id.
        val nextQualityCheckWizard = if (!ErpService.getInstance().isV15AndHigher()) {
            qualityChecksRepository.redirectAfterFailureQualityCheck(currentQualityCheckId)
        } else {
            qualityChecksRepository.generateNextWindowQualityCheckWizard(qualityCheckWizardId)
        }

        // The wizard call's result value is ignored and only gates the reload. A failed wizard
        // step skips the load and ends as Error.
        val nextQualityCheckData = nextQualityCheckWizard
            .flatMap {
                val fields = QualityCheck.fields(QualityCheck.getFieldsWO())
                qualityChecksRepository.loadQualityCheck(currentQualityCheckId, fields)
            }
            .flatMap { Try { it.toQualityCheckData() } }
            .notNull()

        emit(
            nextQualityCheckData
                .map<UiState<QualityCheckData>> { UiState.Success(it) }
                .getOrElse { UiState.Error }
        )
    }

}
