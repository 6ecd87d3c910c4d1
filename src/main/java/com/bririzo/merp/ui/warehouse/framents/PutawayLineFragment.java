/*
 * Provides the screen for editing one putaway line (a pack operation) inside a warehouse transfer.
 * The line and its warehouse arrive as fragment arguments. Barcode scans, manual searches and the
 * number pad then change local choices: destination location, destination package, lot and done
 * quantity. refreshUI redraws the buttons from those choices. Confirming writes the choices to the
 * move line on the server and can then validate the whole picking, while splitting writes a new
 * move line through the parent stock.move. Lifecycle state and the final outcome are both reported
 * to the activity's fragment manager under the "return" result key, after which the fragment pops
 * itself off the back stack.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.PutawaySettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.SearchProductQuants;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements the number pad's count callback so that every typed change runs refreshUI, which
 * keeps the split and confirm buttons in step with the entered quantity.
 */
public class PutawayLineFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    protected ScanButtonProductView mProductButton;
    private static final String ARG_PACK_OPERATION = "PutawayLineFragment.ARG_OPERATION";
    private static final String ARG_WAREHOUSE = "PutawayLineFragment.ARG_WAREHOUSE";
    /**
     * Result keys read by the "return" listener after finish: the edited pack operation, whether
     * the line was split, and whether the picking was validated.
     */
    public static final String IS_SPLITTED = "is_splitted";
    public static final String IS_VALIDATED = "is_validated";
    public static final String PACK_OPERATION = "pack_operation";
    /**
     * Sent under the same "return" key as the final outcome, so a listener tells lifecycle notices
     * from the outcome by which keys the bundle holds.
     */
    public static final String PUTAWAY_LINE_FRAGMENT_LIFECYCLE_STATE = "PUTAWAY_LINE_FRAGMENT_LIFECYCLE_STATE";
    public static final int STATE_RESUMED = 1;
    public static final int STATE_PAUSED = 2;
    public static final String ARG_SET_TITLE = "PutawayLineFragment.SET_TITLE";

    private TextView mItemsCountView;
    /**
     * Last known quantity. It is seeded from the line's done quantity, re-read from the count view
     * in onPause, and changed by product and lot scans before it is pushed back into the number
     * pad.
     */
    private float mCurrentCount = 0f;

    private ScanButtonLocationView mLocationButton;
    private ScanButtonLocationView mDestinationButton;
    /**
     * Destination chosen on this screen; while null, the line's own destination is shown and used
     * in domains and writes.
     */
    private StockLocation mDestinationData;
    private Button mConfirmButton;
    private Button mSplitButton;
    private View mRoot;
    private UnitOfMeasure mUnitOfMeasure;
    /**
     * True only when the unit of measure allows fractions (see verifyDecimal). It is saved in
     * onPause, restored to the number pad in onResume, and lets getQTY return values below 1.
     */
    private boolean isDecimalEnabled;
    protected InventoryNumPadComponent mInvNumPad;
    private PackOperation mPackOperation;
    /**
     * Destination package picked here by scan or manual search; it is sent as result_package_id on
     * confirm and split.
     */
    private StockQuantPackage mDestinationPackage;
    /**
     * Lot selected or created on this screen. A lot built from a new barcode has no id until
     * generateLot succeeds, and it is dropped again if that request fails.
     */
    private StockProductionLot mLot;
    private Snackbar mySnackBar;
    private Warehouse warehouse;
    private PutawaySettings mSettings;
    /**
     * Set while an HIBC barcode is processed and cleared at the start of each onScan, so HIBC
     * scans never count up by lot scanning.
     */
    private boolean isHIBCCode;

    public PutawayLineFragment() {
        // Required empty public constructor
    }

    /**
     * The line and warehouse must be supplied here, because onCreate reads both arguments back and
     * casts them without checking that the bundle exists.
     */
    public static PutawayLineFragment newInstance(PackOperation packOperation, Warehouse warehouse) {
        PutawayLineFragment fragment = new PutawayLineFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PACK_OPERATION, packOperation);
        args.putSerializable(ARG_WAREHOUSE, warehouse);
        fragment.setArguments(args);
        return fragment;
    }

    private Toolbar toolbar;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPackOperation = (PackOperation) getArguments().getSerializable(ARG_PACK_OPERATION);
        warehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
        if (mPackOperation != null) {
            // Starts from the done quantity already stored on the line, so reopening a line
            // continues its count.
            mCurrentCount = mPackOperation.getDoneQTY();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_putaway);
    }

    @Override
    public boolean handleNumPadKeyEvent(@NonNull KeyEvent event) {
        // Returns false before the view is inflated, so hardware key events are left unhandled
        // until the number pad exists.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_putaway_line, container, false);
        // Settings must be loaded here because refreshUI and onScan read them through
        // isPackageEnable.
        mSettings = WHTransferSettings.getInstance(getActivity(),
                StockPickingZone.PUTAWAY).getPutawaySettings(getActivity());
        initButtons(mRoot);
        // Requires the host activity to be an ErpBaseUserActivity; onResume later writes the
        // picking name into this toolbar's subtitle.
        toolbar = ((ErpBaseUserActivity)getActivity()).getToolBar();
        return mRoot;
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle result = new Bundle();
        // Tells the listener on the activity's "return" key that this screen is paused.
        result.putInt(PUTAWAY_LINE_FRAGMENT_LIFECYCLE_STATE, STATE_PAUSED);
        mActivity.getSupportFragmentManager().setFragmentResult("return", result);
        // Saves the typed quantity and the pad's decimal mode so that onResume and later scans
        // start from what the user left.
        mCurrentCount = getQTY();
        isDecimalEnabled = mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle result = new Bundle();
        result.putInt(PUTAWAY_LINE_FRAGMENT_LIFECYCLE_STATE, STATE_RESUMED);
        mActivity.getSupportFragmentManager().setFragmentResult("return", result);
        // Restores the decimal mode saved in onPause or set by verifyDecimal before the UI is
        // redrawn.
        mInvNumPad.setHardDecimalEnabled(isDecimalEnabled);
        if(mPackOperation.getPicking() != null)
            toolbar.setSubtitle(mPackOperation.getPicking().getValue());
        refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a null result under the title key to the parent fragment manager when this
        // fragment is destroyed.
        getParentFragmentManager().setFragmentResult(ARG_SET_TITLE, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.putaway_line_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem keyboardItem = menu.findItem(R.id.menu_keyboard);
        // The keyboard toggle appears only when the keyboard preference is on; its icon shows hide
        // or open depending on the pad's current visibility.
        if (ErpPreference.isKeyboardSetting(mActivity) && keyboardItem != null) {
            keyboardItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
            keyboardItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_keyboard) {
            if (mInvNumPad.isVisibility()) {
                Events.eventPutawayDetails("menu_keyboard_hide");
            } else {
                Events.eventPutawayDetails("menu_keyboard_open");
            }
            mInvNumPad.openHideKeyboard();
            // Rebuilds the menu so that onPrepareOptionsMenu swaps the keyboard icon after the
            // toggle.
            mActivity.invalidateOptionsMenu();
        } else if (itemId == R.id.validate) {
            Events.eventPutawayDetails("menu_validate");
            confirm(true);
        } else if (itemId == R.id.menu_putaway) {
            Events.eventPutawayDetails("menu_change_destination_location");
            // Lets the user pick a new destination from locations that hold quants of this
            // product.
            searchAvailableFromQuants(mPackOperation);
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    public void searchAvailableFromQuants(PackOperation source) {
        if (source.getProduct() == null) {
            showConfirmSnackbar(R.string.putaway_scan_product_first);
            return;
        }
        if (source.getLocation() == null) {
            showConfirmSnackbar(R.string.toast_transfer_no_source);
            return;
        }
        new SearchProductQuants(mActivity, source, warehouse, (erpIds, strings) -> {
            if (strings.size() == 0) {
                Events.eventPutawayDetails("change_destination_location_no_quants");
                showToast(getString(R.string.no_quants_product, source.getProduct().getValue()));
                return;
            }
            Events.eventPutawayDetails("change_destination_location_dialog");
            DialogUtil.showChooseRecordDialog(mActivity, strings, (selected) -> {
                Events.eventPutawayDetails("change_destination_location_dialog_select");
                applyLocation(erpIds.get(selected));
            }).setTitle(getString(R.string.change_destination)).show();
        });
    }

    /**
     * Reloads the picking by its key and hands it to performValidate. A progress dialog passed in
     * from updatePackOperationLine is reused with a new message rather than opening a second one.
     * An empty result or any failure closes the dialog and leaves the screen open.
     */
    public void loadPicking(ProgressDialog progress) {
        if (progress == null)
            progress = DialogUtil.showProgress(R.string.progress_validating_transfer_status, mActivity);
        else
            DialogUtil.setMessage(progress, getString(R.string.progress_validating_transfer_status));

        // Copied into an effectively final local so the anonymous handler can reach it.
        ProgressDialog finalProgress = progress;
        ErpService.getInstance().getDataService()
                .loadModelData("stock.picking", Collections.singleton(mPackOperation.getPicking().getKey()),
                        StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(@NonNull FormDataResponse response) {
                                if (!response.getResult().isEmpty()) {
                                    performValidate(new StockPicking(response.getResult().get(0)), finalProgress);
                                } else {
                                    DialogUtil.hideDialog(finalProgress);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(finalProgress);
                    }

                    @Override
                    public void onFailure(Throwable e, String responseData) {
                        DialogUtil.hideDialog(finalProgress);
                    }
                });
    }

    private void performValidate(StockPicking picking, ProgressDialog progress) {
        // On success, shows a toast with the picking name and finishes with the validated flag
        // set; on failure, only the dialog is closed and the user stays on this line.
        WarehouseService.shared().validateTransferStatus(mActivity, picking, () -> {
            showToast(getString(R.string.transfer_has_been_validated, picking.getName()));
            finish(progress, false, true);
        }, () -> DialogUtil.hideDialog(progress), false);
    }

    /**
     * Shorter finish overloads default to no progress dialog, not split and not validated.
     */
    private void finish(boolean isSplitted) {
        finish(null, isSplitted);
    }

    private void finish(ProgressDialog progress) {
        finish(progress, false);
    }

    private void finish(ProgressDialog progress, boolean isSplitted) {
        finish(progress, isSplitted, false);
    }

    /**
     * Hides any progress, posts the outcome bundle under "return" and pops this fragment. The
     * result is posted before the pop so the listener receives it as the screen closes.
     */
    private void finish(ProgressDialog progress, boolean isSplitted, boolean isValidated) {
        DialogUtil.hideDialog(progress);
        Bundle result = new Bundle();
        result.putSerializable(PACK_OPERATION, mPackOperation);
        result.putSerializable(IS_SPLITTED, isSplitted);
        result.putBoolean(IS_VALIDATED, isValidated);
        mActivity.getSupportFragmentManager().setFragmentResult("return", result);
        mActivity.getSupportFragmentManager().popBackStack();
    }

    protected void initButtons(@NonNull View root) {

        mItemsCountView = root.findViewById(R.id.items_count);

        mLocationButton = root.findViewById(R.id.btn_location);
        // The source location comes from the line and cannot be changed here.
        mLocationButton.setEnabled(false);

        mProductButton = root.findViewById(R.id.btn_product);
        // Lot searches from the product button are limited to the line's product by
        // getDomainForLot. A manual pick still passes through applyLot, which clears the lot when
        // its product differs.
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setSearchProfileLot(mLotProfile);
        mProductButton.setManualSearchListenerLot(erpRecord -> {
            Events.eventPutawayDetails("manual_lot");
            expectedBarcodeScan();
            StockProductionLot pan = new StockProductionLot(erpRecord);
            applyLot(pan);
        });
        mProductButton.setDomainSupplierLot(this::getDomainForLot);
        mProductButton.setSoftListenerLot(this);

        mDestinationButton = root.findViewById(R.id.btn_destination_location);
        // The scanner profile for destinations gets the company filter once here; manual searches
        // take the same filter from getDomainForDestinationLocation.
        mDestinationProfile.scannerSettings.setDomain(getDomainForLocation());
        mDestinationButton.setSearchProfile(mDestinationProfile);
        mDestinationButton.setManualSearchListener(erpRecord -> {
            Events.eventPutawayDetails("manual_destination_location");
            expectedBarcodeScan();
            StockLocation loc = new StockLocation(erpRecord);
            applyLocation(loc);
        }, true);
        mDestinationButton.setDomainSupplier(this::getDomainForDestinationLocation);
        // Supplied as a method reference so the package domain is built at search time from
        // whatever destination is current.
        mDestinationButton.setDomainSupplierPackage(this::getDomainForDestinationPackage);
        mDestinationButton.setSearchProfilePackage(mDestinationPackageProfile);
        mDestinationButton.setManualSearchListenerPackageIgnoringLocationType(erpRecord -> {
            Events.eventPutawayDetails("manual_destination_package");
            expectedBarcodeScan();
            applyPackage(erpRecord);
        });
        mDestinationButton.setSoftListener(this);
        mDestinationButton.setSoftListenerPackage(this);
        // The lot row is visible only for tracked products; refreshUI sets it again on every
        // redraw.
        mProductButton.setVisibilityLot(isTracking());

        mSplitButton = root.findViewById(R.id.btn_next);
        mSplitButton.setOnClickListener(view -> {
            Events.eventPutawayDetails("split");
            splitPackOperation();
        });
        mSplitButton.setText(R.string.split);


        mInvNumPad = root.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);
        mInvNumPad.setCountChangedCallback(this);

        // Shows the planned quantity as a label and starts the pad at the done quantity.
        mInvNumPad.setQtyLabel(getString(R.string.initial_qty_format,
                ValueHelper.floatToString(mPackOperation.getProductQTY())));
        mInvNumPad.setInitialValue(mPackOperation.getDoneQTY());

        // Camera scans made from the number pad use the same scan listener and the expected-result
        // filter defined below.
        mInvNumPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        mInvNumPad.setScanListener(getCameraScannerComponentScanListener());
        mInvNumPad.setExpectedScanSearchRecordFilter(getExpectedScanSearchResultFilter());

        mConfirmButton = (Button) root.findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(view -> {
            Events.eventPutawayDetails("confirm");
            confirm(false);
        });

        // Created once with placeholder text; createNewLot replaces the text and action before
        // each show. The explicit 5000 ms duration overrides LENGTH_LONG.
        mySnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Create new lot ", Snackbar.LENGTH_LONG);
        mySnackBar.setDuration(5000);
        View snackbarView = mySnackBar.getView();

        TextView textView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Allows up to three lines so long lot or serial names stay readable.
        textView.setMaxLines(3);

    }

    @NonNull
    @Override
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        // Accepts a product result only when the results contain the line's product id, and a lot
        // result only when at least one lot belongs to the line's product. Both checks return
        // false when there is no line.
        return new ExpectedScanSearchResultFilter() {
            @Override
            protected boolean filterProducts(Map<ErpId, ? extends ProductVariant> records) {
                if (mPackOperation == null) {
                    return false;
                }

                ErpIdPair product = mPackOperation.getProduct();
                if (ValueHelper.isEmpty(product)) {
                    return false;
                }
                return records.containsKey(product.getKey());
            }

            @Override
            protected boolean filterLots(Map<ErpId, ? extends StockProductionLot> records) {
                if (mPackOperation == null) {
                    return false;
                }

                for (final StockProductionLot lot : records.values()) {
                    if (ValueHelper.eq(mPackOperation.getProduct(), lot.getProduct())) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Restricts lot searches to the line's product and returns null when the line has no product.
     */
    private Object[] getDomainForLot() {
        if (mPackOperation.getProduct() != null) {
            return new Object[] {OEDomain.eq("product_id", mPackOperation.getProduct().getKey())};
        }
        return null;
    }

    /**
     * Only tracked lines can create a lot from an unknown barcode, and nothing is created until
     * the user taps the snackbar action. The message differs for lot and serial tracking; for any
     * other tracking kind, the text set earlier stays. Confirming builds an unsaved lot named
     * after the barcode and sends it through generateLot.
     */
    public void createNewLot(String name) {
        if (isTracking()) {
            Events.eventPutawayDetails("scan_create_lot");
            if (isLotTracking()) {
                mySnackBar.setText(getString(R.string.toast_do_you_want_enter_lot, name));
            } else if (isSerialTracking()) {
                mySnackBar.setText(getString(R.string.toast_do_you_want_enter_sn, name));
            }
            mySnackBar.setAction(R.string.enter, view -> {
                Events.eventPutawayDetails("scan_create_lot_confirm");
                mLot = new StockProductionLot(new ErpRecord());
                mLot.put("name", name);
                mLot.put("display_name", name);
                generateLot();
            });
            mySnackBar.show();
        }
    }

    /**
     * Builds a domain for records of the warehouse's company or with no company set, for example
     * company_id in [7, false]; it is empty when the warehouse has no company.
     */
    public Object[] getDomainForLocation() {
        List<Object> domain = new ArrayList<>();
        if (warehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id",
                    Arrays.asList(warehouse.getCompanyId().getKey(), false)));
        }
        return domain.toArray();
    }

    /**
     * Creates the lot on the server for the line's product. On every failure path, mLot is cleared
     * if it still has no id, so confirm asks for a lot again instead of sending one without an id.
     */
    private void generateLot() {
        WarehouseService.shared().createNewLot(mLot.getName(), mPackOperation.getProduct().getKey(),
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        if (mLot != null && mLot.getId() == null) mLot = null;
                    }

                    @Override
                    public void onFailure(Throwable e, String responseData) {
                        super.onFailure(e, responseData);
                        if (mLot != null && mLot.getId() == null) mLot = null;
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        if (mLot != null && mLot.getId() == null) mLot = null;
                    }

                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        ErpId lotId = response.getResult();
                        mLot.setId(lotId);
                        // A fresh lot with a zero quantity starts the count at 1, so confirm can
                        // be pressed right away; a count already above zero is kept.
                        if (getQTY() == 0.0f) {
                            mInvNumPad.setInitialValue(mCurrentCount = 1f);
                        }
                        refreshUI();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The unit of measure is loaded only while it is still unknown; verifyDecimal then decides
        // whether fractions are allowed.
        refreshUI();

        if (mUnitOfMeasure == null) {
            verifyDecimal();
        }
    }

    @Override
    protected void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper wrapper) {
        if (isAdded()) {
            // Marks the scan as HIBC before applying it, so the lot below does not count up by lot
            // scanning.
            isHIBCCode = true;
            HIBCBarcodeResult product = wrapper.getProduct();
            HIBCBarcodeResult lot = wrapper.getLot();
            Float quantity = wrapper.getQuantity();

            if (product != null) {
                // Applies the product first, adding the barcode's quantity (or 1 when it has
                // none), and then the lot if the barcode carries one.
                applyProduct(product.getRecord(), quantity);
            }
            if (lot != null) {
                applyLot(lot.getRecord());
            }
        }
    }

    @Override
    protected void processScanResult(String barcode, int scanType, ErpRecord object) {
       // Passes no quantity, so a matching product scan adds 1.
       processScanResult(barcode, scanType, object, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int scanType, ErpRecord object, Float quantity) {
        // Every path returns true, including scans that arrive after the fragment is detached.
        if (!isAdded())
            return true;

        if (object == null) {
            // For a tracked line, an unknown barcode is offered as a new lot or serial name;
            // otherwise it is reported as a wrong scan.
            if (isTracking()) {
                createNewLot(barcode);
                expectedBarcodeScan();
            }
            else {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
            return true;
        }

        applyRecord(scanType, object, quantity);
        return true;
    }

    @NonNull
    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(String barcode, int scanType, @NonNull List<T> records) {
        // When a product barcode matches several records, the result is narrowed to the line's
        // product if it is among them; every other case falls back to the base filtering.
        if (scanType == REQUEST_CODE_SCAN_PRODUCT) {
            // Only search by line product
            if (mPackOperation != null) {
                ErpIdPair product = mPackOperation.getProduct();
                if (!ValueHelper.isEmpty(product)) {
                    for (T item : records) {
                        if (ValueHelper.eq(item.getId(), product.getKey())) {
                            return Collections.singletonList(item);
                        }
                    }
                }
            }
        }

        return super.filterMultipleScanResults(barcode, scanType, records);
    }

    @Override
    protected boolean handleValidateAction() {
        Events.eventPutawayDetails("scan_validate");
        confirm(true);
        return true;
    }

    /**
     * Sends each scan type to its apply method. Source and destination location scans both set the
     * destination, and both package types set the destination package. The expected next scan is
     * prompted only when the record was accepted; a product or packaging for another product, or
     * an unknown type, is not accepted.
     */
    private void applyRecord(int scanType, ErpRecord object, Float quantity) {
        boolean successfulScan = true;
        switch (scanType) {
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
            case REQUEST_CODE_SCAN_DEST_LOCATION:
                Events.eventPutawayDetails("scan_location");
                applyLocation(object);
                break;
            case REQUEST_CODE_SCAN_SOURCE_PACKAGE:
            case REQUEST_CODE_SCAN_DESTINATION_PACKAGE:
                Events.eventPutawayDetails("scan_package");
                applyPackage(object);
                break;
            case REQUEST_CODE_SCAN_PRODUCT:
                Events.eventPutawayDetails("scan_product");
                successfulScan = applyProduct(object, quantity);
                break;
            case REQUEST_CODE_SCAN_LOT:
                Events.eventPutawayDetails("scan_lot");
                applyLot(object);
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
                Events.eventPutawayDetails("scan_packaging_type");
                successfulScan = applyProductPackage(new ProductPackaging(object));
                break;
            default:
                successfulScan = false;
        }

        if (successfulScan) {
            expectedBarcodeScan();
        }
    }

    /**
     * The callback runs only when the user taps confirm; dismissing the dialog leaves the line
     * unchanged.
     */
    private void moveMoreConfirmDialog(Runnable successCallback) {
        Events.eventPutawayDetails("move_more_dialog");
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.warning)
                .setMessage(R.string.more_than_what_was_initially_planned_message_continue)
                .setOkAction(R.string.confirm, () -> {
                    Events.eventPutawayDetails("move_more_dialog_confirm");
                    successCallback.run();
                })
                .show();
    }

    /**
     * Loads the line's unit of measure. A line without one only redraws, and decimals stay off. An
     * empty result also only redraws, and mUnitOfMeasure stays null.
     */
    private void verifyDecimal() {
        ErpIdPair field = mPackOperation.getUnitOfMeasure();
        if (field == null) {
            refreshUI();
            return;
        }

        ErpId uomId = field.getKey();
        final ProgressDialog handleDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        ErpService.getInstance().getDataService().loadModelData(
                UnitOfMeasure.getModel(),
                Collections.singleton(uomId),
                null,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(@NonNull FormDataResponse response) {
                        if (response.getResult().isEmpty()) {
                            DialogUtil.hideDialog(handleDialog);
                            refreshUI();
                            return;
                        }
                        UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));
                        mUnitOfMeasure = uom;
                        // Rounding below 1 allows fractions, for example 0.01 enables decimals
                        // while 1 disables them; the flag is kept for onPause and getQTY.
                        if (uom.getRounding() < 1) {
                            mInvNumPad.setDecimalEnable();
                            isDecimalEnabled = true;
                        } else {
                            isDecimalEnabled = false;
                            mInvNumPad.disableDecimal();
                        }
                        DialogUtil.hideDialog(handleDialog);
                        refreshUI();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(handleDialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String responseData) {
                        super.onFailure(e, responseData);
                        DialogUtil.hideDialog(handleDialog);
                    }
                });
    }
    /**
     * Reads the quantity from the count view, which is the source used by confirm, split and
     * refreshUI. A trailing comma left while typing is dropped, so "2," gives 2. Values below 1
     * count as 0 unless decimals are on, so "0.5" gives 0 on a whole-unit line.
     */
    private float getQTY() {
        String qtyString = mItemsCountView.getText().toString();
        if(qtyString.endsWith(","))
            qtyString = qtyString.substring(0, qtyString.length() - 1);
        float value = ValueHelper.dataToFloat(qtyString);

        if (value < 1 && !isDecimalEnabled) {
            return 0f;
        }

        return value;
    }

    /**
     * Wraps the id and name pair in a record so both overloads share one path.
     */
    protected void applyLocation(@NonNull final ErpIdPair location) {
        applyLocation(new ErpRecord(location));
    }

    protected void applyLocation(@NonNull final ErpRecord location) {
        // Replaces only the destination; a destination package chosen earlier is kept, and package
        // searches now filter by the new location.
        mDestinationData = new StockLocation(location);
        mDestinationButton.setDomainSupplierPackage(this::getDomainForDestinationPackage);
        refreshUI();
    }

    protected void applyPackage(final ErpRecord pickingPackageRecord) {
        mDestinationPackage = new StockQuantPackage(pickingPackageRecord);
        refreshUI();
    }

    /**
     * Returns false and leaves the count unchanged when the scan is not the line's product. A
     * serial-tracked line is always set to 1. When tracked lines count up by lot scanning, a
     * product scan only selects the product. Otherwise the typed quantity grows by the scale or 1
     * and is rounded to 3 decimals, so 2 plus 0.1 becomes 2.1 rather than 2.0999999.
     */
    protected boolean applyProduct(final ErpRecord productRecord, @Nullable Float qtyIncrementScale) {
        if (ValueHelper.eq(productRecord, mPackOperation.getProduct())) {
            if (isSerialTracking()) {
                mCurrentCount = 1;
            } else if (!(isTracking() && isIncrementByScanningLot())) {
                mCurrentCount = getQTY();
                if (qtyIncrementScale != null) {
                    mCurrentCount += qtyIncrementScale;
                } else {
                    mCurrentCount += 1;
                }

                mCurrentCount = BigDecimal.valueOf(mCurrentCount).setScale(3, RoundingMode.HALF_UP).floatValue();
            }
            mInvNumPad.setInitialValue(mCurrentCount);

            refreshUI();
            return true;
        }
        return false;
    }

    /**
     * A lot of another product clears the selection. With lot-scan counting on, scanning the
     * already selected lot again adds 1 (3 becomes 4); the first scan of a lot only selects it.
     */
    private void applyLot(final ErpRecord lotRecord) {
        if (mPackOperation == null) {
            return;
        }

        StockProductionLot lot = new StockProductionLot(lotRecord);
        if (ValueHelper.eq(mPackOperation.getProduct(), lot.getProduct())) {
            if (isIncrementByScanningLot() && ValueHelper.eq(lotRecord, mLot)) {
                mCurrentCount = getQTY();
                mCurrentCount += 1;
                mInvNumPad.setInitialValue(mCurrentCount);
            }

            mLot = lot;
        } else {
            mLot = null;
        }

        refreshUI();
    }

    /**
     * Adds one packaging unit to the typed quantity, so 2 plus a box of 12 gives 14. It returns
     * false for another product, or when tracked lines count up by lot scanning.
     */
    public boolean applyProductPackage(final ProductPackaging packagingRecord) {
        if (ValueHelper.eq(packagingRecord.getProduct(), mPackOperation.getProduct())) {
            if (!isTracking() || !isIncrementByScanningLot()) {
                mInvNumPad.setInitialValue(getQTY() + packagingRecord.getFloatValue("qty"));
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every button from the line and the local choices. It runs from lifecycle methods,
     * server callbacks and number pad changes, and it reads the line's source location and
     * destination without null checks.
     */
    protected synchronized void refreshUI() {
        mLocationButton.setTitle(mPackOperation.getLocation().getValue());
        // A destination chosen on this screen takes priority over the line's own destination.
        if (mDestinationData != null) {
            mDestinationButton.setTitle(mDestinationData.getDisplayName());
        } else {
            mDestinationButton.setTitle(mPackOperation.getDestination().getValue());
        }

        if (mPackOperation.getProduct() != null) {
            mProductButton.setTitle(mPackOperation.getProduct().getValue());
            // The product is fixed by the line, so the product button is disabled once it is
            // shown.
            mProductButton.setEnabled(false);
        }

        if (mPackOperation.getSourcePackage() != null) {
            mLocationButton.setTitlePackage(mPackOperation.getSourcePackage().getValue());
            mLocationButton.setVisibilityPackage(true);
            mLocationButton.setEnabled(false);
        } else {
            mLocationButton.setVisibilityPackage(false);
        }

        // The line's own destination package is shown first, then one picked here. With neither,
        // the package row is reset and shown only if packages are enabled in the settings.
        if (mPackOperation.getDestinationPackage() != null) {
            mDestinationButton.setTitlePackage(mPackOperation.getDestinationPackage().getValue());
            mDestinationButton.setVisibilityPackage(true);
            mDestinationButton.setEnabledPackage(true);
        } else if (mDestinationPackage != null) {
            mDestinationButton.setTitlePackage(mDestinationPackage.getDisplayName());
        } else {
            mDestinationButton.resetPackage();
            mDestinationButton.setVisibilityPackage(isPackageEnable());
        }

        if (mPackOperation.getOwner() != null) {
            mProductButton.setTitleOwner(mPackOperation.getOwner().getValue());
            mProductButton.setVisibilityOwner(true);
        } else {
            mProductButton.setVisibilityOwner(false);
        }

        // A lot chosen or created here is shown in place of the line's stored lot.
        if (mLot != null) {
            mProductButton.setTitleLot(mLot.getDisplayName());
        } else if (mPackOperation.getLot() != null) {
            mProductButton.setTitleLot(mPackOperation.getLot().getValue());
        }

        if (isTracking()) {
            mProductButton.setVisibilityLot(true);
            mProductButton.setEnabledLot(true);
        } else {
            mProductButton.setVisibilityLot(false);
        }

        // The split button is shown only when more than one unit is planned; nothing here hides it
        // again.
        if (mPackOperation.getProductQTY() > 1) {
            mSplitButton.setVisibility(View.VISIBLE);
        }

        // Splitting needs a non-zero quantity below the planned one. For example, with
        // 5 planned, 5 or more entered disables it and 3 entered enables it.
        mSplitButton.setEnabled(getQTY() > 0 && getQTY() < mPackOperation.getProductQTY());
        // Confirm is possible only with a quantity above zero, as getQTY reads it.
        mInvNumPad.setConfirmEnabled(getQTY() > 0);
    }

    /**
     * The leading "|" combines the two conditions with OR, matching packages that have no location
     * or that sit at the current destination.
     */
    private Object[] getDomainForDestinationPackage() {
        return new Object[] {
                "|",
                OEDomain.eq("location_id", false),
                OEDomain.eq("location_id", mDestinationData != null ? mDestinationData.getId() : mPackOperation.getDestination().getKey())
        };
    }

    private Object[] getDomainForDestinationLocation() {
        List<Object> domain = new ArrayList<>();
        if (warehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id",
                    Arrays.asList(warehouse.getCompanyId().getKey(), false)));
        }
        return domain.toArray();
    }

    /**
     * The tracking helpers are null-safe, returning false when there is no line.
     */
    private boolean isTracking() {
        return mPackOperation != null && mPackOperation.isTracking();
    }

    private boolean isSerialTracking() {
        return isTracking() && mPackOperation.isSerialTracking();
    }

    private boolean isLotTracking() {
        return isTracking() && mPackOperation.isLotTracking();
    }

    /**
     * The checks run in order: a lot is required for tracked lines, then network access, then the
     * quantity compared with the plan. For example, 7 entered against 5 planned counts as moving
     * more than planned.
     */
    private void confirm(final boolean isValidated) {
        if (isTracking() && mLot == null && mPackOperation.getLot() == null) {
            Toast.makeText(mActivity, R.string.toast_scan_lot, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }

        if (getQTY() > mPackOperation.getProductQTY()) {
            // With the settings' auto-validate flag off, the larger quantity is sent without
            // asking; with it on, the warning dialog must be confirmed first.
            if (!mSettings.isAutoValidate()) {
                runConfirm(isValidated);

            } else {
                moveMoreConfirmDialog(() -> {
                    runConfirm(isValidated);
                });
            }

        } else {
            runConfirm(isValidated);
        }
    }

    /**
     * Sends only what changed here, namely destination, lot and destination package, together with
     * the done quantity. With the ALTERTECNIA behavior, lot weight, length and ip values are
     * copied onto the line when the lot holds them. On servers reporting v17 whose move lines lack
     * qty_done, the line is also marked as picked.
     */
    private void runConfirm(boolean isValidated) {
        ErpRecord updateValues = new ErpRecord();

        if (mDestinationData != null) {
            updateValues.put("location_dest_id", mDestinationData.getId());
        }
        if (mLot != null) {
            updateValues.put("lot_id", mLot.getId());
            if(ErpService.getInstance().isCustomBehavior(CustomBehavior.ALTERTECNIA)) {
                if(mLot.contains("real_weight")){
                    updateValues.put("weight", mLot.getRealWeight());
                }
                if(mLot.contains("real_length")){
                    updateValues.put("length", mLot.getRealLength());
                }
                if(mLot.contains("ip")){
                    updateValues.put("ip", mLot.isIp());
                }
            }
        }
        if(mDestinationPackage != null) {
            updateValues.put("result_package_id", mDestinationPackage.getId());
        }
        updateValues.put(PackOperation.getFieldDoneQty(), getQTY());
        if (ErpService.getInstance().isV17() && !FieldsProvider.getInstance()
                .isContainsField(PackOperation.getModel(), "qty_done")) {
            updateValues.put("picked", true);
        }
        updatePackOperationLine(mPackOperation.getId(), updateValues, isValidated);
    }

    /**
     * After a successful write, a validating confirm reuses the same dialog for loadPicking, while
     * a plain confirm finishes at once. Each failure hides the dialog and keeps the screen open
     * for another try.
     */
    private void updatePackOperationLine(ErpId id, ErpRecord updateValues, boolean isValidated) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().updateModel(updateValues, id, PackOperation.getModel(),
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(@NonNull ErpBooleanResponse response) {
                        if (isValidated) {
                            loadPicking(dialog);
                        } else {
                            finish(dialog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String responseData) {
                        super.onFailure(e, responseData);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Splits through a single write on the parent stock.move with two one2many operations. The map
     * named updatePackLine feeds a new move line that copies picking, product, locations, package,
     * unit, lot and owner and carries the entered quantity as done. The map named createPackLine
     * sets the original line's reserved quantity to what remains. For example, 5 planned with 3
     * entered gives a new line done 3 and the original reserved 2.
     */
    private void splitPackOperation() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        // Serves only as a record to carry the move_line_ids value sent to stock.move.
        StockPicking picking = new StockPicking(new ErpRecord());

        Map<String, Object> updatePackLine = new HashMap<>();
        Map<String, Object> createPackLine = new HashMap<>();
        float qty = getQTY();

        updatePackLine.put("picking_id", mPackOperation.getPicking().getKey());
        updatePackLine.put("product_id", mPackOperation.getProduct().getKey());
        updatePackLine.put("location_id", mPackOperation.getLocation().getKey());
        if (mDestinationData != null) {
            updatePackLine.put("location_dest_id", mDestinationData.getId());
        } else {
            updatePackLine.put("location_dest_id", mPackOperation.getDestination().getKey());
        }
        if (mDestinationPackage != null) {
            updatePackLine.put("result_package_id", mDestinationPackage.getId());
        }
        ErpIdPair field = mPackOperation.getUnitOfMeasure();
        if (field != null) {
            updatePackLine.put(PackOperation.getProductUomField(), field.getKey());
        }
        updatePackLine.put(PackOperation.getFieldDoneQty(), qty);
        if (mLot != null) {
            updatePackLine.put("lot_id", mLot.getId());
        } else if (mPackOperation.getLot() != null) {
            updatePackLine.put("lot_id", mPackOperation.getLot().getKey());
        }
        if (mPackOperation.getOwner() != null) {
            updatePackLine.put("owner_id", mPackOperation.getOwner().getKey());
        }
        createPackLine.put(PackOperation.getReservedQtyField(), ValueHelper.scale(mPackOperation.getProductUomQTY() - qty));

        List<OE2ManyOperation> moveLinesData = Arrays.asList(
                new OE2ManyCreateOperation(new ErpRecord(updatePackLine)),
                new OE2ManyUpdateOperation(mPackOperation.getId(), new ErpRecord(createPackLine))
        );

        picking.put("move_line_ids", moveLinesData);

        ErpService.getInstance().getDataService().updateModel(picking, mPackOperation.getMoveId().getKey(),
                "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(@NonNull ErpBooleanResponse response) {
                        finish(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The dialog is hidden in onFinish rather than in each outcome; only
                        // success calls finish with the split flag.
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    @Override
    public void onScan(String text) {
        // Clears the HIBC flag so plain barcodes can count up by lot scanning again.
        isHIBCCode = false;
        List<ItemSearchTask.SearchProfile> enabledProfiles = new ArrayList<>();
        // The package profile is rebuilt before each scan so its domain follows the current
        // destination. The lot profile is added only for tracked lines, and the package profile
        // only when packages are enabled.
        mDestinationPackageProfile.scannerSettings = new BarcodeSettings("name", getDomainForDestinationPackage());
        enabledProfiles.add(mDestinationProfile);
        enabledProfiles.add(mPackagingTypeProfile);
        enabledProfiles.add(mProductProfile);
        if (isTracking()) {
            enabledProfiles.add(mLotProfile);
        }
        if (isPackageEnable()) {
            enabledProfiles.add(mDestinationPackageProfile);
        }

        setSearchProfile(Stream.of(enabledProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(text);
    }

    private void showToast(String message) {
        DialogUtil.showWrongToast(mActivity, message);
    }

    @Override
    public void countChanged() {
        refreshUI();
    }

    private boolean isPackageEnable() {
        return mSettings.isPackageEnable(mActivity);
    }

    private boolean isIncrementByScanningLot() {
        // Lot scans count up only for non-HIBC barcodes and when the user preference is on.
        return !isHIBCCode && ErpPreference.isIncrementByScanningLot(requireContext());
    }
}
