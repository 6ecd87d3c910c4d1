/*
 * Submits a measured value for a quality check and reports, through a flow, whether the server
 * accepted it, wants confirmation, or failed. Repository calls are chained with Try.andThen, so
 * the first error skips every later step and becomes the result. Both server paths end the same
 * way. A WindowAction reply leads to reading warning_message. A non-empty warning yields
 * NeedConfirm; otherwise the check is reloaded and wrapped in Success.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.toQualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidateMeasureQualityCheckUseCase(
    private val qualityChecksRepository: QualityChecksRepository,
) {
    /**
     * qualityCheckIds and additionalNote are read only on the wizard path; the direct path uses
     * just the current id and the measure.
     */
    operator fun invoke(
        currentQualityCheckId: ErpId,
        qualityCheckIds: List<ErpId>,
        measure: Float,
        additionalNote: String? = null,
    ): Flow<UiState<ValidateMeasureResult>> = flow {
        // Loading goes out before any repository call, and exactly one more state follows it once
        // the chain finishes.
        emit(UiState.Loading)

        // Before v15 the measure is written to the check directly; later versions go through the wizard.
        val result = if (!ErpService.getInstance().isV15AndHigher) {
            val updateResult = qualityChecksRepository.updateQualityCheck(
                qualityCheckId = currentQualityCheckId,
                record = ErpRecord().apply { put("measure", measure) }
            ).andThen {
                // The measure step runs only if the update succeeded, and it receives whatever
                // value the update returned.
                qualityChecksRepository.measureQualityCheck(it)
            }
            updateResult.andThen { action ->
                return@andThen if (action is WindowAction) {
                    qualityChecksRepository.loadQualityCheck(
                        id = currentQualityCheckId,
                        fields = setOf("warning_message")
                    ).andThen { qualityCheck ->
                        val warningMessage = qualityCheck.warningMessage
                        if (!warningMessage.isNullOrEmpty()) {
                            // Here NeedConfirm carries the check id, while the wizard path carries
                            // the wizard id, so the id a collector receives depends on the server
                            // version.
                            Try.Success(ValidateMeasureResult.NeedConfirm(currentQualityCheckId, warningMessage))
                        } else {
                            getQualityCheckData(currentQualityCheckId).map { data ->
                                ValidateMeasureResult.Success(data)
                            }
                        }
                    }
                } else {
                    getQualityCheckData(currentQualityCheckId).map { data ->
                        ValidateMeasureResult.Success(data)
                    }
                }
            }
        } else {
            val data = ErpRecord().apply {
                // A missing note is sent as boolean false rather than null.
                put("additional_note", additionalNote ?: false)
                put("current_check_id", currentQualityCheckId)
                put("measure", measure)
            }
            // The same context map is passed to both the create and the measure calls. It supplies
            // the wizard's defaults: the whole list of checks plus the current one.
            val context = mapOf(
                "default_check_ids" to qualityCheckIds,
                "default_current_check_id" to currentQualityCheckId
            )
            qualityChecksRepository.createQualityCheckWizard(data, actionContext = context).andThen { qualityCheckWizardId ->
                qualityChecksRepository.measureQualityCheckWizard(qualityCheckWizardId, actionContext = context).andThen { action ->
                    return@andThen if (action is WindowAction) {
                        qualityChecksRepository.loadQualityCheckWizard(
                            qualityCheckWizardId = qualityCheckWizardId,
                            fields = setOf("warning_message")
                        ).andThen { qualityCheckWizard ->
                            val warningMessage = qualityCheckWizard.warningMessage
                            if (!warningMessage.isNullOrEmpty()) {
                                Try.Success(ValidateMeasureResult.NeedConfirm(qualityCheckWizardId, warningMessage))
                            } else {
                                getQualityCheckData(currentQualityCheckId).map { qualityCheckData ->
                                    ValidateMeasureResult.Success(qualityCheckData)
                                }
                            }
                        }
                    } else {
                        getQualityCheckData(currentQualityCheckId).map { data ->
                            ValidateMeasureResult.Success(data)
                        }
                    }
                }
            }
        }

        // Every Try.Error collapses to a bare UiState.Error, so collectors never see the
        // underlying error value.
        emit(
            when(result) {
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.Error
            }
        )
    }

    /**
     * Serves every Success outcome, so the caller gets the check reloaded with the full field set
     * from QualityCheck.getFieldsWO after the measure was recorded.
     */
    private suspend fun getQualityCheckData(qualityCheckId: ErpId): Try<QualityCheckData> {
        val fields = QualityCheck.fields(QualityCheck.getFieldsWO())
        return qualityChecksRepository.loadQualityCheck(qualityCheckId, fields).map { qualityCheck ->
            qualityCheck.toQualityCheckData()!!
        }
    }
}
