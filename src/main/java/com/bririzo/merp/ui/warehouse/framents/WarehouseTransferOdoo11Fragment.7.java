package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.AttachmentsActivity;
import com.bririzo.merp.ui.warehouse.ColliDetailsActivity;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.ConfirmButtonState;
import com.bririzo.merp.ui.warehouse.model.LogNoteData;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.DateExtensionsKt;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.PrintUtils;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements
        NumPadComponent.CountChangedCallback {
    private FragmentPickingTransferOdoo11Binding binding;
    private WarehouseTransferViewModel viewModel;
    private Button btnConfirm;

    /**
     * Builds one dialog entry per collected serial. The label is the lot pair's value when a lot
     * is set, otherwise the free-typed lot name. Operations with neither are skipped, so the
     * result can be shorter than the collected list, or empty.
     */
    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> getSerialNumbersList() {
        List<PackOperation> serialNumbers = viewModel.getCollectedSerialNumber();
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> result = new ArrayList<>(serialNumbers.size());
        for (PackOperation serialNumber : serialNumbers) {
            // Stays null when only a lot name exists. Such entries reach the dialog without a key
            // and can only be matched back by name.
            ErpId lotKey = null;

            ErpIdPair lot = serialNumber.getLot();
            String lotVal;
            if (!ValueHelper.isEmpty(lot)) {
                lotKey = lot.getKey();
                lotVal = lot.getValue();
            } else {
                lotVal = serialNumber.getLotName();
            }

            if (ValueHelper.isEmpty(lotVal)) {   // no SN to show
                continue;
            }

            // The serial-specific expiration field takes priority. The lot life expiration field
            // is read only when it is absent.
            Date expirationDate = serialNumber.getDateValue("sn_expiration_date");
            if (expirationDate == null) {
                expirationDate = serialNumber.getDateValue(StockProductionLot.getLifeExpirationDateField());
            }
            String value = null;
            if (expirationDate != null) {
                value = DateExtensionsKt.applyDateTranslation(expirationDate, requireContext(), false, ErpService.getInstance().getSession().getTimeZone());
            }

            // The expiration text goes on a second line of the label, e.g. "SN001\n" followed by
            // the formatted expiration date string.
            if (!ValueHelper.isEmpty(value)) {
                lotVal += ("\n" + getString(R.string.expiration_date_format, value));
            }

            // Checks for the field first, so operations that never had confirm_lot start
            // unchecked.
            boolean checked = serialNumber.contains("confirm_lot") && serialNumber.getBooleanValue("confirm_lot");
            result.add(new ModelMultiDialogFragment.MuitiSelectionModel(new ErpIdPair(lotKey, lotVal), checked));
        }
        return result;
    }

    private void callChooiseSerial() {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> serials = getSerialNumbersList();

        // Does nothing when no collected operation has a displayable serial.
        if (!ValueHelper.isEmpty(serials)) {
            // With default lots applied, only a read-only list of all serials is shown, and the
            // selection state is left untouched.
            if (viewModel.isApplyDefaultLots()) {
                List<String> all = viewModel.getAllSerialNumbersList();
                if (!ValueHelper.isEmpty(all)) {
                    analyticsEvent("serial_number_dialog");
                    DialogUtil.showListDialog(mActivity, all);
                }
            } else {
                analyticsEvent("pick_serial_number_dialog");
                ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(null, getString(R.string.serial_number_label), true);
                dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
                    @Override
                    public void pickedMultiple(List<ErpIdPair> items) {
                        analyticsEvent("pick_serial_number_dialog_confirm");
                        //removing not selected LOTs
                        List<PackOperation> serialNumbers = new ArrayList<>(viewModel.getCollectedSerialNumber());
                        for (PackOperation operation : new ArrayList<>(serialNumbers)) {
                            final String name = operation.getLotName();
                            boolean consist = false;
                            for (ErpIdPair model : items) {
                                // a selected item matches either by lot or by lot name
                                ErpIdPair lot = operation.getLot();
                                // A selected entry counts when its pair equals the operation's
                                // lot, or when its value equals the operation's lot name.
                                if (lot != null && ValueHelper.eq(lot, model)) {
                                    consist = true;

                                } else if (name != null && name.equals(model.getValue())) {
                                    consist = true;
                                }

                            }
                            // Unselected operations flagged need_matching are dropped in the input
                            // zone. Otherwise, outside add-new-item mode every operation is kept
                            // and only its confirm_lot flag records the choice. In add-new-item
                            // mode unselected ones are dropped.
                            if (!consist && operation.contains("need_matching") && operation.getBooleanValue("need_matching") && viewModel.isInputZone()) {
                                serialNumbers.remove(operation);
                            } else if (consist || !viewModel.getScreenArgs().isAddNewItem()) {
                                operation.put("confirm_lot", consist);
                            } else {
                                serialNumbers.remove(operation);
                            }
                        }
                        // The quantity follows the selection count, e.g. 3 serials ticked sets the
                        // num pad and collected quantity to 3.
                        setInitialNumPadValue(items.size());
                        viewModel.updateCollectedSerialNumber(serialNumbers, items.size());
                        refreshUI();
                    }
                });
                dialog.setData(serials);
                dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
            }
        }
    }

    private void refreshConfirmButton(ConfirmButtonState state) {
        // Confirm is also allowed when neither existing lots nor lot creation is permitted,
        // because no lot can ever be completed in that case.
        boolean confirmEnabled = state.confirmEnabled(binding.btnProduct.isDoneLot()
                || (!viewModel.isAllowUseExist() && !viewModel.isAllowLotCreate()));
        binding.numPad.setConfirmEnabled(confirmEnabled);
        btnConfirm.setEnabled(confirmEnabled);
    }

    @Override
    public void countChanged() {
        // Pushes the num pad quantity to the view model before redrawing, so the UI reflects the
        // new count.
        viewModel.updateCurrentQty(binding.numPad.getQty());
        refreshUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wh_transfer, menu);
        // LOGIC For MENU_LONG_TAP
        requireView().post(() -> {
            View menuItemPrint = mActivity.findViewById(R.id.menu_print);
            if (menuItemPrint != null) {
                menuItemPrint.setOnLongClickListener(v -> {
                    // Long press hands PrintUtils a factory that wraps printAction with its
                    // multi-print callback. A plain tap passes null instead.
                    new PrintUtils(mActivity).onLongClick(multiPrintConsumer -> () -> printAction(multiPrintConsumer));
                    return true;
                });
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ErpRecord productData = viewModel.getProductData();
        PackOperation packOperation = viewModel.getPackOperation();
        //FIXME: logic of appearance and hiding menu items should be in viewModel
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_wh_create_change_lot) {
                item.setVisible(false);
            }

            if (item.getItemId() == R.id.menu_receive_line) {
                if (ErpPreference.getIsVentorBaseModuleInstalled(mActivity)) {
                    // With the base module installed, receive line additionally requires the
                    // "apply all quantity of product" setting. Otherwise the same tracking and
                    // product conditions apply without it.
                    boolean isAllowRvvMenu = isAllowApplyingAllQtyOfProduct()
                            && (viewModel.isTodoMode() || productData != null)
                            && (!viewModel.isProductTracking() || viewModel.isApplyDefaultLots() || (viewModel.isLotTracking() && viewModel.getErpLotPair() != null && viewModel.isApplyDefaultLots()));
                    item.setVisible(isAllowRvvMenu);
                } else {
                    item.setVisible((viewModel.isTodoMode() || productData != null) &&
                            (!viewModel.isProductTracking() || viewModel.isApplyDefaultLots() || (viewModel.isLotTracking() && viewModel.getErpLotPair() != null && viewModel.isApplyDefaultLots())));
                }
                if (viewModel.getScreenArgs().isAddNewItem()) {
                    item.setVisible(false);
                }
            }

            if (item.getItemId() == R.id.menu_scrap) {
                item.setVisible(!viewModel.getScreenArgs().isAddNewItem() &&
                        !viewModel.isInputZone());
            }

            if (item.getItemId() == R.id.menu_action_skip) {
                item.setVisible(viewModel.isTodoMode() || viewModel.getPackageLevelValue() != null);
                if (viewModel.getScreenArgs().isAddNewItem()) {
                    item.setVisible(false);
                }
            }
            if (item.getItemId() == R.id.menu_unit_of_measure) {
                item.setVisible(productData != null && !viewModel.getScreenArgs().isAddNewItem());
            }

            // Put in pack is offered only when no package level is set and package tracking is on.
            if (item.getItemId() == R.id.menu_put_in_pack) {
                item.setVisible(viewModel.getPackageLevelValue() == null && ErpPreference.isTrackingPackage(getActivity()));
                if (viewModel.isShowPutInPackInToolbar()) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }

            if (item.getItemId() == R.id.menu_packages) {
                item.setVisible(false);
            }

            // One menu id serves two actions. In the input and internal zones it changes the
            // destination, gated by a permission. Elsewhere it changes the source and needs a
            // loaded product.
            if (item.getItemId() == R.id.menu_putaway) {
                if (viewModel.isInputZone()) {
                    item.setTitle(R.string.change_destination);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    item.setVisible(viewModel.isAllowChangeOfDestination());
                } else if (viewModel.isInternalZone()) {
                    item.setIcon(R.drawable.ic_directions_white);
                    item.setTitle(R.string.change_destination);
                    item.setVisible(viewModel.isAllowChangeOfDestination());
                } else {
                    item.setTitle(R.string.change_source);
                    item.setVisible(productData != null);
                }
            }

            if (item.getItemId() == R.id.menu_info) {
                if (viewModel.isInputZone()) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                // Info stays available before the product record loads, as long as the pack
                // operation already names a product.
                item.setVisible(productData != null || (packOperation != null && packOperation.getProduct() != null));
            }

            if (item.getItemId() == R.id.menu_moves_history) {
                item.setVisible(productData != null);
            }
            if (item.getItemId() == R.id.menu_keyboard) {
                if (ErpPreference.isKeyboardSetting(mActivity)) {
                    item.setIcon(binding.numPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    item.setVisible(true);
                }
            }

            if (item.getItemId() == R.id.warehouse_settings_menu) {
                item.setVisible(false);
            }
            if (item.getItemId() == R.id.menu_reservation_info) {
                item.setVisible(productData != null);
            }

            StockPicking picking = viewModel.getPickingValue();
            if (item.getItemId() == R.id.menu_note) {
                item.setVisible(picking != null && ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL));
            }
            if (item.getItemId() == R.id.menu_colli_details) {
                item.setVisible(picking != null && ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL));
            }
            if (item.getItemId() == R.id.menu_print) {
                boolean visible = picking != null && viewModel.isShowPrintAttachmentsInToolbar();
                item.setVisible(visible);
            }
            if (item.getItemId() == R.id.menu_multiple_packages) {
                boolean visible = picking != null && ErpPreference.allowMultiplePackages(mActivity) && !viewModel.isBatchMenus();
                item.setVisible(visible);
            }
            if (item.getItemId() == R.id.menu_add_to_container) {
                // Add to container requires a destination package that has already been confirmed,
                // besides support and package tracking.
                boolean visible = viewModel.isDestinationContainerSupported() && ErpPreference.isTrackingPackage(mActivity) && viewModel.getDestinationPackage() != null && !viewModel.getScreenArgs().isAddNewItem() && viewModel.getConfirmStateValue().getDestPackageWasConfirmed();
                item.setVisible(visible);
            }
        }
    }

    private boolean isAllowApplyingAllQtyOfProduct() {
        return ErpPreference.isAllowApplyingAllQtyOfProductSetting(mActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_action_skip) {
            analyticsEvent("skip");
            skipTransfer();
            return true;
        } else if (itemId == R.id.menu_receive_line) {
            analyticsEvent("receive_line");
            viewModel.receiveLine(requireActivity());
            return true;
        } else if (itemId == R.id.menu_moves_history) {
            analyticsEvent("history");
            openProductHistory();
            return true;
        } else if (itemId == R.id.menu_put_in_pack) {
            analyticsEvent("put_in_pack");
            viewModel.putInPack(btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
            return true;
        } else if (itemId == R.id.menu_unit_of_measure) {

            analyticsEvent("uom_top");
            loadUnitsOfMeasure();
            return true;
        } else if (itemId == R.id.menu_log_note_and_attachments) {
            analyticsEvent("menu_log_note");
            showLogNoteAndAttachmentsDialog();
            return true;
        } else if (itemId == R.id.menu_scrap) {
            analyticsEvent("scrap");
            // Scrapping a serial-tracked product needs exactly one confirmed serial. Zero or
            // several confirmed serials show an error and create no scrap order.
            if (viewModel.isSerialTracking()) {
                int countFoundConfirmLotSN = 0;
                for (PackOperation packOperation1 : viewModel.getCollectedSerialNumber()) {
                    if (packOperation1.getBooleanValue("confirm_lot")) {
                        countFoundConfirmLotSN++;
                    }
                }
                if (countFoundConfirmLotSN != 1) {
                    showWrongScan(R.string.scrap_error_for_sn);
                    return true;
                }
            }
            viewModel.createScrapOrder(requireActivity());
            return true;
        } else if (itemId == R.id.menu_putaway) {
            analyticsEvent("putaway");
            viewModel.searchAvailableFromQuants();
            return true;
        } else if (itemId == R.id.menu_info) {
            analyticsEvent("product_info");
            openProductInfo();
            return true;
        } else if (itemId == R.id.menu_keyboard) {
            binding.numPad.openHideKeyboard();
            mActivity.invalidateOptionsMenu();
            analyticsEvent(Events.getKeyboardEvent(binding.numPad.isVisibility()));
            return true;
        } else if (itemId == R.id.menu_note) {
            analyticsEvent("menu_note");
            showSetNoteDialog();
            return true;
        } else if (itemId == R.id.menu_colli_details) {
            analyticsEvent("menu_colli_details");
            openColliDetails();
            return true;
        } else if (itemId == R.id.menu_print) {
            analyticsEvent("menu_print");
            printAction(null);
            return true;
        } else if (itemId == R.id.menu_reservation_info) {
            analyticsEvent("menu_reservation_info");
            ErpRecord product = viewModel.getProductData();
            StockPicking activePicking = viewModel.getPickingValue();
            if (product != null) {
                ErpId pickingId = null;
                String pickingOrigin = null;
                if (activePicking != null) {
                    pickingId = activePicking.getId();
                    pickingOrigin = activePicking.getSourceDocument();
                }
                openForecasedReport(product.getId(), pickingId, pickingOrigin);
            }
            return true;
        } else if (itemId == R.id.menu_multiple_packages) {
            // These two branches do not return true, so the call still falls through to super.
            onMenuMultiPackagesClick();
        } else if (itemId == R.id.menu_add_to_container) {
            actionAddToContainer();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openForecasedReport(ErpId productId, ErpId pickingId, String pickingOrigin) {
        Intent intent = InfoActivity.newInstance(mActivity, productId, pickingId, pickingOrigin, true);
        // Started from the activity, so the result is delivered to the activity's
        // onActivityResult, not to this fragment.
        mActivity.startActivityForResult(intent, 26);
    }

    private void onMenuMultiPackagesClick() {
        viewModel.onMultiPackagesClick(btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
    }

    private void actionAddToContainer() {
        analyticsEvent("menu_add_to_container");
        showDestinationContainerDialog(false);
    }

    private void openMultiPackagesDialogFragment(MultiPackageDialogData multiPackageDialogData) {
        MultiPackagesDialogFragment dialog = MultiPackagesDialogFragment.Companion.newInstance(multiPackageDialogData);
        // Finishing the multi-package dialog marks the transfer as needing multiple packages
        // before finishing it.
        dialog.setOnFinishListener(this::finishAfterMultiplePackages);
        dialog.show(mActivity.getSupportFragmentManager(), "MultiPackagesDialogFragment");
    }

    private void finishAfterMultiplePackages() {
        viewModel.setNeedMultiPackages();
        finishTransfer();
    }

    private void printAction(Runnable printMultiP) {
        StockPicking picking = viewModel.getPickingValue();
        ErpRecord product = viewModel.getProductData();
        if (picking != null) {
            // The product id is optional. Printing needs only a picking, and without one nothing
            // happens.
            ErpId productId = product != null ? product.getId() : null;
            new PrintHelper(mActivity).choosePrintDialog(picking, productId, printMultiP);
        }
    }

    private void showLogNoteAndAttachmentsDialog() {
        StockPicking picking = viewModel.getPickingValue();
        if (picking != null) {
            Intent intent = AttachmentsActivity.newInstance(mActivity, new LogNoteData(picking.getId(), "stock.picking", picking.getReference()));
            startActivity(intent);
        }
    }

    public void showSetDateDialog(Consumer<Date> success) {
        // When expiration dates are not used, the callback still runs, with null, so callers
        // always continue.
        if (!isUseExpirationDate()) {
            success.accept(null);
            return;
        }
        // Built in the session time zone, so the picker's default day and the stored date refer to
        // the server user's calendar.
        final GregorianCalendar holder = new GregorianCalendar(ErpService.getInstance().getSession().getTimeZone());
        DatePickerDialog.OnDateSetListener l = ((view, year, monthOfYear, dayOfMonth) -> {
            holder.set(Calendar.YEAR, year);
            holder.set(Calendar.MONTH, monthOfYear);
            holder.set(Calendar.DATE, dayOfMonth);
            // The time is set to the last second of the chosen day, so the whole day counts as
            // valid.
            holder.set(Calendar.HOUR_OF_DAY, 23);
            holder.set(Calendar.MINUTE, 59);
            holder.set(Calendar.SECOND, 59);
            success.accept(holder.getTime());
        });
        DatePickerDialog dialog = new DatePickerDialog(mActivity, l, holder.get(Calendar.YEAR), holder.get(Calendar.MONTH), holder.get(Calendar.DAY_OF_MONTH));
        // The holder still holds the current time here, so days before today cannot be picked.
        dialog.getDatePicker().setMinDate(holder.getTimeInMillis());
        dialog.show();
    }

    private void showSetNoteDialog() {
        StockPicking picking = viewModel.getPickingValue();
        String note = null;
        if (picking != null) {
            note = picking.getNote();
        }
        // The picking note is stored as HTML. It is shown as trimmed plain text, and the edited
        // text is saved back as entered.
        if (!ValueHelper.isEmpty(note)) { // strip HTML markup for presentation
            note = Html.fromHtml(note).toString().trim();
        }
        DialogUtil.showCreateNewItemDialog(mActivity, note).setTitle(getString(R.string.add_note))
                .setEditTextHint(getString(R.string.contact_mime_note)).setOkAction(s -> {
            analyticsEvent("add_note_dialog_ok");
            viewModel.updateStockNote(s);
        }).show();
    }

    private void openProductInfo() {
        ErpRecord product = viewModel.getProductData();
        PackOperation packOperation = viewModel.getPackOperation();
        ErpId prodId = null;
        if (product != null) {
            prodId = product.getId();
        } else if (packOperation != null) {
            // Used when no product record is loaded yet but the pack operation already references
            // a product.
            prodId = packOperation.getProduct().getKey();
        }
        if (prodId != null) {
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            intent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", prodId);
            startActivity(intent);
        }
    }

    private void showChooseRecordDialog(String title, List<String> objects, Consumer<Integer> success) {
        DialogUtil.DialogBuilder builder = DialogUtil.showChooseRecordDialog(mActivity, objects, success);
        // A null title keeps the builder's default title.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    private void openColliDetails() {
        StockPicking picking = viewModel.getPickingValue();
        if (picking != null) {
            Intent intent = ColliDetailsActivity.newInstance(mActivity, picking);
            mActivity.startActivityForResult(intent, 24);
        }
    }

    private void openProductHistory() {
        ErpRecord product = viewModel.getProductData();
        if (product != null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(product);
            // Added to the back stack so back returns to this transfer screen.
            mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment").addToBackStack(null).commit();
        } else {
            // Without a loaded product there is no history to show, so only a snackbar appears.
            showConfirmSnackbar(R.string.toast_transfer_no_product);
        }
    }

    private void incrementCount(boolean isUp) {
        // GS1 codes that carry a quantity or weight fix the count, so the plus and minus buttons
        // do nothing for them. Any other case steps by 1.
        if (viewModel.isGS1Code()) {
            if (viewModel.isGS1QtyOrWeight() != null) {
                // disable increment by button
                return;
            }
        }
        incrementCount(1.0F, isUp);
    }

}
