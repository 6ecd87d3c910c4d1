/*
 * Turns a photo taken for a warehouse quality check into a passed check and streams the outcome as
 * UI state. The bitmap is shrunk and Base64-encoded, then sent through one of two server paths
 * picked by server version, each chained with Try.then. The check is then reloaded by id and
 * mapped for display. The flow emits loading first, then exactly one error or success state.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.graphics.Bitmap
import com.bririzo.merp.model.action.BaseAction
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
import com.bririzo.merp.util.scaleToMaxBytes
import com.bririzo.merp.util.toBase64
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidatePictureQualityCheckUseCase(
    private val qualityChecksRepository: QualityChecksRepository,
) {

    operator fun invoke(
        currentQualityCheckId: ErpId,
        qualityCheckIds: List<ErpId>,
        picture: Bitmap,
        additionalNote: String? = null,
    ): Flow<UiState<QualityCheckData>> = flow {
        // Loading is emitted before any encoding or network work, so the UI can show progress for
        // the whole run.
        emit(UiState.loading)

        // Only the wizard branch of check sends this map, passing the full list of check ids and
        // the current one with both wizard calls.
        val context = mapOf(
            "default_check_ids" to qualityCheckIds,
            "default_current_check_id" to currentQualityCheckId,
        )

        // Picture is limited to 2 MB before being encoded
        val result = picture
            .scaleToMaxBytes(2097152L)
            .toBase64()
            .notNull()
            .then { imagePng ->
                check(
                    currentQualityCheckId = currentQualityCheckId,
                    picture = imagePng,
                    additionalNote = additionalNote,
                    context = context,
                )
            }

        // The field list for the reload is built from the domain returned by getFieldsWO.
        val domain = QualityCheck.getFieldsWO()
        val fields = QualityCheck.fields(domain)

        // After the pass step, the check is read again by id, so the result shows the server's
        // state rather than local values.
        val qualityCheckData = result
            .then { action ->
                qualityChecksRepository
                    .loadQualityCheck(
                        id = currentQualityCheckId,
                        fields = fields,
                    )
            }
            .then { qualityCheck ->
                try {
                    // The original bitmap is used here, not the scaled copy, and any exception
                    // from mapping becomes Try.Error.
                    Try.Success(qualityCheck.toQualityCheckData(picture))
                } catch (t: Throwable) {
                    Try.Error(t)
                }
            }
            .notNull()

        // Either branch emits once, which ends the flow.
        when (qualityCheckData) {
            is Try.Error -> emit(UiState.error)
            is Try.Success -> emit(UiState.Success(qualityCheckData.value))
        }
    }

    private suspend fun check(
        currentQualityCheckId: ErpId,
        picture: String,
        additionalNote: String?,
        context: Map<String, Any>,
    ): Try<BaseAction> {
        // Servers below version 15 store the picture on the check record and pass it directly.
        // Newer servers go through a wizard record instead.
        return if (!ErpService.getInstance().isV15AndHigher()) {
            val qualityCheckValues = ErpRecord().apply {
                put("picture", picture)
            }

            qualityChecksRepository
                .updateQualityCheck(
                    qualityCheckId = currentQualityCheckId,
                    record = qualityCheckValues,
                )
                .then { updated ->
                    qualityChecksRepository.passQualityCheck(updated)
                }
        } else {
            val qualityCheckWizardValues = ErpRecord().apply {
                // A missing note is sent as false rather than null.
                put("additional_note", additionalNote ?: false)
                put("picture", picture)
                put("current_check_id", currentQualityCheckId)
            }

            qualityChecksRepository
                .createQualityCheckWizard(qualityCheckWizardValues, context)
                .then { wizardId ->
                    qualityChecksRepository.passQualityCheckWizard(wizardId, context)
                }
        }
    }
}
