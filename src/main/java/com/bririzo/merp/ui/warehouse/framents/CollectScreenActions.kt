/*
 * Turns each action emitted by the view model's packingProcessingScreenAction flow into a UI
 * effect on PackingProcessingFragment, such as list updates, toasts, dialogs, sounds, back
 * navigation or a put-in-pack service call. Because the function suspends inside collect, it keeps
 * running until the calling coroutine is cancelled, and it handles actions one at a time in the
 * order they are emitted. Dialog and service actions carry callbacks such as onResult, onCancel,
 * positiveAction and onFinish, which report the user's choice or the outcome back to their sender.
 * A few handlers also write view model state, namely noteLayoutWasClosed and listVisibility.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.viewmodels.PackingProcessingScreenAction.*

internal suspend fun PackingProcessingFragment.collectScreenActions() =
    vm.packingProcessingScreenAction.collect {
        when (it) {
            is CloseNote -> {
                binding.noteLayout.visibility = View.GONE
                // Recording the close on the view model lets the closed state be read beyond this
                // view change.
                vm.noteLayoutWasClosed = true
            }
            is ShowNumberDialog -> {
                showNumberDialog(it.packingItem)
            }
            is SetAdapter -> {
                adapter.submitList(it.packingLineItems)
                vm.listVisibility = true
                // The note shown is read from the view model's current stockPicking after the list
                // is submitted.
                this.refreshNoteInfo(vm.stockPicking.note)
            }
            is SetProductSearchProfile -> {
                this.setSearchProfile(mProductProfile)
            }
            is InvalidateMenu -> {
                mActivity.invalidateOptionsMenu()
            }
            is ShowToast -> {
                // The args array is spread into getString as format arguments for resId, and
                // isLong selects the toast duration.
                Toast.makeText(
                    mActivity,
                    getString(it.resId, *it.args),
                    if (it.isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                )
                    .show()
            }
            is ShowConfirmDialog -> {
                // Destructuring is positional, so the third component of confirmDialogData becomes
                // the OK button text, the fourth becomes the negative button text and the fifth
                // becomes the neutral button text.
                val (firstLine, secondLine, thirdBtnText, firstBtnText, optionalSecondaryBtnText) = it.confirmDialogData
                val builder = DialogUtil.confirmDialog(mActivity)
                    .setTitle(firstLine.asString(mActivity))
                    .setMessage(secondLine.asString(mActivity))
                // The negative button is hidden when it has no text
                firstBtnText?.asString(mActivity)
                    ?.let { text ->
                        builder.setNegativeAction(text) {
                            it.onResult(ConfirmDialogResult.NEGATIVE)
                        }
                    } ?: builder.hideNegativeBtn()
                // The OK and neutral buttons are set only when their text is non-null, and unlike
                // the negative button nothing hides them explicitly.
                thirdBtnText?.asString(mActivity)?.let { text ->
                    builder.setOkAction(text) {
                        it.onResult(ConfirmDialogResult.OK)
                    }
                }
                optionalSecondaryBtnText?.asString(mActivity)?.let { text ->
                    builder.setNeutralAction(text) {
                        it.onResult(ConfirmDialogResult.NEUTRAL)
                    }
                }
                builder.show()
            }
            is ShowCreatePackageDialog -> {
                Events.eventPackageManagement("put_in_pack_package_dialog")
                DialogUtil.showEditTextDialog(mActivity)
                    .setTitle(it.title)
                    .setOkAction { packageName ->
                        Events.eventPackageManagement("put_in_pack_package_dialog_confirm")
                        // The typed or scanned name is passed on together with the isGS1Barcode
                        // check, so the receiver gets both values in one call.
                        it.onResult(packageName, isGS1Barcode(packageName))
                    }
                    .useTextWatcher()
                    .setNegativeAction {
                        it.onCancel()
                    }
                    .setOnDismissListener {
                        // Clearing passScan on dismiss ends the hand-off that begins when the
                        // dialog is built.
                        passScan = null
                    }
                    .apply {
                        // passScan holds this dialog's scanListener from the moment the dialog is
                        // created until it is dismissed.
                        passScan = this.scanListener
                    }
                    .show()
            }
            is ShowChooseOneRecordDialog -> {
                with(it.data) {
                    DialogUtil.showChooseOneDialog(
                        mActivity,
                        title.asString(mActivity),
                        names,
                        { position ->
                            it.positiveAction.accept(position)
                        },
                        {
                            it.negativeAction()
                        }
                    )
                }
            }
            is ActionPutInPack -> {
                // The four destructured values are passed to putInPack in a different order than
                // they are unpacked here, with the argument after checkDestination fixed to null.
                val (checkDestination, picking, packaging, keepCurrent) = it.putInPackData
                WarehouseService.shared()
                    .putInPack(
                        mActivity as AppCompatActivity,
                        picking.id,
                        packaging,
                        keepCurrent,
                        checkDestination,
                        null,
                        {
                            // The three lambdas map the service's success, cancel and error
                            // outcomes onto the action's runnables, and the cancel lambda ignores
                            // its argument.
                            it.onSuccess.run()
                        },
                        { _ ->
                            it.onCancel.run()
                        },
                        {
                            it.onError.run()
                        }
                    )
            }
            is PerformValidate -> {
                with(vm) {
                    // The shipping dialog replaces direct validation only when
                    // checkShippingInformation() is true and the picking code is OUTGOING, and
                    // both paths get the same reload value.
                    if (checkShippingInformation() && StockPickingCode.OUTGOING == stockPicking.getPickingCode()) {
                        showShippingInformationDialog(stockPicking, it.reload)
                    } else
                        performValidate(stockPicking, it.reload)
                }
            }
            is IncrementAction -> {
                adapter.setFocusOperation(it.position)
                // After focusing the operation at the given position, the list is scrolled back to
                // its first row.
                binding.packingList.scrollToPosition(0)
            }
            is TryValidateAction -> vm.tryValidate(mActivity)
            is NotifyAdapter -> adapter.notifyDataSetChanged()
            is ShowShippingInformationDialog -> with(it) { showShippingInformationDialog(picking, reload) }
            is ShowQualityCheckDialog -> with(it) {
                // The dialog is built for a one-element list holding this picking id, and its
                // finish is forwarded to the action's onFinish.
                QualityCheckDialog.newInstance(
                    listOf(pickingId),
                    listener = object : QualityCheckDialog.Listener {
                        override fun onFinish() {
                            onFinish.invoke()
                        }
                    }
                ).show(this@collectScreenActions.requireActivity().supportFragmentManager, "dialog")
            }
            is PopBackStack -> mActivity.supportFragmentManager.popBackStackImmediate()
            is IncrementLine -> {
                if (it.playExpectedSound)
                    // The expected-scan sound plays before the increment and only when
                    // playExpectedSound is true.
                    expectedBarcodeScan()
                incrementLine(it.packingLineCard)
            }
            // PlayWrongSound is matched without is, so this branch compares the action by equality
            // against that single value.
            PlayWrongSound -> wrongScan()
            is ShowConfirmPackagesDialog -> showConfirmPackagesDialog(it.packages)
        }
    }
