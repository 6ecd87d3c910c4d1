/*
 * Sealed outcome of a wave validation, so an exhaustive `when` over it must handle both success
 * and failure.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.util.AdditionalActionResult

sealed interface ValidateWaveResult {
    data class ValidateSuccess(
        val nullifiedPackOperations: List<PackOperation>,
        val additionalActionResult: AdditionalActionResult,
    ) : ValidateWaveResult

    /**
     * Failure still reports the nullified pack operations but carries no additional action result.
     */
    data class ValidateFailed(
        val nullifiedPackOperations: List<PackOperation>,
    ) : ValidateWaveResult
}
