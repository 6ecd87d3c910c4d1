/*
 * Turns each PickingWaveDetailsScreenAction from the wave screen into an effect on
 * PickingWavesDetailActivity: a dialog, toast, snackbar or sound, or the start of another
 * activity. Dialog actions carry callbacks (onResult, onAssign, onCancel, onTimeout). This
 * collector calls them with the user's answer, so the view model decides what follows. Transfer
 * actions become WarehouseTransferActivity intents built by newInstance11 or newInstance. These
 * are filled from the action and from view-model state such as productInfoLayoutWasClosed. Going
 * to the list screen also finishes the activity.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Intent
import android.media.MediaPlayer
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialog
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.flow.FlowCollector

/**
 * Carries out the wave screen's actions on the activity: transfer screens start for result 2,
 * which comes back to continueProcessingWave.
 */
internal class PickingWaveDetailsScreenActionCollector(
    private val activity: PickingWavesDetailActivity,
) : FlowCollector<PickingWaveDetailsScreenAction> {

    /**
     * A getter, not a stored value, so each read goes to the activity's current viewModel.
     */
    private val viewModel get() = activity.viewModel

    /**
     * Runs once per emitted action, in emission order; the branches show UI and return without
     * waiting for the user's answer.
     */
    override suspend fun emit(value: PickingWaveDetailsScreenAction) {
        when (value) {
            is PickingWaveDetailsScreenAction.StartProcessingTransfer -> startTransfer(value)
            is PickingWaveDetailsScreenAction.OpenTransferItem -> openItem(value)
            is PickingWaveDetailsScreenAction.ShowResetQtyNumberPickerDialog ->
                DialogUtil.numberDialog(activity)
                    .setMaxValue(value.maxValue)
                    .setValue(value.value)
                    .setOkAction { qty -> value.onResult(qty) }
                    .show()
            is PickingWaveDetailsScreenAction.ShowConfirmDialog -> showConfirmDialog(value)
            is PickingWaveDetailsScreenAction.ShowQualityCheckDialog ->
                QualityCheckDialog.newInstance(
                    listOf(value.id),
                    allowChecksWithoutProducts = true,
                    listener = object : QualityCheckDialog.Listener {
                        override fun onFinish() = value.onResult(QualityCheckDialogResult.FINISHED)
                        // Failing a check reports FINISHED, the same as finishing it; only
                        // cancelling reports CANCELLED.
                        override fun onFail() = value.onResult(QualityCheckDialogResult.FINISHED)
                        override fun onCancel() = value.onResult(QualityCheckDialogResult.CANCELLED)
                    }
                ).show(activity.supportFragmentManager, "dialog")
            is PickingWaveDetailsScreenAction.AssignWaveToCurrentUserDialog -> {
                // Where reassigning is prohibited the dialog only warns.
                if (ErpPreference.isProhibitReassigningTransfers(activity)) {
                    // Warning-only variant: the single Close button runs onCancel and the negative
                    // button is hidden, so onAssign cannot be reached from here.
                    DialogUtil.confirmDialog(activity)
                        .setTitle(R.string.warning)
                        .setMessage(activity.getString(R.string.assign_user_message, value.currentResponsible.value))
                        .setOkAction(R.string.close, Runnable { value.onCancel() })
                        .hideNegativeBtn()
                        .show()
                } else {
                    // Yes assigns the wave through onAssign; No runs onCancel.
                    DialogUtil.confirmDialog(activity)
                        .setTitle(R.string.warning)
                        .setMessage(activity.getString(R.string.main_assign_user_message, value.currentResponsible.value))
                        .setOkAction(R.string.toggle_yes, Runnable { value.onAssign() })
                        .setNegativeAction(R.string.toggle_no) { value.onCancel() }
                        .show()
                }
            }
            is PickingWaveDetailsScreenAction.StartListActivity -> startListActivity(value.listType)
            is PickingWaveDetailsScreenAction.ShowToast ->
                Toast.makeText(
                    activity,
                    activity.getString(value.resId, *value.args),
                    if (value.isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                ).show()
            is PickingWaveDetailsScreenAction.PlayWrongSound -> playSound(value.resId)
            is PickingWaveDetailsScreenAction.ExpectedBarcodeScan -> playSound(value.resId)
            // PlaySuccessSound is a single object, so it is matched by equality rather than with
            // is.
            PickingWaveDetailsScreenAction.PlaySuccessSound -> playSound(R.raw.scan_pip)
            is PickingWaveDetailsScreenAction.ShowUndoSnackbar ->
                // Undo dismisses the bar; only a timeout runs the action.
                Snackbar.make(activity.binding.root, value.messageResId, Snackbar.LENGTH_LONG)
                    .setAction(R.string.undo) {}
                    .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            // Only DISMISS_EVENT_TIMEOUT runs onTimeout; tapping Undo, swiping the
                            // bar away or having it replaced by another bar all skip the action.
                            if (event == DISMISS_EVENT_TIMEOUT) value.onTimeout()
                        }
                    })
                    .show()
            is PickingWaveDetailsScreenAction.ValidateFinished -> {
                // The wave name fills the message's format argument; doneMessage picks the text
                // for the current list type.
                Toast.makeText(activity, activity.getString(doneMessage(), value.waveName), Toast.LENGTH_SHORT).show()
                // After validation the user goes back to the list of the same list type, and this
                // screen finishes.
                startListActivity(viewModel.listType)
            }
        }
    }

    private fun startTransfer(action: PickingWaveDetailsScreenAction.StartProcessingTransfer) {
        val isLastLine = action.todoQty <= 1
        // Three subtypes use newInstance11 and pass operation ids or a package level;
        // StartPackOperation uses newInstance with a single pack operation id and isReceivingWave.
        // Only StartInputZone passes batchHasRepeatedProducts, and StartStockPackageLevelOdoo11
        // passes a null warehouse. Any other subtype returns without starting anything.
        val intent = when (action) {
            is PickingWaveDetailsScreenAction.StartProcessingTransfer.StartInputZone ->
                WarehouseTransferActivity.newInstance11(
                    context = activity,
                    stockPickingType = action.stockPickingType,
                    completePackOperationIds = action.completePackOperationIds,
                    isSoloTransfer = false,
                    batchPicking = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    batchHasRepeatedProducts = batchHasRepeatedProducts(),
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = isLastLine,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                    isGroupLine = action.isGroupLine,
                )
            is PickingWaveDetailsScreenAction.StartProcessingTransfer.StartPackOperationOdoo11 ->
                WarehouseTransferActivity.newInstance11(
                    context = activity,
                    warehouse = viewModel.warehouse.value.getOrNull(),
                    stockPickingType = action.stockPickingType,
                    picking = action.stockPicking,
                    packOperationIds = action.packOperationsIdsOdoo11,
                    completeOperationIds = action.completePackOperationIds,
                    isSoloTransfer = false,
                    batchPicking = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = isLastLine,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                    isGroupLine = action.isGroupLine,
                )
            is PickingWaveDetailsScreenAction.StartProcessingTransfer.StartStockPackageLevelOdoo11 ->
                WarehouseTransferActivity.newInstance11(
                    context = activity,
                    warehouse = null,
                    stockPickingType = action.stockPickingType,
                    picking = action.stockPicking,
                    packageLevel = action.stockPackageLevel,
                    isSoloTransfer = false,
                    batchPicking = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = isLastLine,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                )
            is PickingWaveDetailsScreenAction.StartProcessingTransfer.StartPackOperation ->
                WarehouseTransferActivity.newInstance(
                    context = activity,
                    warehouse = action.warehouse,
                    stockPickingType = action.stockPickingType,
                    picking = action.stockPicking,
                    packOperationId = action.packOperationId,
                    isSoloTransfer = false,
                    isReceivingWave = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = isLastLine,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                    completePackOperationIds = action.completePackOperationIds,
                )
            else -> return
        }
        // Only launches from startTransfer carry the numpad-camera flag; openItem does not set it.
        intent.putExtra(WAREHOUSE_ACTIVITY_EXTRA_OPEN_NUMPAD_CAMERA, action.openNumpadCamera)
        // Uses the same request code as openItem, so both kinds of launch come back through one
        // result path.
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, REQUEST_CODE_PROCESS_WAVE)
    }

    /**
     * True when a product stands on more than one of the batch's lines.
     */
    private fun batchHasRepeatedProducts(): Boolean {
        // With no items loaded there is nothing to repeat, so the answer is false.
        val items = viewModel._pickingWaveOperationItems.value.getOrNull() ?: return false
        // Collects the product key of every pack-operation item among the lines still to pick and
        // the completed ones; other item kinds and lines without a product are skipped.
        val products = (items.operationsToPick + items.completeOperations)
            .mapNotNull { (it as? TransferOperationItem.PackOperationItem)?.packOperation?.product?.key }
        // Duplicates shrink the set: keys [5, 7, 5] give a list size of 3 and a set size of 2, so
        // the result is true.
        return products.size != products.toSet().size
    }

    private fun openItem(action: PickingWaveDetailsScreenAction.OpenTransferItem) {
        // completePackOperationIds is copied into an ArrayList only when present, so null stays
        // null; an unknown subtype starts nothing.
        val intent = when (action) {
            is PickingWaveDetailsScreenAction.OpenTransferItem.OpenPackOperationItem ->
                WarehouseTransferActivity.newInstance11(
                    context = activity,
                    warehouse = action.warehouse,
                    stockPickingType = action.stockPickingType,
                    picking = action.stockPicking,
                    packOperationIds = action.packOperationIds,
                    completeOperationIds = action.completePackOperationIds?.let { ArrayList(it) },
                    isSoloTransfer = false,
                    batchPicking = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = action.todoQty <= 1,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                    isGroupLine = action.isGroupLine,
                )
            is PickingWaveDetailsScreenAction.OpenTransferItem.OpenPackageLevelItem ->
                WarehouseTransferActivity.newInstance11(
                    context = activity,
                    warehouse = null,
                    stockPickingType = action.stockPickingType,
                    picking = action.stockPicking,
                    packageLevel = action.packageLevel,
                    isSoloTransfer = false,
                    batchPicking = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = action.todoQty <= 1,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                )
            is PickingWaveDetailsScreenAction.OpenTransferItem.OpenTransferItemOdooBelow11 ->
                WarehouseTransferActivity.newInstance(
                    context = activity,
                    stockPickingType = action.stockPickingType,
                    picking = action.stockPicking,
                    packOperationId = action.packOperationId,
                    isSoloTransfer = false,
                    isReceivingWave = true,
                    isPickingWave = action.isPickingWave,
                    isClusterPicking = action.isClusterPicking,
                    pickingNoteWasClosed = false,
                    productInfoLayoutWasClosed = viewModel.productInfoLayoutWasClosed,
                    isLastLine = action.todoQty <= 1,
                    waveId = action.waveId,
                    todoQty = action.todoQty,
                    doneQty = action.doneQty,
                )
            else -> return
        }
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, REQUEST_CODE_PROCESS_WAVE)
    }

    /**
     * A missing label hides its button; OK and neutral are added only when labelled.
     */
    private fun showConfirmDialog(action: PickingWaveDetailsScreenAction.ShowConfirmDialog) {
        val data = action.confirmDialogData
        // Title and message are always set; which buttons appear depends on the labels the data
        // holds.
        val builder = DialogUtil.confirmDialog(activity)
            .setTitle(data.title.asString(activity))
            .setMessage(data.message.asString(activity))
        // The elvis covers the whole chain, so hideNegativeBtn runs whenever the label or its
        // resolved string is null.
        data.negativeLabel?.asString(activity)
            ?.let { text -> builder.setNegativeAction(text) { action.onResult(ConfirmDialogResult.NEGATIVE) } }
            ?: builder.hideNegativeBtn()
        // Each button reports its own ConfirmDialogResult through the single onResult callback.
        data.okLabel?.asString(activity)?.let { text ->
            builder.setOkAction(text) { action.onResult(ConfirmDialogResult.OK) }
        }
        data.neutralLabel?.asString(activity)?.let { text ->
            builder.setNeutralAction(text) { action.onResult(ConfirmDialogResult.NEUTRAL) }
        }
        builder.show()
    }

    /**
     * CLEAR_TOP brings back the list already open instead of stacking a new one.
     */
    private fun startListActivity(listType: ListType) {
        val intent = ListActivity.newInstance(activity, listType)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
        // The wave screen finishes after starting the list, so pressing back from the list does
        // not return to it.
        activity.finish()
    }

    /**
     * Picking waves and cluster picking each have their own completion text; every other list type
     * gets the general wave text.
     */
    private fun doneMessage(): Int = when (viewModel.listType) {
        ListType.PICKING_WAVE -> R.string.wave_picking_processing_done
        ListType.CLUSTER_PICKING -> R.string.cluster_processing_done
        else -> R.string.wave_processing_done
    }

    /**
     * Sounds follow the same setting as the scanner's.
     */
    private fun playSound(resId: Int) {
        // Off unless the user has turned on activate_sound; an unset preference counts as false.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("activate_sound", false)) {
            // create can return null, in which case nothing plays. Each player releases itself
            // when playback ends, so no player is held after it finishes.
            MediaPlayer.create(activity, resId)?.apply { setOnCompletionListener { it.release() } }?.start()
        }
    }

    private companion object {
        /**
         * The request code that PickingWavesDetailActivity.onActivityResult hands to
         * continueProcessingWave.
         */
        const val REQUEST_CODE_PROCESS_WAVE = 2
    }
}
