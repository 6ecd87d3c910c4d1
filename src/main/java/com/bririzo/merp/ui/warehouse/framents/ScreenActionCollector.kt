/*
 * Turns each screen action from the quality check view model into dialog behaviour. Finish
 * notifies the optional listener and then closes the quality check dialog. A failed measure opens
 * a confirm dialog whose two choices call back into the action.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.activity.addCallback
import androidx.core.text.HtmlCompat
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenActionCollector(
    private val dialog: QualityCheckDialog
) : FlowCollector<QualityCheckScreenAction> {

    override suspend fun emit(value: QualityCheckScreenAction) {
        when (value) {
            // The listener is skipped when null, but the dialog is dismissed either way.
            QualityCheckScreenAction.Finish -> {
                dialog.listener?.onFinish()
                dialog.dismiss()
            }

            is QualityCheckScreenAction.ConfirmMeasureDialog -> {
                // The message is parsed as HTML; back-press handling is added only when the
                // builder exposes a dialog.
                DialogUtil.confirmDialog(dialog.requireContext())
                    .setTitle(R.string.quality_check_failed)
                    .setMessage(HtmlCompat.fromHtml(value.message, HtmlCompat.FROM_HTML_MODE_COMPACT))
                    .setOkAction(R.string.confirm_measure, Runnable { value.onConfirm() })
                    .setNegativeAction(R.string.correct_measure) { value.onCorrect() }
                    .show()
                    .dialog?.let { dialog ->
                        // Pressing back acts like choosing to correct the measure
                        dialog.onBackPressedDispatcher
                            .addCallback(dialog) {
                                value.onCorrect()
                                // This callback takes over the default back handling, so the
                                // confirm dialog has to be dismissed here.
                                dialog.dismiss()
                            }
                    }
            }
        }
    }
}
