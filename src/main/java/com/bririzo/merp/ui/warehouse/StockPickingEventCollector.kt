/*
 * Turns each StockPickingEvent from the view model into a UI action on the owning activity:
 * finishing it, setting a result, showing toasts, snackbars or dialogs, or giving sound and
 * vibration feedback. Dialog events return nothing here. Instead, their buttons later call the
 * event's own onOk, onCancel or onReset lambdas, which is how the user's choice gets back to the
 * view model. Some branches read preferences each time they run, so a changed setting applies from
 * the next event on.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Intent
import android.widget.NumberPicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.undoSnackbar
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.util.VibrationUtil
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.playSound
import kotlinx.coroutines.flow.FlowCollector
import java.io.Serializable

/**
 * Collects [StockPickingEvent]s and invokes the corresponding UI operation on [activity].
 */
internal class StockPickingEventCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<StockPickingEvent> {
    override suspend fun emit(event: StockPickingEvent) {
        when (event) {
            StockPickingEvent.Finish -> activity.finish()

            // Validation runs only when the auto-validate preference is on; otherwise this event
            // is dropped silently.
            StockPickingEvent.CheckAndValidatePicking -> {
                if (ErpPreference.getAutoValidate(activity)) {
                    activity.viewModel.checkAndValidatePicking(activity)
                }
            }

            StockPickingEvent.Validate -> {
                // Unlike CheckAndValidatePicking, an explicit Validate skips the auto-validate
                // preference check.
                activity.viewModel.checkAndValidatePicking(activity.mContext)
            }

            is StockPickingEvent.Message -> {
                // A null resId shows no toast; args are spread as format arguments into the string
                // resource.
                event.resId?.let {
                    Toast.makeText(activity.mContext, activity.getString(it, *event.args), Toast.LENGTH_SHORT).show()
                }
            }

            is StockPickingEvent.OpenItem -> activity.openItem(event.packOperation, event.packageLevel)

            is StockPickingEvent.LogoutOnExpiredSession -> LoadHelper.cleanSessionAndLogout(activity)

            is StockPickingEvent.LeaveForPickingList ->
                activity.setResult(
                    1,
                    Intent().putExtra(
                        "PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID",
                        activity.viewModel.pickingValue.id as Serializable
                    )
                )
                    .also { activity.finish() }

            is StockPickingEvent.ReturnToList -> {
                // With no changedPickingId, returnToList receives null rather than an Intent
                // carrying the id.
                activity.returnToList(
                    event.changedPickingId?.let {
                        Intent().putExtra(
                            "PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID",
                            it as Serializable
                        )
                    }
                )
            }

            is StockPickingEvent.AssignNewUserDialog -> {
                // Read each time the event arrives, so the dialog follows the current setting.
                val disableAssigningTransferToOtherUser =
                    ErpPreference.isProhibitReassigningTransfers(activity.mContext)

                // When reassigning is prohibited, the only button is Close, which calls onCancel,
                // so onOk can never run from this dialog.
                if (disableAssigningTransferToOtherUser) {
                    DialogUtil.confirmDialog(activity)
                        .setTitle(R.string.warning)
                        .setMessage(
                            activity.getString(
                                R.string.assign_user_message,
                                event.currentlyAssignedUserName
                            )
                        )
                        .setOkAction(R.string.close, Runnable { event.onCancel() })
                        .hideNegativeBtn()
                        .show()
                } else {
                    // Otherwise the user chooses: Yes calls onOk, No calls onCancel.
                    DialogUtil.confirmDialog(activity)
                        .setTitle(R.string.warning)
                        .setMessage(
                            activity.getString(
                                R.string.main_assign_user_message,
                                event.currentlyAssignedUserName
                            )
                        )
                        .setOkAction(R.string.toggle_yes, Runnable { event.onOk() })
                        .setNegativeAction(R.string.toggle_no) { event.onCancel() }
                        .show()
                }
            }

            is StockPickingEvent.ShowUndoSnackbar -> {
                // The snackbar is tied to the activity's lifecycleScope and anchored to the
                // content view; onTimeout is passed through to undoSnackbar.
                activity.lifecycleScope.undoSnackbar(
                    activity.window.decorView.findViewById(android.R.id.content),
                    event.messageResId,
                    event.onTimeout
                )
            }

            is StockPickingEvent.ShowUndoneProductDialog -> {
                DialogUtil.confirmDialog(activity)
                    .setTitle(R.string.undone_product)
                    .setMessage(event.messageResId)
                    .setOkAction(R.string.undone, Runnable {
                        // The analytics event is logged before onOk runs, so it is recorded even
                        // if the callback fails.
                        Events.eventPickingDetails("undone_action")
                        event.onOk()
                    })
                    .setNegativeAction(R.string.cancel) { event.onCancel() }
                    .show()
            }

            is StockPickingEvent.ShowResetQtyDialog -> {
                val inflater = activity.layoutInflater
                // Inflated with no parent; the view is attached only by the dialog's setView.
                val dialogView = inflater.inflate(R.layout.qty_input, null)

                val dialogBuilder = AlertDialog.Builder(activity).apply { setView(dialogView) }

                val numberPicker = dialogView.findViewById<NumberPicker>(R.id.numberPicker)
                // The range is set before the value, so the value is applied within 0..maxValue.
                // Example: maxValue 5 and value 3 open the picker on 3.
                numberPicker.minValue = 0
                numberPicker.maxValue = event.maxValue
                numberPicker.wrapSelectorWheel = true
                numberPicker.value = event.value

                // There is no negative button. onCancel fires only when the dialog is cancelled,
                // for example by back or an outside tap, not after OK or Reset to zero.
                dialogBuilder
                    .setTitle(event.title)
                    .setPositiveButton(activity.getString(R.string.ok)) { _, _ ->
                        Events.eventPickingDetails("resetAction")
                        // The picker is read when OK is clicked, so this is the user's final
                        // selection, not event.value.
                        event.onReset(numberPicker.value)
                    }
                    .setNeutralButton(activity.getString(R.string.reset_to_zero)) { _, _ ->
                        Events.eventPickingDetails("setQtyToZeroAction")
                        // Always reports 0, whatever the picker shows.
                        event.onReset(0)
                    }
                    .setOnCancelListener { event.onCancel() }
                    .create()
                    .show()
            }

            is StockPickingEvent.ShowUnpackPackageDialog -> {
                DialogUtil.confirmDialog(activity)
                    .setTitle(R.string.unpack_items)
                    .setMessage(R.string.unpack_items_message)
                    .setNegativeAction(R.string.cancel) { event.onCancel() }
                    .setOkAction(R.string.unpack_label, Runnable {
                        Events.eventPickingDetails("unpack_action")
                        event.onOk()
                    })
                    .show()
            }

            is StockPickingEvent.PlayWrongSound -> {
                // Both settings default to false, so a fresh install gives no feedback for a wrong
                // scan.
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                val activateVibration = prefs.getBoolean("activate_vibration", false)
                val activateSound = prefs.getBoolean("activate_sound", false)

                // Vibration and sound are independent: both, either or neither may happen.
                if (activateVibration) VibrationUtil.wrongBarcodeVibration(activity)
                if (activateSound) activity.playSound(event.resId)
            }

            is StockPickingEvent.ShowShippingInformationDialog -> {
                activity.showShippingInformationDialog(event.pickingCarrier, event.pickingTrackingRef)
            }

            is StockPickingEvent.ExpectedBarcodeScan -> {
                // These keys are separate from the wrong-scan ones. Sound defaults to true and
                // vibration to false, so with nothing saved only the sound plays.
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                val activateVibration = prefs.getBoolean("activate_expected_barcode_vibration", false)
                val activateSound = prefs.getBoolean("activate_expected_barcode_sound", true)

                if (activateVibration) VibrationUtil.expectedBarcodeVibration(activity)
                if (activateSound) activity.playSound(event.soundRes)
            }
        }
    }
}
