package com.bririzo.merp.ui.warehouse.framents;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeLineTally;
import com.bririzo.merp.ui.warehouse.viewmodels.TypeOfPackage;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.FlowUtilsKt;
import com.bririzo.merp.util.UserStatisticPrefKt;
import com.bririzo.merp.util.ValueHelper;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is the transfer screen for a single move line. It routes scans and dialog results to the
 * view model, and it records the time spent on screen.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private Button btnConfirm;
    private AlertDialog changeLotDialog;
    private AlertDialog lotDialog;
    private Long startTime;
    private boolean undoItem;
    private FragmentPickingTransferOdoo11Binding binding;
    private WarehouseTransferViewModel viewModel;

    private void initTeamModeLineCounter() {
        // The tally is collected only while the view lifecycle is at least STARTED.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(
                viewModel.getTeamModeLineTally(),
                getViewLifecycleOwner(),
                Lifecycle.State.STARTED,
                (TeamModeLineTally tally) -> {
                    // A null tally means there is no team-mode count for this line, so the counter
                    // is hidden.
                    if (tally == null) {
                        binding.teamModeLineCounter.setVisibility(View.GONE);
                    } else {
                        binding.teamModeLineCounter.setText(
                                getString(
                                        R.string.team_mode_line_counter,
                                        ValueHelper.floatToString(tally.getMyQty()),
                                        ValueHelper.floatToString(tally.getTotalQty()),
                                        ValueHelper.floatToString(tally.getDemand())));
                        binding.teamModeLineCounter.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initProgressBarIndicator(){
        int toDo = 0;
        int done = 0;
        if (getActivity() instanceof WarehouseTransferActivity) {
            toDo = viewModel.getScreenArgs().getTodoQty();
            done = viewModel.getScreenArgs().getDoneQty();
        }
        // When there is nothing to do, both the label and the bar are hidden, including when the
        // host is not a WarehouseTransferActivity.
        if (toDo != 0) {
            binding.indicatorQty.setText(getString(R.string.format_done_to_do, done, toDo));
            binding.progressIndicator.setMax(toDo + done);
            binding.progressIndicator.setProgress(done);
            binding.progressIndicator.setVisibility(View.VISIBLE);
            binding.indicatorQty.setVisibility(View.VISIBLE);
        } else {
            binding.indicatorQty.setVisibility(View.GONE);
            binding.progressIndicator.setVisibility(View.GONE);
        }
    }

    private void undoSkippedItem() {
        this.undoItem = true;
        finishTransfer();
        analyticsEvent("undo_item");
    }

    private void buildCreatePackageDialog(String name, TypeOfPackage type) {
        analyticsEvent("create_package_dialog");
        DialogUtil.showCreateNewItemDialog(mActivity, name)
                .setTitle(R.string.package_name)
                .setOkAction(value-> {
                    analyticsEvent("create_package_dialog_confirm");
                    viewModel.createNewPackage(value, type);
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        PackOperation po = viewModel.getPackOperation();
        StockQuantPackage dstPackage = viewModel.getDestinationPackage();
        // If a destination package is already set, visibility follows the package-tracking
        // preference. Otherwise the button shows only when it is enabled and packages are enabled.
        if (dstPackage != null || (po != null && po.getDestinationPackage() != null)) {
            binding.btnDestination.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnDestination.setVisibilityPackage(binding.btnDestination.isEnabledPackage()
                    && viewModel.isPackageEnable());
        }
        StockQuantPackage srcPackage = viewModel.getSourcePackage();
        if (srcPackage != null || (po != null && po.getSourcePackage() != null)) {
            binding.btnSource.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else if (viewModel.getPackageLevelValue() != null) {
            binding.btnSource.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnSource.setVisibilityPackage(binding.btnSource.isEnabledPackage()
                    && viewModel.isPackageEnable());
        }
        binding.btnProduct.setVisibilityOwner(viewModel.isOwnerEnable());
        if (viewModel.getPickingValue() != null && ErpService.getInstance().isV14AndHigher()
                && viewModel.getPickingValue().getPriority().equals(StockPicking.Priority.NORMAL)) {
            requireView().post(() -> {
                String hexColor = Integer.toHexString(this.getResources().getColor(R.color.red_text));
                // drop the alpha channel from the ARGB hex value
                if (!ValueHelper.isEmpty(hexColor) && hexColor.length() > 2) {
                    // Integer.toHexString of an ARGB colour has eight digits when alpha is
                    // non-zero. Dropping the first two leaves RRGGBB, so "ffcc0000" becomes
                    // "cc0000".
                    hexColor = hexColor.substring(2);
                }
                String sub = getString(R.string.urgent_color_format,
                            hexColor,
                            getString(viewModel.getPickingValue().getPriority().getResource()));
                mActivity.setActionBarSubTitle(Html.fromHtml(sub));
            });
        } else {
            mActivity.setActionBarSubTitle("");
        }
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The time is measured from the matching onResume.
        long duration = SystemClock.elapsedRealtime() - startTime;
        WarehouseTransferScreenArgs args = viewModel.getScreenArgs();
        String screen = "UserStatisticPref.WO_TIME";
        // If several flags are set, cluster picking wins, then wave, then receiving wave.
        // Otherwise the default key is used.
        if (args.isClusterPicking()) {
            screen = "UserStatisticPref.CP_TIME";
        }
        else if (args.isPickingWave()) {
            screen = "UserStatisticPref.WP_TIME";
        } else if (args.isReceivingWave()) {
            screen = "UserStatisticPref.BP_TIME";
        }
        // The same duration goes both to the stored statistics and to analytics.
        UserStatisticPrefKt.incrementTime(requireActivity(), screen, duration);
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("duration_ms", duration);
        props.put("screen", screen);
        AmplitudeAnalytics.INSTANCE.track("menu_time", props);
    }

    private boolean inputNewLot(String text) {
        return inputNewLot(null, text);
    }

    /**
     * A product must be chosen first, and this is the only case that returns false. Products that
     * use expiration dates always get the dialog, even when no confirmation is needed.
     */
    private boolean inputNewLot(String actionName, String suggestedLot) {
        if (viewModel.getProductData() == null) {
            showWrongScan(R.string.scan_product_first);
            return false;
        }
        if (isUseExpirationDate()) {
            enterLotDialog(actionName, suggestedLot);
            return true;
        }
        if (!viewModel.needsNewLotConfirmation(suggestedLot)) {
            analyticsEvent("create_new_lot");
            viewModel.generateLot(actionName, suggestedLot);
            return true;
        }
        // A lot that needs confirmation gets the expiry dialog whenever expiry dates are enabled,
        // even if this product does not use them.
        if (ErpPreference.expireDateEnable(requireContext())) {
            enterLotDialog(actionName, suggestedLot);
            return true;
        }
        analyticsEvent("create_new_lot_dialog");
        DialogUtil.showCreateNewItemDialog(mActivity, suggestedLot)
                .setTitle(viewModel.isLotTracking()? R.string.enter_lot_data : R.string.enter_sn_data)
                .setOkAction(value -> {
                    // Empty input from the plain dialog never creates a lot.
                    if (!ValueHelper.isEmpty(value)) {
                        analyticsEvent("create_new_lot");
                        viewModel.generateLot(actionName, value);
                    } else {
                        showConfirmSnackbar(R.string.correct_data);
                    }
                }).show();
        return true;

    }

    private boolean isUseExpirationDate() {
        ErpRecord productData = viewModel.getProductData();
        // On V14 the product's own flag decides. On other versions, lot tracking decides.
        if (!ErpPreference.expireDateEnable(requireContext()) || productData == null) {
            return false;
        } else {
            if (ErpService.getInstance().isV14()) {
                return productData.getBooleanValue("use_expiration_date");
            } else {
                return viewModel.isLotTracking();
            }
        }
    }

    private void enterLotDialog(String actionName, String suggestedLot) {
        analyticsEvent("enter_lot_dialog");
        AlertDialog dialog;
        // A mutable holder is used because the date-picker lambda cannot reassign a local. The OK
        // handler reads whatever was last set here, and that may be null.
        AtomicReference<Date> date = new AtomicReference<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_lot_item_dialog, null);
        builder.setView(contentView);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextInputLayout lotLayout = contentView.findViewById(R.id.lot_layout);
        EditText etLot = contentView.findViewById(R.id.et_lot);
        EditText etExpire = contentView.findViewById(R.id.et_expire_date);
        TextInputLayout expireDateLayout = contentView.findViewById(R.id.expire_date_layout);
        if (!ErpService.getInstance().isV14()) {
            expireDateLayout.setHint(getString(R.string.end_of_life_date));
        }

        if (viewModel.isLotTracking()) {
            tvTitle.setText(R.string.insert_new_lot_number);
            lotLayout.setHint(R.string.lot_number);
        } else {
            tvTitle.setText(R.string.enter_sn_data);
            lotLayout.setHint(R.string.serial_number_label);
        }

        Date expireDate = viewModel.getBestExpirationDateValue();
        etExpire.setOnClickListener(v -> {
            mActivity.hideKeyboard(v);
            showSetDateDialog(cal -> {
                date.set(cal);
                if (date.get() != null) applyDateTranslation(etExpire, date.get());
            });
        });

        // The early return skips building the dialog, so lotDialog keeps its previous value on
        // this path.
        if (suggestedLot != null && !suggestedLot.isEmpty()) {
            etLot.setText(suggestedLot);
            // the scanned code already carries an expiration date, so no dialog is needed
            if ((viewModel.isGS1Code() || viewModel.isHIBCCode()) && expireDate != null) {
                viewModel.generateLot(actionName, suggestedLot);
                return;
            }
        }

        builder.setPositiveButton(R.string.ok, (d, which)->{
            if (!ValueHelper.isEmpty(etLot.getText())) {
                viewModel.updateBestExpirationDate(date.get());
                viewModel.generateLot(actionName, etLot.getText().toString());
                analyticsEvent("create_new_lot_with_expiration");
            } else {
                showWrongScan(R.string.input_lot);
            }
        });
        // The dialog must be shown before its buttons are touched, because AlertDialog.getButton
        // returns null until the dialog has been created.
        dialog = builder.show();
        lotDialog = dialog;

        // When expiry is required, OK starts disabled until both fields are filled, even if the
        // lot was prefilled.
        if (isUseExpirationDate()) {
            setEnableButtonPositive(dialog, false);
        }

        etLot.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    setEnableButtonPositive(dialog, false);
                } else if (isUseExpirationDate()) {
                    setEnableButtonPositive(dialog,
                            !ValueHelper.isEmpty(etLot.getText())
                                    && !etExpire.getText().toString().isEmpty());
                } else {
                    // Outside expiry mode the button is never disabled up front. This branch only
                    // re-enables it after the lot was cleared.
                    if (!ValueHelper.isEmpty(etLot.getText())) {
                        setEnableButtonPositive(dialog, true);
                    }
                }
            }
        });

        if (isUseExpirationDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            etExpire.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().isEmpty()) {
                        setEnableButtonPositive(dialog, false);
                    } else if (!etLot.getText().toString().isEmpty()) {
                        setEnableButtonPositive(dialog, true);
                    }
                }
            });

            // The expiry is prefilled as now plus the product's expiration days, and only when
            // that value is positive. It is also stored in date, so OK applies it without the
            // picker being opened.
            if (viewModel.getProductData() != null) {
                ProductVariant variant = new ProductVariant(viewModel.getProductData());
                int daysExpiration = variant.getExpirationTime();
                if (daysExpiration > 0) {
                    Calendar calendar = Calendar.getInstance();
                    long current = calendar.getTime().getTime();
                    // days to milliseconds
                    long offsetMs = (long) daysExpiration * 86400000L;
                    Date bestExpirationDate = new Date(current + offsetMs);
                    calendar.setTime(bestExpirationDate);
                    // The expire-date watcher is already attached, so with a prefilled lot this
                    // setText enables OK. The lot text set earlier came before the lot watcher
                    // existed and triggered nothing.
                    applyDateTranslation(etExpire, calendar.getTime());
                    date.set(bestExpirationDate);
                }
            } else {
                etExpire.setText("");
            }
        } else {
            expireDateLayout.setVisibility(View.GONE);
        }
    }

    private void setEnableButtonPositive(AlertDialog dialog, boolean enable) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
        // An alpha of 0.2 makes the disabled state visible as well as functional.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(enable ? 1 : 0.2f);
    }

    private void applyDateTranslation(TextView target, Date date) {
        Object result = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME,
                ErpService.getInstance().getSession().getTimeZone());
        // The helper may return a String or a Date. Any other result leaves the field unchanged.
        if (result instanceof String) {
            target.setText((String) result);
        } else if (result instanceof Date) {
            Date displayedDate = (Date) result;
            target.setText(ValueHelper.formatDate(displayedDate, ErpService.getInstance().getSession().getTimeZone()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 24 reloads even when the result carries no Intent. Every other code is ignored
        // unless data is non-null.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            viewModel.reloadPicking();
        } else if (data != null && resultCode == Activity.RESULT_OK) {
            // This record can be null. Only codes 10 to 12 read it.
            ErpRecord record = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");
            if (requestCode == 23) {
                viewModel.updatePackOperation((PackOperation) data.getSerializableExtra("PackagesTransferActivity.RESULT_PACK_OPERATION"));
                refreshUI();
            } else if (requestCode == 25) {
                onScan(data.getStringExtra("SCAN_RESULT"));
            } else if (requestCode == 26) {
                viewModel.reloadPicking();
                viewModel.reservationInfoOpened();
            } else {

                // Unknown request codes fall through and are ignored.
                switch (requestCode) {
                    case 10:
                        // a found lot record is resolved to its product
                        if (record.contains("product_id")) {
                            // A found lot is resolved to its product. A lot without a product
                            // changes nothing.
                            StockProductionLot lot = new StockProductionLot(record);
                            if (!ValueHelper.isEmpty(lot.getProduct())) {
                                viewModel.applyProduct(lot.getProduct().getKey());
                            }
                        } else {
                            viewModel.applyProduct(record);
                        }
                        break;
                    case 11:
                        analyticsEvent("scan_camera_src_location");
                        applySource(record);
                        break;
                    case 12:
                        analyticsEvent("scan_camera_dest_location");
                        applyDestination(record);

                        break;
                }
            }
        }
    }

    private void setConfirmListenerForTrackingProducts() {
        btnConfirm.setOnClickListener((v) -> {
            // In add-new-item mode the confirm button does nothing.
            if (!viewModel.getScreenArgs().isAddNewItem()) {
                checkOnHandQuantityBeforeConfirm(()->viewModel.performTransferForTrackingProducts(requireActivity()));
            }
        });
    }

    private void checkOnHandQuantityBeforeConfirm(Runnable onFacedProblem) {
        analyticsEvent("check_on_hand_qty_before_confirm");
        // The on-hand warning applies only when moving unavailable quantity is allowed and the
        // on-hand quantity is known. Otherwise the action runs at once.
        if (!viewModel.isAllowMoveUnavailableQuantity() || viewModel.getQtyOnHandInLocation() == null) {
            onFacedProblem.run();
        } else if (viewModel.getCurrentQuantity() > viewModel.getQtyOnHandInLocation()) {
            String currentQty = ValueHelper.getStringBeautyFormat(viewModel.getCurrentQuantity());
            String qtyOnHand = ValueHelper.getStringBeautyFormat(viewModel.getQtyOnHandInLocation());
            // This difference is negative here. For example, on hand 3 and current 5 give -2.
            String difQty = ValueHelper.getStringBeautyFormat(viewModel.getQtyOnHandInLocation() - viewModel.getCurrentQuantity());
            String message = getString(R.string.not_enough_quantity_in_location_format, currentQty, qtyOnHand, difQty);
            // Cancel is a no-op, so the transfer only goes ahead if the user confirms.
            showNotEnoughQtyInLocationDialog(getString(R.string.warning), message, onFacedProblem, ()->{
                });
        } else {
            onFacedProblem.run();
        }
    }

    private void showNotEnoughQtyInLocationDialog(String title, String message, Runnable onConfirm, Runnable onCancel) {
        analyticsEvent("show_not_enough_qty_in_location_dialog");
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.change_lot_dialog, null);
        TextView tvTitle = contentView.findViewById(R.id.title);
        TextView tvMessage = contentView.findViewById(R.id.message);

        tvTitle.setText(title);
        tvMessage.setText(message);

        new AlertDialog.Builder(requireContext())
                .setView(contentView)
                .setPositiveButton(R.string.confirm, (d, w) -> {
                    analyticsEvent("show_not_enough_qty_in_location_dialog_confirm");
                    onConfirm.run();
                }).setNegativeButton(R.string.cancel, (d, w) -> onCancel.run()).show();
    }

    protected void applyDestination(ErpRecord record) {
        // Destination scans are ignored while the destination button is disabled.
        if (binding.btnDestination.isEnabled()) {
            viewModel.applyDestination(record, binding.btnProduct.isDoneLot());
        }
    }

    protected void applySource(ErpRecord record) {
        // Once the source button is disabled or the source location is confirmed, a scanned
        // location is taken as the destination. With reusable packages it is dropped instead.
        if (!binding.btnSource.isEnabled() || (viewModel.getSourceLocation() != null
                && viewModel.getConfirmStateValue().getSrcLocationWasConfirmed())) {
            if (!viewModel.useReusablePackages()) {
                applyDestination(record);
            }
        } else {
            viewModel.applySource(record);
        }
    }

    private void applySourcePackage(ErpRecord record) {
        // && binds tighter than ||, so this reads as packageEnable && ((no source and source
        // button enabled) || source not confirmed).
        if (viewModel.isPackageEnable()
                && (viewModel.getSourceLocation() == null && binding.btnSource.isEnabled() || !viewModel.getConfirmStateValue().getSrcLocationWasConfirmed())) {
            viewModel.applySourcePackage(record);
        } else if (viewModel.isPackageEnable() || viewModel.useReusablePackages()) {
            // In an input zone a scanned package always goes to the destination, whatever the
            // confirmation state.
            if (viewModel.isInputZone()) {
                viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
            } else if (viewModel.getConfirmStateValue().getSrcPackageWasConfirmed() || viewModel.getSourcePackage() == null) {
                if ((!viewModel.getConfirmStateValue().getSrcContainerWasConfirmed() && viewModel.getSourceContainer() != null)
                        || (viewModel.getPackOperation() == null && !viewModel.getScreenArgs().isAddNewItem())) {
                    viewModel.applySourcePackage(record);
                } else {
                    viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
                }
            } else {
                viewModel.applySourcePackage(record);
            }
        } else {
            viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
        }
    }

    private void dialogChangeLot(String currentLot, String newLot, Runnable callback) {
        // With no cancel callback given, cancelling just closes the dialog.
        dialogChangeLot(currentLot, newLot, callback, ()->{});
    }

    private void dialogChangeLot(String currentLot, String newLot, Runnable confirmCallback, Runnable cancelCallback) {
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.change_lot_dialog, null);
        TextView tvMessage = contentView.findViewById(R.id.message);
        tvMessage.setText(getString(R.string.change_lot_mess, currentLot, newLot));
        analyticsEvent("change_lot_dialog");
        changeLotDialog = new AlertDialog.Builder(requireContext())
                .setView(contentView)
                .setPositiveButton(R.string.confirm, (d, w)-> {
                    analyticsEvent("change_lot_dialog_confirm");
                    // The field is cleared on either button so it does not keep a reference to a
                    // closed dialog.
                    changeLotDialog = null;
                    confirmCallback.run();
                }).setNegativeButton(R.string.cancel, (d, w)-> {
                    changeLotDialog = null;
                    cancelCallback.run();
                }).show();
       // Key events are forwarded so scanner input still reaches this fragment while the dialog is
       // open.
       changeLotDialog.setOnKeyListener((dialog, keyCode, event) -> dispatchKeyEvent(event));
    }

}
