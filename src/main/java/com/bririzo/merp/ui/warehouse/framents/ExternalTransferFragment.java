/*
 * Runs the screen for building an external stock transfer: the user picks incoming or outgoing,
 * adds product lines through a picker or the scanner, edits quantities and lots, sets a partner
 * and source document, then validates. The fragment is a passive view for
 * ExternalTransferPresenter: clicks, scans, menu picks and swipes are forwarded to it, and it
 * calls back the view methods here to redraw lists, toggle controls and open dialogs. The
 * presenter's transfer type (-1 none yet, 0 incoming, 1 outgoing) drives menu visibility and
 * whether the scan button is enabled, and the passScan field reroutes scans into an open
 * source-document dialog. The presenter is built in onCreate, views are bound in onCreateView, and
 * warehouse and picking-type arguments are applied in onViewCreated.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.ExternalTransferView;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.ExternalLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.ExternalTransferPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Also acts as the swipe listener for the line list, so swiped rows arrive in onSwiped, and as a
 * back listener whose answer comes from the presenter.
 */
public class ExternalTransferFragment extends BaseScannerFragment implements BackListenerFragment, ExternalTransferView,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Argument key for a Serializable Warehouse; when it is absent the presenter is asked to load
     * the warehouse itself.
     */
    public static final String ARG_WAREHOUSE = "ExternalTransferFragment.WAREHOUSE";

    private ExternalLineRecyclerAdapter lineRecyclerAdapter;
    /**
     * When non-null, onScan hands the raw scanned text to this consumer and skips the item search;
     * it is set only while the source document dialog is open and cleared when that dialog is
     * dismissed.
     */
    private Consumer<String> passScan;
    private Button mValidateButton, mIncomingButton, mOutgoingButton;
    private LinearLayout mTypeLayout;
    private FloatingActionButton fabAddProduct;
    private RelativeLayout mStartLayout;
    private TextView textDetails;
    /**
     * The progress dialog currently on screen; showLoading replaces it, and setTextLoading
     * dereferences it without a null check, so it must follow showLoading.
     */
    private ProgressDialog dialog;
    private TextView textStart;
    private ImageView mScanImage;
    private View shadowView;
    private TextView sourceDocument;
    private RecyclerView recyclerView;

    private ExternalTransferPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView runs, because initButtons calls
        // mPresenter.updateScreenData and the type-button listeners use it.
        mPresenter = new ExternalTransferPresenter(this, new InternalTransferRepositoryImp(mActivity));
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A warehouse passed in the arguments is applied directly; otherwise the presenter
        // resolves one on its own.
        if (getArguments()!=null && getArguments().getSerializable(ARG_WAREHOUSE)!=null) {
            mPresenter.applyWarehouse((Warehouse) getArguments().getSerializable(ARG_WAREHOUSE));
        }
        else {
            mPresenter.loadWarehouse();
        }
        // A picking type passed under this key preselects the transfer direction, so the user
        // skips the incoming/outgoing choice.
        if (getArguments()!=null && getArguments().getSerializable("InternalTransferActivity.PICKING_CODE_EXTRA")!=null) {
            applyStockPickingType((StockPickingType) getArguments()
                    .getSerializable("InternalTransferActivity.PICKING_CODE_EXTRA"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_external_transfer, container, false);
        initButtons(view);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // -1 means no transfer type chosen yet, 0 is incoming
        MenuItem scanAction = menu.findItem(R.id.id_menu_scan);
        // Scanning is hidden while no direction is chosen; once one is set this block leaves the
        // item as it is.
        if (scanAction != null && mPresenter.getTypeOfTransfer() == -1) {
            scanAction.setVisible(false);
        }
        MenuItem addPartner = menu.findItem(R.id.id_add_partner);
        MenuItem addSource = menu.findItem(R.id.id_add_source_document);

        // Partner and source-document items are hidden while the type is -1 and shown only once
        // the list has lines; with a type set but an empty list neither branch runs and the
        // current visibility stays.
        if (addPartner != null) {
            if (mPresenter.getTypeOfTransfer() == -1) {
                addPartner.setVisible(false);
            } else if (lineRecyclerAdapter != null && lineRecyclerAdapter.getItemCount() > 0) {
                // Type 0 (incoming) labels the item as the receipt source; any other type labels
                // it as the delivery address.
                addPartner.setTitle(mPresenter.getTypeOfTransfer() == 0
                        ? R.string.add_receipt_from : R.string.add_delivery_address);
                addPartner.setVisible(true);
            }
        }
        if (addSource != null) {
            if (mPresenter.getTypeOfTransfer() == -1) {
                addSource.setVisible(false);
            } else if (lineRecyclerAdapter != null && lineRecyclerAdapter.getItemCount() > 0) {
                addSource.setVisible(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.external_transfers_menu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds every view and listener; recyclerView has to be found before setAdapter attaches to
     * it, and updateScreenData runs last so that the presenter's view callbacks find all fields
     * bound.
     */
    private void initButtons(View fragmentView) {
        shadowView = fragmentView.findViewById(R.id.shadowView);
        recyclerView = fragmentView.findViewById(R.id.product_list);
        fabAddProduct = fragmentView.findViewById(R.id.fab_add_product);
        textDetails = fragmentView.findViewById(R.id.details_transfer);
        sourceDocument = fragmentView.findViewById(R.id.source_document);
        textStart = fragmentView.findViewById(R.id.textViewStart);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        setAdapter();
        // Drag directions 0 and swipe direction LEFT only, so a left swipe is the one gesture that
        // reaches onSwiped and deletes a line.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0,
                ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);

        mTypeLayout = fragmentView.findViewById(R.id.type_layout);
        mStartLayout = fragmentView.findViewById(R.id.relativeLayout);

        mIncomingButton = fragmentView.findViewById(R.id.btn_incoming);
        mOutgoingButton = fragmentView.findViewById(R.id.btn_outgoing);

        mIncomingButton.setOnClickListener(v -> {
            event("incoming");
            // A null picking type leaves it to the presenter to find the operation type for the
            // chosen direction (0 incoming, 1 outgoing).
            mPresenter.applyType(0, null);
        });
        mOutgoingButton.setOnClickListener(v -> {
            event("outgoing");
            mPresenter.applyType(1, null);
        });
        mValidateButton = fragmentView.findViewById(R.id.btn_validate_picking);
        mValidateButton.setOnClickListener(v -> {
            event("validate");
            mPresenter.onClickMoveButton();
        });

        fabAddProduct.setOnClickListener(view -> {
            event("product");
            // The product picker returns a single record that is wrapped as a ProductVariant and
            // added by the presenter; expectedBarcodeScan runs first, as in every picker callback
            // here.
            final ModelPickerDialogFragment modelsGridDialogFragment =
                    ModelPickerDialogFragment.newInstance("product.product");
            modelsGridDialogFragment.setSinglePickerListener(record -> {
                expectedBarcodeScan();
                mPresenter.applyProduct(new ProductVariant(record));
            }).show(mActivity.getSupportFragmentManager(), "Dialog");
        });
        sourceDocument.setOnClickListener(view -> {
            event("source_document");
            showChooseSourceDocumentDialog();
        });

        // On EMDK-capable devices the scanner button needs no click listener, while other devices
        // fall back to the camera scan on tap.
        if(MerpEMDKProvider.isEMDKSupported()){
            mScanImage = fragmentView.findViewById(R.id.zebra_scanner_button);
        }else {
            mScanImage = fragmentView.findViewById(R.id.scan_button);
            mScanImage.setOnClickListener(v -> scanWithCamera());
        }
        mScanImage.setVisibility(View.VISIBLE);
        mPresenter.updateScreenData();
        // Starting state: direction buttons shown and validate hidden until the presenter changes
        // them.
        setTypeButtonVisibility(true);
        setValidateVisibility(false);
    }

    private void applyStockPickingType(StockPickingType pickingType) {
        if (pickingType != null) {
            // A picking type whose code is INCOMING maps to 0; any other code maps to 1.
            mPresenter.applyType(pickingType.getPickingTypeCode()
                    .equals(StockPickingCode.INCOMING)
                    ? 0
                    : 1, pickingType);
        }
    }

    /**
     * Line taps and quantity taps are routed to the presenter; the menu is invalidated so its
     * items match the fresh, empty adapter.
     */
    private void setAdapter() {
        lineRecyclerAdapter = new ExternalLineRecyclerAdapter(new ExternalLineRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(ExternalLineRecyclerAdapter.DraftMoveLine line) {
                event("on_click_line");
                mPresenter.clickOnLine(line);
            }
            @Override
            public void onClickQty(ExternalLineRecyclerAdapter.DraftMoveLine line) {
                event("on_click_quantity");
                mPresenter.changeQtyLine(line);
            }
        }, this);
        recyclerView.setAdapter(lineRecyclerAdapter);
        invalidateOptionsMenu();
    }

    @Override
    public void setProductQty(ExternalLineRecyclerAdapter.DraftMoveLine move) {
        enterNumberDialog(move);
    }

    private void updateProductQty(final StockMove move, final Integer number) {
        event("update_quantity_dialog");
        mPresenter.updateQty(move, number);
    }

    /**
     * Opens a quantity editor prefilled with the move's current quantity; decimal input is allowed
     * only when the line is flagged as decimal, otherwise whole numbers only.
     */
    private void enterNumberDialog(ExternalLineRecyclerAdapter.DraftMoveLine line) {
        event("enter_number_dialog");
        StockMove stockMove = line.getStockMove();
        final float initialQTY = (float) stockMove.getProductQTYDouble();
        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(initialQTY))
            .setTitle(stockMove.getName())
            .setInputType(line.getDecimal() ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : InputType.TYPE_CLASS_NUMBER)
            .setSelectAllOnFocus()
            .setOkAction(R.string.ok, string -> {
                event("ok_enter_number_dialog");
                // Empty text or a value parsing to zero is rejected with a toast, e.g. "0" shows
                // the message while "2.5" becomes updateQty(move, 2.5f); the delete button removes
                // the whole line instead.
                if (ValueHelper.isEmpty(string) || ValueHelper.dataToFloat(string) == 0) {
                    this.showToast(R.string.please_input_correct_qty);
                } else {
                    mPresenter.updateQty(stockMove, ValueHelper.dataToFloat(string));
                }
            }).setNeutralAction(R.string.delete, () -> {
                event("delete_enter_number_dialog");
                mPresenter.deleteLine(line);
        }).setOnDismissListener(() -> {})
        .show();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.external_transfer);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The presenter gets the first chance at a menu item; if it does not consume it, the
        // default fragment handling runs.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        event("back_pressed");
        // Whether the back press is consumed is decided by the presenter.
        return mPresenter.onBackPressed();
    }

    @Override
    public void onScan(String scanText) {
        event("on_scan");
        // Scans are dropped entirely until a warehouse has been chosen.
        if (!mPresenter.isWarehouseSelected()) {
            return;
        }
        // An open source document dialog takes the scanned text as typed input, bypassing the
        // product search.
        if (scanText != null && passScan != null) {
            passScan.accept(scanText);
            return;
        }
        // When a product profile exists the search uses packaging type, product and lot profiles
        // in that order; otherwise an empty profile array is passed to the base search.
        List<ItemSearchTask.SearchProfile> profiles = new ArrayList<>();
        if(mProductProfile!=null){
            profiles.add(mPackagingTypeProfile);
            profiles.add(mProductProfile);
            profiles.add(mLotProfile);
        }
        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(scanText);
    }

    @Override
    protected void processScanResult(String type, int bundleId, ErpRecord result) {
        // The variant without a quantity forwards a null quantity to the four-argument version.
        processScanResult(type, bundleId, result, null);
    }

    @Override
    protected boolean processScanResult(String type, int bundleId, ErpRecord result,
                                        Float productQTY) {
        // Scan results can arrive after the fragment is detached; then nothing is done, but true
        // is still returned so the result counts as handled.
        if (!isAdded()) {
            return true;
        }
        event("process_scan_result");
        mPresenter.processScanResult(type, bundleId, result, productQTY);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(String barcodeText, GS1BarcodeWrapper wrapper) {
        // Same guard as for plain scan results: a detached fragment ignores the GS1 result.
        if (!isAdded()) {
            return;
        }
        event("process_gs1_result");
        mPresenter.processGS1BarcodeResult(barcodeText, wrapper);
    }

    @Override
    protected boolean handleValidateAction() {
        event("handle_validate");
        // The scanner-side validate action goes through the same presenter call as the validate
        // button.
        mPresenter.onClickMoveButton();
        return true;
    }

    @Override
    public void transferToSettingsScreen() {
        // Opens warehouse settings with the zone constant passed here.
        startActivity(WarehouseSettingsActivity.newInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER));
    }

    /**
     * Lot picker filtered by the presenter's domain for the line's product; choosing an existing
     * lot calls setExistLotForOperation.
     */
    @Override
    public void showLotSerialDialog(ExternalLineRecyclerAdapter.DraftMoveLine line) {
        final ModelPickerDialogFragment modelPickerDialog;
        modelPickerDialog = ModelPickerDialogFragment.newInstance(StockProductionLot.getModel());
        modelPickerDialog.setSinglePickerListener(record -> {
            expectedBarcodeScan();
            mPresenter.setExistLotForOperation(line, record);
        }).setOnCreateClickConsumer(mPresenter.isCreatingTracking()?
                ErpService.getInstance().isV14()
                ? (s) -> createSerialDialogOdoo14AndHigher(line.getProductData(),
                        (tempName, date) -> mPresenter.onChangeLotName(line, tempName, () -> {
                            expectedBarcodeScan();
                            mPresenter.setLotForOperation(line, tempName, date);
                        }), "", () -> {})
                : (s) -> createSerialDialog(line.getProductData().getDisplayName(),
                (tempName) -> mPresenter.onChangeLotName(line, tempName, () -> {
                    expectedBarcodeScan();
                    mPresenter.setLotForOperation(line, tempName, null);
                }), "") : null).setDomain(mPresenter.getDomainInputForLot(line.getProductData()))
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void updateList(List<ExternalLineRecyclerAdapter.DraftMoveLine> lines) {
        // A copy is submitted so the list adapter diffs against a new list instance; the menu is
        // refreshed only after the diff is committed, because menu visibility depends on the item
        // count.
        lineRecyclerAdapter.submitList(new ArrayList<>(lines), this::invalidateOptionsMenu);
    }

    @Override
    public void setValidateVisibility(boolean visible) {
        mValidateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddProductVisibility(boolean visible) {
        fabAddProduct.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDetailsText(String value) {
        textDetails.setText(value);
    }

    @Override
    public void setTypeButtonVisibility(boolean visible) {
        mTypeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void setStartScreenVisibility(boolean visible) {
        mStartLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (mScanImage != null) {
            // The scan button stays disabled until a transfer direction has been chosen.
            mScanImage.setEnabled(mPresenter.getTypeOfTransfer() != -1);
        }
    }

    @Override
    public void updateList() {
        // Redraws every row without diffing, for changes made inside the existing line objects.
        lineRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void event(String event) {
        Events.eventExternalTransfers(event);
    }

    @Override
    public String getFormatString(int id, Object... args) {
        return getString(id, args);
    }

    @Override
    public void showToast(int res) {
        DialogUtil.showWrongToast(mActivity, res);
    }

    @Override
    public void showToastPositive(int res) {
        DialogUtil.showToast(mActivity, getString(res));
    }

    @Override
    public void showLoading() {
        if (dialog != null) {
            // Any earlier progress dialog is hidden first so that only one is shown at a time.
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void setTextLoading(int res) {
        dialog.setMessage(getString(res));
    }

    @Override
    public void setTextLoading(String res) {
        dialog.setMessage(res);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public void setSubTitle(String subTitle) {
        mActivity.setActionBarSubTitle(subTitle);
    }

    @Override
    public void setStartText(int res) {
        textStart.setText(getString(res));
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        mValidateButton.setEnabled(enabled);
    }

    @Override
    public void onBack() {
        mActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void showChooseRecordDialog(List<String> list, int title, Consumer<Integer> selectedIndex, Runnable negative) {
        DialogUtil.showChooseRecordDialog(mActivity, list, selectedIndex)
                .setTitle(title)
                .setNegativeAction(negative)
                .show();
    }

    @Override
    public void createSerialDialog(String message, Consumer<String> action, String defaultText) {
        event("create_serial_dialog");
        // The wrapper records an analytics event before passing the entered lot name on.
        Consumer<String> actionWrapper = (s) -> {
            event("apply_create_serial_dialog");
            action.accept(s);
        };
        DialogUtil.showCreateNewItemDialog(mActivity, defaultText)
                .setTitle(R.string.input_lot_serial)
                .setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(message)
                .setOkAction(R.string.apply, actionWrapper)
                .show();
    }


    /**
     * The expiry date lives in state, null until the user picks one; OK passes the typed name with
     * state.get() and ignores the dialog's own second argument.
     */
    @Override
    public void createSerialDialogOdoo14AndHigher(ProductVariant productData, BiConsumer<String, java.util.Date> action,
                                        String defaultText, Runnable releaseAction) {
        event("create_serial_dialog_odoo_14");
        // Dates are formatted in the server session's time zone, not the device's.
        TimeZone deviceTimeZone = ErpService.getInstance().getSession().getTimeZone();
        AtomicReference<java.util.Date> state = new AtomicReference<>();
        BiConsumer<String, Object> actionWrapper = (s, dateS) -> {
            event("apply_create_serial_dialog_odoo_14");
            action.accept(s, state.get());
        };
        DialogUtil.DialogBuilder builder = DialogUtil.showCreateNewItemDialog(mActivity, defaultText);
        builder.setTitle(R.string.input_lot_serial).setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(productData.getDisplayName())
                .setExpirationDateView(isUseExpirationDate(productData), view -> {
                    showSetDateDialog(state.get(), selectedDate -> {
                        state.set(selectedDate);
                        builder.setExpirationDate(ValueHelper.applyDateTimeTranslation(mActivity,
                                selectedDate, ErpFieldType.DATE_TIME, deviceTimeZone).toString());
                    });
                })
                .setOkActionWithErrorMessage(mActivity, R.string.apply, actionWrapper)
                .show();
    }

    /**
     * Same dialog as above, but the stored date starts as defaultExpDate, so pressing OK without
     * picking returns that default.
     */
    @Override
    public void createSerialDialogOdoo14AndHigher(ProductVariant productData, BiConsumer<String,
            java.util.Date> action, String defaultText, java.util.Date defaultExpDate) {
        event("create_serial_dialog_odoo_14_exp_date");
        AtomicReference<java.util.Date> state = new AtomicReference<>(defaultExpDate);
        BiConsumer<String, Object> actionWrapper = (s, dateS) -> {
            event("apply_create_serial_dialog_odoo_14_exp_date");
            action.accept(s, state.get());
        };
        TimeZone deviceTimeZone = ErpService.getInstance().getSession().getTimeZone();
        DialogUtil.DialogBuilder builder = DialogUtil.showCreateNewItemDialog(mActivity, defaultText);
        builder.setTitle(R.string.input_lot_serial).setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(productData.getDisplayName())
                .setExpirationDateView(isUseExpirationDate(productData), view -> {
                    showSetDateDialog(state.get(), selectedDate -> {
                        state.set(selectedDate);
                        builder.setExpirationDate(ValueHelper.applyDateTimeTranslation(mActivity,
                                selectedDate, ErpFieldType.DATE_TIME, deviceTimeZone).toString());
                    });
                })
                .setExpirationDate(ValueHelper.applyDateTimeTranslation(mActivity,
                        defaultExpDate, ErpFieldType.DATE, deviceTimeZone).toString());
        builder.setOkActionWithErrorMessage(mActivity, R.string.apply, actionWrapper).show();
    }

    /**
     * All four conditions are required: the preference is on, the product is non-null, the server
     * is v14, and the product has use_expiration_date set; the null check comes before
     * getBooleanValue, so a null product short-circuits to false.
     */
    private boolean isUseExpirationDate(ProductVariant productVariant) {
        return (ErpPreference.expireDateEnable(mActivity) && productVariant!=null
                && ErpService.getInstance().isV14())
                && productVariant.getBooleanValue("use_expiration_date");
    }

    /**
     * Shows a date picker limited to today and later in the session time zone and returns the
     * chosen day as a Date.
     */
    @Override
    public void showSetDateDialog(java.util.Date defaultValue,
                                  Consumer<java.util.Date> consumer) {
        event("show_set_date_dialog");
        ZoneId zoneId = ErpService.getInstance().getSession().getTimeZone().toZoneId();
        LocalDate now = LocalDate.now(zoneId);
        LocalDate defaultDate;
        if(defaultValue!=null){
            // An existing value opens the picker on its calendar day in the session zone; null
            // opens it on today.
            defaultDate =  defaultValue.toInstant().atZone(zoneId).toLocalDate();
        }else {
            defaultDate = now;
        }
        DatePickerDialog.OnDateSetListener onDateSet = (view, year, month, dayOfMonth) -> {
            event("pick_date");
            // The picker reports months from 0, so month 0 becomes month 1 here; the day is fixed
            // at 23:59:59 in the session zone, so the date covers the whole selected day.
            Instant instant = LocalDate.of(year, month+1, dayOfMonth).atTime(23,59, 59).atZone(zoneId).toInstant();
            java.util.Date date = Date.from(instant);
            consumer.accept(date);
        };
        DatePickerDialog picker = new DatePickerDialog(mActivity, onDateSet,
                defaultDate.getYear(), defaultDate.getMonthValue()-1, defaultDate.getDayOfMonth());

        // The minimum is the start of today in the session zone, so earlier days cannot be chosen
        // but today can.
        long currentTimeInMillis = now.atStartOfDay(zoneId).toInstant().toEpochMilli();
        picker.getDatePicker().setMinDate(currentTimeInMillis);
        picker.show();
    }

    @Override
    public void showChoosePartnerDialog() {
        final ModelPickerDialogFragment modelPickerDialog;
        modelPickerDialog = ModelPickerDialogFragment.newInstance("res.partner");
        // The chosen partner record goes to the presenter; this picker is shown on the parent
        // fragment manager rather than the activity's.
        modelPickerDialog.setSinglePickerListener(record -> {
            event("partner_dialog");
            expectedBarcodeScan();
            mPresenter.setPartner(record);
        }).show(getParentFragmentManager(), "Dialog");
    }

    @Override
    public void showChooseSourceDocumentDialog() {
        DialogUtil.DialogBuilder builder = DialogUtil.showEditTextDialog(mActivity)
                .setTitle(R.string.source_document)
                .setOkAction(R.string.save, string -> {
                    event("save_source_document_dialog");
                    mPresenter.setSourceDocument(string);
                })
                .setNegativeAction(R.string.cancel, () -> {
                    event("cancel_source_document_dialog");
                })
                .setNeutralAction(R.string.title_remove, () -> {
                    event("remove_source_document_dialog");
                    mPresenter.deleteSourceDocument();
                })
                .setEditTextHint(R.string.source_document)
                .setOnDismissListener(() -> passScan = null);
        // while the dialog is open, scans go into its text field
        passScan = builder.getScanListener();
        builder.setInitialName(mPresenter.getSourceDocument());
        // The save button is enabled only while the field has text, so an empty source document
        // cannot be saved from here.
        builder.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                builder.getDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(!s.toString().isEmpty());
            }
        });
        builder.show();
        // Buttons are looked up after show() because an AlertDialog creates them then; remove is
        // shown only when a source document already exists.
        builder.getDialog().getButton(AlertDialog.BUTTON_NEUTRAL)
                .setVisibility(mPresenter.getSourceDocument() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showChoosePickingTypeDialog(Object[] domain, Consumer<ErpIdPair> pickingTypePair) {
        event("show_picking_type_dialog");
        final ModelPickerDialogFragment modelsGridDialogFragment =
                ModelPickerDialogFragment.newInstance("stock.picking.type");
        modelsGridDialogFragment.setDomain(domain);
        modelsGridDialogFragment.setTitle(getString(R.string.select_operation_type));
        modelsGridDialogFragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair record) {
                event("choose_picking_type");
                pickingTypePair.accept(record);
                expectedBarcodeScan();
            }
        });
        modelsGridDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void hideShadowView() {
        shadowView.setVisibility(View.GONE);
    }

    @Override
    public void showBottomSheetList(List<String> sources, Consumer<Integer> onComplete) {
        // The bottom sheet is available only in ExternalTransferActivity; in any other host
        // nothing opens and onComplete is never called.
        if (getActivity() instanceof ExternalTransferActivity) {
            ((ExternalTransferActivity) getActivity()).openBottomSheetList(sources, onComplete);
        }
    }

    @Override
    public void showConfirmDialog(int title, String barcode, Runnable action) {
        // Shows the barcode as the message and runs action on OK.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(barcode)
                .setOkAction(action)
                .show();
    }
    @Override
    public void showConfirmDialog(@StringRes int title, @StringRes int message, Runnable okAction,
                                  Runnable neutral) {
        // The OK button is labelled delete and runs okAction.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.delete, okAction)
                .show();
    }

    @Override
    public void showSnackBar(String message, int duration) {
        // The snackbar is attached to the activity's content view and its text is forced to white.
        Snackbar snackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                message, duration);
        TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void setSourceDocument(String doc) {
        // Null or empty text hides the label and clears it; otherwise the formatted label is
        // shown.
        if (ValueHelper.isEmpty(doc)) {
            sourceDocument.setVisibility(View.GONE);
            sourceDocument.setText(null);
        } else {
            sourceDocument.setText(getString(R.string.source_document_format, doc));
            sourceDocument.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast(String res) {
        Toast.makeText(mActivity, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String res) {
        showWrongScan(res);
    }

    @Override
    public void showWrongToast(int res) {
        showWrongScan(res);
    }

    @Override
    public void showToastPositive(String res) {
        DialogUtil.showToast(mActivity, res, Toast.LENGTH_LONG);
    }

    @Override
    public float getItemsCount() {
        // Returns a constant 1 for every call.
        return 1.f;
    }

    @Override
    public void onSwiped(int direction, int position) {
        event("swipe");
        ExternalLineRecyclerAdapter.DraftMoveLine record = lineRecyclerAdapter.getCurrentList().get(position);
        mPresenter.deleteLine(record);
    }

    @Override
    public boolean isIncrementByScanningLot() {
        Context context = getContext();
        // With no context, for example after detaching, the setting reads as false.
        return context != null && ErpPreference.isIncrementByScanningLot(context);
    }

}
