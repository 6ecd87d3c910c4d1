/*
 * Actions for the quality check screen: finish, or confirm a measure.
 */
package com.bririzo.merp.ui.warehouse.framents

sealed interface QualityCheckScreenAction {
    data object Finish: QualityCheckScreenAction
    /**
     * Holds the prompt text plus the confirm and correct callbacks.
     */
    class ConfirmMeasureDialog(
        val message: String,
        val onConfirm: () -> Unit,
        val onCorrect: () -> Unit,
    ): QualityCheckScreenAction
}
