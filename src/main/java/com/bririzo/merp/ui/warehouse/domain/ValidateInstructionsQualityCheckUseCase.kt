/*
 * Marks a quality check as passed and then reloads it, emitting a loading state first and then the
 * reloaded data as UI state. Which server call is used depends on the server version reported by
 * ErpService. The pass step returns a Try, which is chained into the reload, mapped to
 * QualityCheckData and converted to UI state, all in one emission.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.toQualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidateInstructionsQualityCheckUseCase(
    private val qualityChecksRepository: QualityChecksRepository
) {

    /**
     * qualityCheckIds and additionalNote are used only on the wizard path. Either path ends with
     * the same reload of currentQualityCheckId, using the work-order field list.
     */
    operator fun invoke(
        currentQualityCheckId: ErpId,
        qualityCheckIds: List<ErpId>,
        additionalNote: String? = null
    ): Flow<UiState<QualityCheckData>> = flow {
        emit(UiState.Loading)
        emit(
            qualityChecksRepository
                .run {
                    // Older servers pass the check directly. Version 15 and higher need a wizard
                    // record to be created first and then passed.
                    if (!ErpService.getInstance().isV15AndHigher()) {
                        passQualityCheck(currentQualityCheckId)
                    } else {
                        val values = ErpRecord().apply {
                            // A missing note is sent as false, not left out of the values.
                            put("additional_note", additionalNote ?: false)
                            put("current_check_id", currentQualityCheckId)
                        }
                        // Context shared by the wizard creation and the pass call
                        val context = mapOf(
                            "default_check_ids" to qualityCheckIds,
                            "default_current_check_id" to currentQualityCheckId
                        )
                        // If creating the wizard fails, that error goes unchanged into the chain
                        // below, and the pass call is never made.
                        when (val wizardResult = createQualityCheckWizard(values, context)) {
                            is Try.Error -> wizardResult
                            is Try.Success -> {
                                passQualityCheckWizard(wizardResult.value, context)
                            }
                        }
                    }
                }
                .flatMap { qualityChecksRepository.loadQualityCheck(currentQualityCheckId, QualityCheck.fields(QualityCheck.getFieldsWO())) }
                .mapCatching { it.toQualityCheckData() }
                .notNull()
                .toUiState()
        )
    }

}
