/*
 * Bridges the quality-check dialog callbacks to the ShowQualityCheckDialog action by reporting
 * FINISHED or CANCELLED; any other action type makes each callback throw ClassCastException.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialog

class PickingWaveQualityCheckListener(
    private val action: PickingWaveDetailsScreenAction,
) : QualityCheckDialog.Listener {

    override fun onFinish() {
        (action as PickingWaveDetailsScreenAction.ShowQualityCheckDialog).onResult(
            QualityCheckDialogResult.FINISHED,
        )
    }

    override fun onCancel() {
        (action as PickingWaveDetailsScreenAction.ShowQualityCheckDialog).onResult(
            QualityCheckDialogResult.CANCELLED,
        )
    }
}
