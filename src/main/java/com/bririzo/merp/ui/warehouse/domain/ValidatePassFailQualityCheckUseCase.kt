/*
 * Marks one quality check as passed or failed on the ERP server, then reloads that check and
 * reports the outcome as a flow of UI states. Servers below version 15 get a direct pass or fail
 * call on the single check. Newer servers first get a wizard record created with the full list of
 * check ids and the current id, and the pass or fail call is made on that wizard. The steps are
 * chained with andThen, and the reloaded record is mapped to QualityCheckData.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.toQualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidatePassFailQualityCheckUseCase(
    private val qualityChecksRepository: QualityChecksRepository
) {
    operator fun invoke(
        currentQualityCheckId: ErpId,
        qualityCheckIds: List<ErpId>,
        pass: Boolean,
        additionalNote: String? = null,
    ): Flow<UiState<QualityCheckData>> = flow {
        // Loading is emitted before any server call, so collectors can show progress while the
        // requests run.
        emit(UiState.Loading)

        val validateResult = if (!ErpService.getInstance().isV15AndHigher()) {
            if (pass) {
                qualityChecksRepository.passQualityCheck(currentQualityCheckId)
            } else {
                qualityChecksRepository.failQualityCheck(currentQualityCheckId)
            }
        } else {
            // Newer servers validate the check through a wizard record
            val wizard = ErpRecord().apply {
                // When no note is given, the field is set to false rather than left null.
                put("additional_note", additionalNote ?: false)
                put("current_check_id", currentQualityCheckId)
            }
            // The same defaults go to both the wizard creation and the pass or fail call, so each
            // call gets the whole check list and the current check id.
            val defaultGetVals = mapOf(
                "default_check_ids" to qualityCheckIds,
                "default_current_check_id" to currentQualityCheckId
            )
            qualityChecksRepository.createQualityCheckWizard(
                wizard,
                defaultGetVals
            ).andThen { wizardId ->
                if (!pass) {
                    qualityChecksRepository.failQualityCheckWizard(wizardId, defaultGetVals)
                } else {
                    qualityChecksRepository.passQualityCheckWizard(wizardId, defaultGetVals)
                }
            }
        }

        // The caller receives the reloaded check, not the result of the pass or fail call.
        val actionCompleteResult = validateResult.andThen {
            val fields = QualityCheck.getFieldsWO()
            qualityChecksRepository.loadQualityCheck(currentQualityCheckId, QualityCheck.fields(fields))
        }.toResultSuspending { qualityCheck ->
            qualityCheck.toQualityCheckData()
        }

        // The flow emits twice at most: Loading first, then this final state.
        emit(actionCompleteResult.notNull().toUiState())
    }
}
