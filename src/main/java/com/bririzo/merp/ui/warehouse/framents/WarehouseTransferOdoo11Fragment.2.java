package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.UndoSnackbarKt;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.TransferData;
import com.bririzo.merp.ui.warehouse.model.TransferProductData;
import com.bririzo.merp.ui.warehouse.viewmodels.InitialItemsData;
import com.bririzo.merp.ui.warehouse.viewmodels.MarkAsReceivedState;
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferScreenAction;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.LoadingState;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.UiState;
import com.bririzo.merp.util.ValueHelper;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * Warehouse transfer screen fragment: reacts to screen actions, loading state, picking notes,
 * lot and package data, and scan results.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private WarehouseTransferViewModel viewModel;
    private FragmentPickingTransferOdoo11Binding binding;

    /**
     * Defaults to a no-op so a GS1 event that arrives before a handler is assigned is dropped
     * instead of failing.
     */
    private Consumer<Integer> gs1EventHandler = event -> {};

    /**
     * No-op default for HIBC events, for the same reason as the GS1 handler.
     */
    private Consumer<Integer> hibcEventHandler = event -> {};

    private Button btnConfirm;

    /**
     * Null whenever no progress dialog is showing.
     */
    private ProgressDialog progressDialog;

    private TextView mInfoLabel;

    /**
     * May be null. Every use below checks it first.
     */
    private StockPickingDetailsViewModel stockPickingDetailsViewModel;

    private void onMarkAsReceivedState(MarkAsReceivedState markAsReceivedState) {
        // Only a successful state shows a message; other states are ignored here.
        if (markAsReceivedState == MarkAsReceivedState.SUCCESS) {
            showConfirmSnackbar(R.string.message_state_changed);
        }
    }

    private void onInitialItemsData(InitialItemsData initialItemsData) {
        // Null data leaves the product button's items unchanged.
        if (initialItemsData != null) {
            binding.btnProduct.setInitialStockPickingItems(initialItemsData.getInitialStockPickingItems());
        }
    }

    private void onScreenAction(WarehouseTransferScreenAction screenAction) {
        if (screenAction instanceof WarehouseTransferScreenAction.IncrementCount) {
            WarehouseTransferScreenAction.IncrementCount action = (WarehouseTransferScreenAction.IncrementCount) screenAction;
            incrementCount(action.getCount(), action.getPlayExpectedBarcodeSound());
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetInitialNumPadValue) {
            WarehouseTransferScreenAction.SetInitialNumPadValue action = (WarehouseTransferScreenAction.SetInitialNumPadValue) screenAction;
            binding.numPad.setInitialValue(action.getValue());

            // The check runs after the num pad takes the new value, so it sees the updated count.
            // The check runs even when no sound is requested.
            boolean barcodeScannedMoreThanPlanned = checkScannedMoreThanPlanned();

            if (action.getPlayExpectedBarcodeSound()) {
                expectedBarcodeScanAfterScanMoreCheck(barcodeScannedMoreThanPlanned);
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetNumPadCount) {
            WarehouseTransferScreenAction.SetNumPadCount action = (WarehouseTransferScreenAction.SetNumPadCount) screenAction;
            binding.numPad.setCount(action.getCount());

            // Same ordering as SetInitialNumPadValue: the count is applied first, then checked
            // against the plan.
            boolean barcodeScannedMoreThanPlanned = checkScannedMoreThanPlanned();

            if (action.getPlayExpectedBarcodeSound()) {
                expectedBarcodeScanAfterScanMoreCheck(barcodeScannedMoreThanPlanned);
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetNumPadQty) {
            WarehouseTransferScreenAction.SetNumPadQty action = (WarehouseTransferScreenAction.SetNumPadQty) screenAction;
            binding.numPad.setQty(action.getQty());
        } else if (screenAction instanceof WarehouseTransferScreenAction.AcceptGs1Event) {
            WarehouseTransferScreenAction.AcceptGs1Event action = (WarehouseTransferScreenAction.AcceptGs1Event) screenAction;
            gs1EventHandler.accept(action.getEvent());
        } else if (screenAction instanceof WarehouseTransferScreenAction.AcceptHIBCEvent) {
            WarehouseTransferScreenAction.AcceptHIBCEvent action = (WarehouseTransferScreenAction.AcceptHIBCEvent) screenAction;
            hibcEventHandler.accept(action.getEvent());
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetConfirmListenerForTrackingProducts) {
            setConfirmListenerForTrackingProducts();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ExpectedBarcodeScan) {
            expectedBarcodeScanAfterScanMoreCheck(checkScannedMoreThanPlanned());
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowChooseRecordDialog) {
            WarehouseTransferScreenAction.ShowChooseRecordDialog action = (WarehouseTransferScreenAction.ShowChooseRecordDialog) screenAction;

            Pair title = action.getTitle();
            // The title pair must hold a string resource id first and a list of format args
            // second, or the casts throw. A null title shows the dialog without one.
            showChooseRecordDialog(title != null ? getString((Integer) title.getFirst(), ((List) title.getSecond()).toArray()) : null, action.getNames(), (index) -> action.getOnSelect().invoke(index));
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowChooseOperationDialog) {
            WarehouseTransferScreenAction.ShowChooseOperationDialog action = (WarehouseTransferScreenAction.ShowChooseOperationDialog) screenAction;
            showChooseOperationDialog(action.getNames(), (index) -> action.getOnSelect().invoke(index));
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowConfirmSnackbar) {
            WarehouseTransferScreenAction.ShowConfirmSnackbar action = (WarehouseTransferScreenAction.ShowConfirmSnackbar) screenAction;
            showConfirmSnackbar(getString(action.getMessage(), action.getArgs().toArray()));
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetTitleLot) {
            WarehouseTransferScreenAction.SetTitleLot action = (WarehouseTransferScreenAction.SetTitleLot) screenAction;
            binding.btnProduct.setTitleLot(getLotName(action.getLot()));
        } else if (screenAction instanceof WarehouseTransferScreenAction.CallConfirm) {
            // Goes through the confirm button's click listener, so programmatic confirms follow
            // the same path as a user tap.
            btnConfirm.callOnClick();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowConfirmDialog) {
            WarehouseTransferScreenAction.ShowConfirmDialog action = (WarehouseTransferScreenAction.ShowConfirmDialog) screenAction;

            Integer title = action.getTitle();
            Pair<Integer, List<Object>> message = action.getMessage();
            Pair okAction = action.getOkAction();
            Pair neutralAction = action.getNeutralAction();
            Pair negativeAction = action.getNegativeAction();

            DialogUtil.DialogBuilder dialogBuilder = DialogUtil.confirmDialog(mActivity);

            if (title != null) {
                dialogBuilder.setTitle(title);
            }

            // Message and OK action are required and dereferenced directly. Neutral and negative
            // buttons are added only when given.
            dialogBuilder.setMessage(getString(message.getFirst(), message.getSecond().toArray()));
            dialogBuilder.setOkAction((Integer) okAction.getFirst(), () -> ((Function0) okAction.getSecond()).invoke());

            if (neutralAction != null) {
                dialogBuilder.setNeutralAction((Integer) neutralAction.getFirst(), () -> ((Function0) neutralAction.getSecond()).invoke());
            }

            if (negativeAction != null) {
                dialogBuilder.setNegativeAction((Integer) negativeAction.getFirst(), () -> ((Function0) negativeAction.getSecond()).invoke());
            }

            dialogBuilder.show();
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishTransfer) {
            finishTransfer();
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishTransferWithSkip) {
            WarehouseTransferScreenAction.FinishTransferWithSkip action = (WarehouseTransferScreenAction.FinishTransferWithSkip) screenAction;
            finishTransfer(action.isSkipped());
        } else if (screenAction instanceof WarehouseTransferScreenAction.LeaveLinePickedByOthers) {
            // Here the transfer is finished before the picking reloads. ReturnToPickingList uses
            // the opposite order.
            finishTransfer(true);

            if (stockPickingDetailsViewModel != null) {
                stockPickingDetailsViewModel.reloadPickingWithOperations();
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.ReturnToPickingList) {
            if (stockPickingDetailsViewModel != null) {
                // The picking list return is requested before finishTransfer(true) runs.
                stockPickingDetailsViewModel.returnToPickingList();
            }

            finishTransfer(true);
        } else if (screenAction instanceof WarehouseTransferScreenAction.LogoutOnExpiredSession) {
            LoadHelper.cleanSessionAndLogout(requireContext());
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowInfoQtyDialog) {
            WarehouseTransferScreenAction.ShowInfoQtyDialog action = (WarehouseTransferScreenAction.ShowInfoQtyDialog) screenAction;
            showInfoQtyDialog(
                    action.getDisplayName(),
                    action.getOnHand(),
                    action.getReservedQty(),
                    action.getInitialDemandUom()
            );
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowUndoSnackbar) {
            WarehouseTransferScreenAction.ShowUndoSnackbar action = (WarehouseTransferScreenAction.ShowUndoSnackbar) screenAction;
            // The snackbar runs in the view lifecycle scope, so its timeout work is tied to this
            // fragment's view. It is anchored to the activity content view.
            UndoSnackbarKt.undoSnackbar(
                    LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()),
                    requireActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    action.getMessageId(),
                    action.getOnTimeout(),
                    action.getOnUndo()
            );
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishActivity) {
            WarehouseTransferScreenAction.FinishActivity action = (WarehouseTransferScreenAction.FinishActivity) screenAction;

            Integer resultCode = action.getResult();
            Intent resultData = action.getData();

            // The result is set only when a code is given, with data attached only if present. The
            // activity finishes in every case.
            if (resultCode != null) {
                if (resultData != null) {
                    mActivity.setResult(resultCode, resultData);
                } else {
                    mActivity.setResult(resultCode);
                }
            }

            mActivity.finish();
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishAfterPutInPack) {
            WarehouseTransferScreenAction.FinishAfterPutInPack action = (WarehouseTransferScreenAction.FinishAfterPutInPack) screenAction;

            // Processing continues only when the transfer was already started and a details view
            // model is attached. Otherwise the activity just closes.
            if (viewModel.getScreenArgs().getTransferStarted() && stockPickingDetailsViewModel != null) {
                stockPickingDetailsViewModel.continueTransferProcessing(requireContext(), action.getIntent());
            } else {
                mActivity.finish();
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowDialogChangeLot) {
            WarehouseTransferScreenAction.ShowDialogChangeLot action = (WarehouseTransferScreenAction.ShowDialogChangeLot) screenAction;

            dialogChangeLot(
                    action.getOldLot(),
                    action.getNewLot(),
                    () -> action.getOnConfirm().invoke(),
                    () -> action.getOnCancel().invoke()
            );
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetDecimalEnable) {
            binding.numPad.setDecimalEnable();
        } else if (screenAction instanceof WarehouseTransferScreenAction.CheckGenerateLot) {
            // When expiration dates are in use, lot generation is checked only after a date is
            // picked. Dismissing the date dialog without a choice skips the check.
            if (isUseExpirationDate()) {
                // Ask for the expiration date before checking lot generation
                this.showSetDateDialog(date -> {
                    viewModel.updateBestExpirationDate(date);
                    // The confirm button's enabled state and the lot flag are read when the date
                    // is chosen, not when the action arrived.
                    viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
                });
            } else {
                viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowQualityChecksDialog) {
            analyticsEvent("show_qc_dialog");
            WarehouseTransferScreenAction.ShowQualityChecksDialog action = (WarehouseTransferScreenAction.ShowQualityChecksDialog) screenAction;

            QualityCheckDialog.newInstance(
                    Collections.singletonList(action.getPickingId()),
                    action.getProductIds(),
                    null,
                    false,
                    new QualityCheckDialog.Listener() {
                        @Override
                        public void onFinish() {
                            // Finishing quality checks re-runs the confirm click, so the same
                            // confirm path continues. Cancel and fail leave the screen as it is.
                            btnConfirm.callOnClick();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFail() {

                        }
                    }
            ).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (screenAction instanceof WarehouseTransferScreenAction.ReturnToStockPickingDetails) {
            WarehouseTransferScreenAction.ReturnToStockPickingDetails action = (WarehouseTransferScreenAction.ReturnToStockPickingDetails) screenAction;

            FragmentActivity activity = requireActivity();

            // Navigate to picking if it is not active
            if (!StockPickingDetailsActivity.getActiveIds().contains(action.getStockPicking().getId())) {
                Intent intent = StockPickingDetailsActivity.newInstance(
                        activity,
                        action.getStockPickingType(),
                        action.getStockPicking()
                );
                startActivity(intent);
            }

            Integer activityResult = action.getActivityResult();

            // The result data may be null here; it is passed through as is.
            if (activityResult != null) {
                activity.setResult(activityResult, action.getActivityResultData());
            }

            activity.finish();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowToast) {
            WarehouseTransferScreenAction.ShowToast action = (WarehouseTransferScreenAction.ShowToast) screenAction;

            Toast.makeText(
                    requireContext(),
                    getString(
                            action.getResId(),
                            !ValueHelper.isEmpty(action.getArgs())
                                    ? action.getArgs().toArray()
                                    : new Object[0]
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowWrongScan) {
            WarehouseTransferScreenAction.ShowWrongScan action = (WarehouseTransferScreenAction.ShowWrongScan) screenAction;
            List<Object> args = action.getArgs();
            // Null args become an empty array before formatting.
            showWrongScan(getString(action.getResId(), args != null ? args.toArray() : new Object[0]));
        } else if (screenAction instanceof WarehouseTransferScreenAction.ResetScanSearchResult) {
            WarehouseTransferScreenAction.ResetScanSearchResult action = (WarehouseTransferScreenAction.ResetScanSearchResult) screenAction;
            binding.numPad.resetScanSearchResult(action.getBarcode());
        } else if (screenAction instanceof WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment) {
            WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment action = (WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment) screenAction;
            openMultiPackagesDialogFragment(action.getMultiPackageDialogData());
        } else if (screenAction instanceof WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages) {
            WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages action = (WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages) screenAction;

            FragmentActivity activity = requireActivity();

            // Navigate to picking if it is not active
            if (!StockPickingDetailsActivity.getActiveIds().contains(action.getStockPicking().getId())) {
                Intent intent = StockPickingDetailsActivity.newInstance(
                        activity,
                        action.getStockPickingType(),
                        action.getStockPicking(),
                        true
                );
                startActivity(intent);
            }

            Integer activityResult = action.getActivityResult();

            if (activityResult != null) {
                activity.setResult(activityResult, action.getActivityResultData());
            }

            activity.finish();
        }
    }

    private void onLoadingState(LoadingState loadingState) {
        if (loadingState instanceof LoadingState.Error) {
            LoadingState.Error action = (LoadingState.Error) loadingState;

            Integer resId = action.getResId();
            // Error args must be non-null because toArray is called unconditionally. The dialog is
            // dismissed even when resId is null and no message is shown.
            Object[] args = action.getArgs().toArray();

            if (resId != null) {
                showWrongScan(getString(resId, args));
            }

            DialogUtil.hideDialog(progressDialog);
            // The reference is cleared after hiding so the next Loading state builds a new dialog
            // instead of retitling a dismissed one.
            progressDialog = null;
        } else if (loadingState instanceof LoadingState.Loading) {
            LoadingState.Loading action = (LoadingState.Loading) loadingState;
            // An existing progress dialog is reused by changing its message, so back-to-back
            // Loading states never stack a second dialog.
            if (progressDialog != null) {
                DialogUtil.setMessage(progressDialog, getString(action.getResId()));
            } else {
                progressDialog = DialogUtil.showProgress(action.getResId(), requireContext());
            }
        } else if (loadingState instanceof LoadingState.NotLoading) {
            DialogUtil.hideDialog(progressDialog);
            // Cleared for the same reason as in the error branch: a null reference means no dialog
            // is showing.
            progressDialog = null;
        }
    }

    private void onTransferData(TransferData transferData) {
        if (transferData != null) {
            List<ErpIdPair> destination = transferData.getInitialStockPickingItemsDestination();
            List<ErpIdPair> source = transferData.getInitialStockPickingItemsSource();
            List<ErpIdPair> product = transferData.getInitialStockPickingItemsProduct();

            // Each list is applied only when present, so a null list keeps the items already set
            // on that button.
            if (destination != null) {
                binding.btnDestination.setInitialStockPickingItems(destination);
            }
            if (source != null) {
                binding.btnSource.setInitialStockPickingItems(source);
            }
            if (product != null) {
                binding.btnProduct.setMInitialStockPickingItems(product);
            }
            // The customer is loaded only for incoming pickings that have an assigned owner and no
            // current owner yet. Later transfer data therefore does not reload it.
            if (viewModel.isIncomingType() && viewModel.getPickingValue() != null &&
                    viewModel.getPickingValue().getAssignOwner() != null && viewModel.getCurrentOwner() == null) {
                viewModel.loadCustomer(viewModel.getPickingValue().getAssignOwner().getKey());
            }
        }
        // The UI is refreshed even when transfer data is null.
        refreshUI();
    }

    private void onStackPackageLevel(StockPackageLevel stockPackageLevel) {
        FragmentPickingTransferOdoo11Binding binding = this.binding;

        if (stockPackageLevel != null) {
            // A package level moves as one unit: quantity is fixed at 1, input is disabled and the
            // confirm button reads as a package move.
            binding.numPad.setQty("1");
            binding.numPad.setEnableInput(false);
            binding.numPad.setConfirmTitle(R.string.move_package);
            mInfoLabel.setVisibility(View.GONE);
            binding.numPad.setQtyLabel(getString(R.string.package_qty));
        } else {
            // Without a package level the count resets to 0 and manual input is enabled again.
            binding.numPad.setCount(0L);
            binding.numPad.setEnableInput(true);
        }
    }

    private void onPickingNote(PickingNoteUiData pickingNoteUiData) {
        // The note data must be non-null; visibility is read directly.
        if (pickingNoteUiData.getVisible()) {
            binding.noteLayout.setVisibility(View.VISIBLE);
            binding.tvPickingNote.setText(pickingNoteUiData.getNote());
        } else {
            binding.noteLayout.setVisibility(View.GONE);
        }
    }

    private void onProductNote(PickingNoteUiData pickingNoteUiData) {
        // Same rule as the picking note: hidden when not visible, text updated only when shown.
        if (pickingNoteUiData.getVisible()) {
            binding.productNoteLayout.setVisibility(View.VISIBLE);
            binding.tvProductNote.setText(pickingNoteUiData.getNote());
        } else {
            binding.productNoteLayout.setVisibility(View.GONE);
        }
    }

    private void onUiState(UiState uiState) {
        if (uiState instanceof UiState.Success) {
            // Buttons are initialised only on a successful state. Other states leave them as they
            // are.
            initButtons();
        }
    }

    /**
     * Static so it can log without a fragment instance. Output goes to the WarehouseTransferScreen
     * tag.
     */
    static void logTransferProductData(TransferProductData transferProductData) {
        Logger.d("WarehouseTransferScreen", "transferProductData - " + transferProductData);
    }

    /**
     * Forwards the config to the num pad, which uses it for scan searches.
     */
    private void onScanSearchRecordsConfig(ScanSearchRecordsConfig config) {
        binding.numPad.setScanSearchRecordsConfig(config);
    }

}
