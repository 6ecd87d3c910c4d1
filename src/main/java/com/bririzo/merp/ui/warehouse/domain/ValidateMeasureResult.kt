/*
 * Models the two outcomes of validating a measure: passed check data, or a wizard id with a
 * warning message that needs confirming.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheckData

sealed interface ValidateMeasureResult {

    @JvmInline
    value class Success(val qualityCheckData: QualityCheckData) : ValidateMeasureResult

    data class NeedConfirm(
        val qualityCheckWizardId: ErpId,
        val warningMessage: String
    ) : ValidateMeasureResult

}
