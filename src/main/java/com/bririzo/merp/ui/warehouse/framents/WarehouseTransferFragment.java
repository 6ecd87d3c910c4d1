/*
 * Drives one step of a stock picking transfer. The user confirms a source location, a product and
 * a destination by scan or manual search, enters a quantity on the number pad and confirms. The
 * code then writes the done quantity, plus lot or serial entries when the product is tracked, to
 * the pack operation on the server. Every selection change ends in refreshUI, which recomputes
 * titles, the colored available-quantity label and whether confirm is enabled. Once an operation
 * is known, the asynchronous chain verifyDecimal, loadWarehouse and checkBoxTracking sets up
 * units, settings and packaging, and the step ends by returning the picking and operation id to
 * the hosting activity.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.LotManagementActivity;
import com.bririzo.merp.ui.warehouse.PackagesTransferActivity;
import com.bririzo.merp.ui.warehouse.SerialNumberManagementActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockConfigSettings;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.CacheService;
import com.bririzo.merp.ui.warehouse.remote.TransferCacheData;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponentNew;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * Receives number pad changes through countChanged, which redraws the screen so the confirm
 * button's enabled state and the quantity color follow each key press.
 */
public class WarehouseTransferFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment";
    /**
     * Keys of the result Intent built in finishTransfer; RESULT_EXTRA_LOTS_ARRAY is instead read
     * back from the lot or serial management screen in onActivityResult.
     */
    public static final String RESULT_EXTRA_LOTS_ARRAY = "RESULT_EXTRA_LOTS_ARRAY";
    public static final String EXTRA_PICKING = "WarehouseTransferFragment.EXTRA_PICKING";
    public static final String EXTRA_PACK_OPERATION_ID = "WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID";
    public static final String EXTRA_NEED_SPLIT = "WarehouseTransferFragment.EXTRA_NEED_SPLIT";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    protected static final String ARG_STOCK_PICKING_TYPE = "WarehouseTransferFragment.ARG_STOCK_PICKING_TYPE";
    protected static final String ARG_PICKING = "WarehouseTransferFragment.ARG_PICKING";
    protected static final String ARG_PACK_OPERATION_ID = "WarehouseTransferFragment.ARG_PACK_OPERATION_ID";
    protected static final String ARG_TODO_MODE = "WarehouseTransferFragment.ARG_TODO_MODE";
    protected static final String ARG_WAREHOUSE_STOCK = "WarehouseTransferFragment.ARG_WAREHOUSE_STOCK";
    public static final String IS_SOLO_TRANSFER = "WarehouseTransferFragment.IS_SOLO_TRANSFER";
    private static final String ARG_CLUSTER_PICKING = "WarehouseTransferFragment.ARG_CLUSTER_PICKING";
    /**
     * Values of the product's tracking field; every lot and serial decision in this class compares
     * against these two strings.
     */
    private static final String LOT_TYPE = "lot";
    private static final String SERIAL_TYPE = "serial";
    /**
     * Saved-state keys used by onSaveInstanceState and restored in onCreate.
     */
    protected static final String IS_DECIMAL_ENABLED = "WarehouseTransferFragment.IS_DECIMAL_ENABLED";
    protected static final String LOT_DATA = "WarehouseTransferFragment.LOT_DATA";
    protected static final String MODEL_PRODUCT = "product.product";

    /**
     * Request codes matched in onActivityResult; the package screen returns an updated pack
     * operation and the lot screen returns the chosen lots.
     */
    private static final int REQUEST_CODE_LOT_MANAGEMENT = 31;
    private static final int REQUEST_CODE_PACKAGE_MANAGEMENT = 23;
    public static final String RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE";
    protected boolean isReceivingWave;
    protected boolean isClusterPicking;
    protected NumPadComponentNew mInvNumPad;
    private WHTransferSettings mSettings;


    /**
     * True when the fragment was opened for a given pack operation; onCreate can turn it off for
     * cluster picking, so that scanning a product selects the operation instead.
     */
    protected boolean mTodoMode;
    protected boolean isSolo;

    protected ErpId mPackOperationId;
    /**
     * Selections confirmed by scan or search; refreshUI treats a null as not yet confirmed and
     * keeps confirm disabled while any of them is missing.
     */
    protected ErpRecord mSourceData;
    protected ErpRecord mDestinationData;
    protected ErpRecord mProductData;

    protected PackOperation mPackOperation;
    protected ScanButtonLocationView   mSourceButton;
    protected ScanButtonLocationView   mDestinationButton;
    protected ScanButtonProductView    mProductButton;

    private TextView mQTYLabel;
    private TextView mItemsCountView;
    private ConstraintLayout mMainLayout;

    private boolean isBoxEnabled;
    protected boolean isDecimalEnabled;

    protected StockPickingType mStockPickingType;
    protected StockPicking mPicking;
    /**
     * Unit the pad quantity is entered in, while mPackOperationUoM is the target unit convertValue
     * converts toward; both are set to the operation's unit by processUnitOfMeasure.
     */
    private UnitOfMeasure mUoM;
    protected UnitOfMeasure mPackOperationUoM;
    protected Warehouse  mWarehouse;
    protected ErpDataService mDataService;

    /**
     * Available quantity of the current operation, reset from getDynamicQTY whenever an operation
     * is loaded or returned, and converted into the entry unit by refreshUI.
     */
    private double mCurrentAvailableValue;

    protected boolean mLotEnabled;
    /**
     * Lots or serials returned by the management screen. Null means none chosen yet; for tracked
     * products that blocks the transfer and turns the confirm button into the lot button.
     */
    protected List<StockPackOperationLot> mLotsArray;

    /**
     * Items from the cached transfer data of this picking, offered as suggestions on the scan
     * buttons; null when the cache has no entry.
     */
    private List<ErpIdPair> mInitialStockPickingItems;
    private boolean isSerialUpdateComplete = false;
    private Button mUomButton;

    public static WarehouseTransferFragment newInstance(Warehouse stock, StockPickingType pickingType,
                                                        StockPicking stockPicking, ErpId packOperId,
                                                        boolean isSolo, boolean isReceivingWave,
                                                        boolean isClusterPicking) {
        WarehouseTransferFragment fragment = new WarehouseTransferFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_STOCK_PICKING_TYPE, pickingType);
        args.putSerializable(ARG_PICKING, stockPicking);
        boolean isTodoMode = (packOperId != null);
        args.putBoolean(ARG_TODO_MODE, isTodoMode);
        args.putBoolean(IS_SOLO_TRANSFER, isSolo);
        args.putBoolean(RECEIVING_WAVE, isReceivingWave);
        args.putBoolean(ARG_CLUSTER_PICKING, isClusterPicking);
        if (stock != null){
            args.putSerializable(ARG_WAREHOUSE_STOCK, stock);
        }
        if(isTodoMode){
            args.putSerializable(ARG_PACK_OPERATION_ID, packOperId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the picking reference as the action bar title, falling back to the dots string when the
     * reference is empty.
     */
    @Override
    protected String getActionBarTitle() {
        String title = mPicking.getReference();
        return ValueHelper.isEmpty(title) ? getString(R.string.dots) : title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The picking must be read before getInitialStockPickingItems below, because the transfer
        // cache is keyed by the picking id.
        mStockPickingType = (StockPickingType) getArguments().getSerializable(ARG_STOCK_PICKING_TYPE);
        mPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);
        mTodoMode = getArguments().getBoolean(ARG_TODO_MODE);
        mPackOperationId = (ErpId) getArguments().getSerializable(ARG_PACK_OPERATION_ID);
        mWarehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE_STOCK);
        isClusterPicking = getArguments().getBoolean(ARG_CLUSTER_PICKING, false);
        isSolo = getArguments().getBoolean(IS_SOLO_TRANSFER, false);
        isReceivingWave = getArguments().getBoolean(RECEIVING_WAVE, false);

        mInitialStockPickingItems = getInitialStockPickingItems();
        // Settings depend on the warehouse, picking type and wave flags read above, and must exist
        // before isSuggestNextProdForCP reads them.
        loadSettings();

        // When the cluster settings ask to suggest the next product and the picking note marks a
        // generated cluster picking, the given operation is dropped, so the product scan chooses
        // the operation instead of a fixed one.
        if(isSuggestNextProdForCP() && mPicking != null
                && isClusterPickingCreated()){
            mPackOperationId = null;
            mTodoMode = false;
        }

        mDataService = ErpService.getInstance().getDataService();
        // Restores what onSaveInstanceState saved, so decimal entry and already chosen lots
        // survive recreation of the fragment.
        if(savedInstanceState != null){
            isDecimalEnabled = savedInstanceState.getBoolean(IS_DECIMAL_ENABLED);
            mLotsArray = (List<StockPackOperationLot>) savedInstanceState.getSerializable(LOT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picking_transfer_odoo11, container, false);
        initButtons(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached picking items are offered on the product button only when the cache returned a
        // non-empty list.
        if (!ValueHelper.isEmpty(mInitialStockPickingItems)) {
            mProductButton.setInitialStockPickingItems(mInitialStockPickingItems);
        }

        // Loads the operation only when none is held yet and an id was given; the load continues
        // into verifyDecimal when it succeeds.
        if (mPackOperation == null && !ValueHelper.isEmpty(mPackOperationId)) {
            loadPackOperation(mPackOperationId);
        }

        // Draws the screen right away, before the asynchronous operation load returns.
        refreshUI();

        // Read after the first refreshUI; later refreshes and the options menu use this flag.
        mLotEnabled = ErpPreference.isTrackingLot(mActivity);
    }


    /**
     * Returns null when the picking has no cached transfer data; the callers check for empty
     * before use.
     */
    private List<ErpIdPair> getInitialStockPickingItems(){
        TransferCacheData transferCacheData = CacheService.getTransferCacheData(mPicking.getId());
        if (transferCacheData != null) {
            return transferCacheData.getInitialStockPickingItems();
        }
        return null;
    }

    /**
     * Asks the server for the default values of two settings groups. The package tracking group
     * decides whether packaging lookup runs, and the unit group decides whether the unit can be
     * switched. Every failure path still calls refreshUI so the screen gets drawn.
     */
    private void checkBoxTracking(){
        String trackingGroup = "group_stock_tracking_lot";
        ErpDataService dataService = ErpService.getInstance().getDataService();
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_check_settings, mActivity);
        dataService.getDefaultValues(StockConfigSettings.getModel(), new HashSet<>(Arrays.asList(trackingGroup, "group_uom")), null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                refreshUI();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                refreshUI();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                refreshUI();
            }

            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                // The response can arrive after the fragment is detached, when its views and
                // resources can no longer be used.
                if (!isAdded()){
                    return;
                }

                isBoxEnabled = ValueHelper.dataToBoolean(response.result.get(trackingGroup));
                // With box tracking on, searchBoxData draws the screen itself after the packagings
                // are loaded, so refreshUI is only called directly in the other branch.
                if (isBoxEnabled){
                    searchBoxData();
                } else {
                    refreshUI();
                }
                // Without the unit group, the label no longer opens the unit picker and the pad's
                // unit button is hidden.
                boolean uomDisplayEnabled = ValueHelper.dataToBoolean(response.result.get("group_uom"));
                if(!uomDisplayEnabled){
                    mQTYLabel.setClickable(false);
                    if(mUomButton != null) {
                        mUomButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, so the progress dialog never stays open.
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Opens a picker limited to units in the same category as the operation's unit; does nothing
     * until verifyDecimal has set mPackOperationUoM.
     */
    private void loadUnitsOfMeasure() {
        if(mPackOperationUoM == null){
            return;
        }

        Object[] domain = new Object[]{OEDomain.eq("category_id", mPackOperationUoM.getCategoryId().getKey())};
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), domain);
        dialog.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair model) {
                final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

                JsonResponseHandler<FormDataResponse> responseHandler = new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // The picked unit becomes the entry unit first, so convertValue converts
                        // the current pad value from the new unit's type and ratio toward the old
                        // mPackOperationUoM. Only afterwards does the target follow, so later
                        // conversions start from the new unit.
                        mUoM = new UnitOfMeasure(response.getResult().get(0));

                        mInvNumPad.setInitialValue(Float.valueOf(convertValue(mUoM.getUoMType(), getQtyValue()).toString()));
                        refreshUI();
                        mPackOperationUoM = mUoM;
                    }
                };
                mDataService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(model.getKey()), null, responseHandler);
            }
        });

        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Converts a pad value using the ratios of mUoM as source and mPackOperationUoM as target,
     * rounding to three decimals. The value comes back unchanged when either unit is unknown or
     * the value is zero. For example, from a BIGGER unit with ratio 12 to a REFERENCE target, 24
     * becomes 24 / 12 = 2. A combination of types not listed yields 0.
     */
    private Double convertValue(UnitOfMeasure.UomType fromType, Double value) {
        if(mUoM != null && mPackOperationUoM != null && value != 0) {
            if (fromType == UnitOfMeasure.UomType.REFERENCE && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
                return scale(value);
            } else if (fromType == UnitOfMeasure.UomType.BIGGER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
                return scale(value / mUoM.getRation());
            } else if (fromType == UnitOfMeasure.UomType.REFERENCE && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
                return scale(value * mPackOperationUoM.getRation());
            } else if (fromType == UnitOfMeasure.UomType.BIGGER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
                // Both units are bigger than the reference. With source ratio 12 and target ratio
                // 6, the value 24 becomes 24 / (12 / 6) = 12; a smaller source ratio multiplies by
                // the inverse quotient, and equal ratios keep the value.
                if (mUoM.getRation() > mPackOperationUoM.getRation()) {
                    return scale(value / (mUoM.getRation() / mPackOperationUoM.getRation()));
                } else if (mUoM.getRation() < mPackOperationUoM.getRation()) {
                    return scale(mPackOperationUoM.getRation() / mUoM.getRation() * value);
                }
                return scale(value);
            } else if (fromType == UnitOfMeasure.UomType.SMALLER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
                return scale(value * mUoM.getRation());
            } else if (fromType == UnitOfMeasure.UomType.REFERENCE && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
                return scale(value / mPackOperationUoM.getRation());
            } else if (fromType == UnitOfMeasure.UomType.SMALLER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
                // Both units are smaller than the reference. With source ratio 10 and target ratio
                // 5, the value 3 becomes 10 / 5 * 3 = 6; a smaller source ratio divides by the
                // inverse quotient instead.
                if (mUoM.getRation() > mPackOperationUoM.getRation()) {
                    return scale(mUoM.getRation() / mPackOperationUoM.getRation() * value);
                } else if (mUoM.getRation() < mPackOperationUoM.getRation()) {
                    return scale(value / (mPackOperationUoM.getRation() / mUoM.getRation()));
                }
                return scale(value);
            } else if (fromType == UnitOfMeasure.UomType.BIGGER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
                // Bigger to smaller divides by both ratios multiplied: source ratio 12 and target
                // ratio 10 turn 240 into 240 / (10 * 12) = 2. The opposite direction multiplies by
                // the same product.
                return scale(value / (mPackOperationUoM.getRation() * mUoM.getRation()));
            } else if (fromType == UnitOfMeasure.UomType.SMALLER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
                return scale(value * (mPackOperationUoM.getRation() * mUoM.getRation()));
            }
            return scale(0d);
        }
        return value;
    }

    /**
     * Loads every packaging of the selected product's template. A single packaging enables box
     * counting on the pad directly; several packagings ask the user to choose one. Without a
     * product it only redraws.
     */
    private void searchBoxData() {
        if (mProductData == null){
            refreshUI();
        } else {
            ErpDataService dataService = ErpService.getInstance().getDataService();
            Object[] domain = {OEDomain.eq("product_tmpl_id", new ProductVariant(mProductData).getProductTemplate().getKey())};
            JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>() {
                @Override
                public void onSuccess(ErpDataResponse response) {
                    if (response != null && !ValueHelper.isEmpty(response.getResult().getRecords())) {
                        if (response.getResult().getRecords().size() == 1) {
                            ProductPackaging packaging = new ProductPackaging(response.getResult().getRecords().get(0));
                            // Box mode is enabled only for a package size above 0 and not equal to
                            // 1; any other size leaves the pad counting single units.
                            if (packaging.getQuantityByPackage() != 1 && packaging.getQuantityByPackage() > 0){
                                applyBoxSettingsButton(packaging.getQuantityByPackage());
                            }
                        } else {
                            buildBoxDialog(response.getResult().getRecords());
                        }
                    }
                    refreshUI();
                }
            };
            dataService.loadData("product.packaging",
                    new HashSet<>(Arrays.asList(ProductPackaging.getFields("product.packaging"))),
                    null, domain, ErpPageController.unlimitedUnsorted(), responseHandler, true);
        }
    }

    /**
     * Passes the per-package quantity to the pad, which then counts in boxes of that size.
     */
    protected void applyBoxSettingsButton(float packaging) {
        mInvNumPad.setBoxModeEnable(packaging);
    }

    /**
     * Labels each entry with the product name and its per-package quantity. The chosen entry goes
     * through the same size rule as a single packaging, and cancelling does nothing, not even a
     * redraw.
     */
    public void buildBoxDialog(List<ErpRecord> list){
        List<String> names = new ArrayList<>();
        for (ErpRecord erpRecord : list){
            ProductPackaging packaging = new ProductPackaging(erpRecord);
            names.add(packaging.getProduct().getValue() + " " + packaging.getQuantityByPackage());
        }
        DialogUtil.showChooseOneDialog(mActivity, getString(R.string.choose_package), names, position -> {
            ProductPackaging packaging = new ProductPackaging(list.get(position));
            if (packaging.getQuantityByPackage() != 1 && packaging.getQuantityByPackage() > 0){
                applyBoxSettingsButton(packaging.getQuantityByPackage());
            }
            refreshUI();
        }, () -> {});
    }

    /**
     * Returns to the caller as a finished step without writing any done quantity and without
     * requesting a split.
     */
    private void skipTransfer() {
        finishTransfer(false);
    }

    /**
     * Hands the picking, solo flag, operation id and split flag back to the activity under the
     * transfer-complete result code, then closes the activity. mPackOperation must be set, because
     * its id is read without a check.
     */
    private void finishTransfer(boolean isSplit) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PICKING, mPicking);
        data.putExtra(IS_SOLO_TRANSFER, isSolo);
        data.putExtra(EXTRA_PACK_OPERATION_ID, mPackOperation.getId());
        data.putExtra(EXTRA_NEED_SPLIT, isSplit);
        mActivity.setResult(WarehouseService.CODE_ITEM_TRANSFER_COMPLETE, data);
        mActivity.finish();
    }

    /**
     * Reads one pack operation by id. On success it becomes the current operation together with
     * its available quantity, and verifyDecimal continues the setup chain. A network failure
     * offers a retry that calls this method again with the same id.
     */
    private void loadPackOperation(final ErpId operationId) {
        if(!isAdded()){
            return;
        }

        final Runnable retry = () -> loadPackOperation(operationId);
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_pack_operation, mActivity);

        JsonResponseHandler<FormDataResponse> jsonResponseHandler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // An empty result leaves the current state untouched and does not start the setup
                // chain.
                if (!response.getResult().isEmpty()) {
                    mPackOperation = new PackOperation(response.getResult().get(0));
                    mCurrentAvailableValue = mPackOperation.getDynamicQTY();

                    // When cached items exist, the buttons are narrowed to the operation's own
                    // location, destination and, if present, its lot.
                    if (mPackOperation.getProduct()!=null && !ValueHelper.isEmpty(mInitialStockPickingItems)) {
                        setProductIcon(new ErpRecord(mPackOperation.getProduct()));
                        mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getLocation()));
                        mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getDestination()));
                        if (mPackOperation.getLot()!= null) {
                            mProductButton.setMInitialStockPickingItems(Collections.singletonList(mPackOperation.getLot()));
                        }
                    }
                    verifyDecimal();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtil.showRetry(R.string.dialog_retry_load_pack_operation, retry);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };

        ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.loadFormData(PackOperation.getModel(), operationId,
                PackOperation.fields(PackOperation.getFields()), jsonResponseHandler, true);
    }

    /**
     * Binds the three scan buttons to their search profiles and manual-search callbacks, and wires
     * the number pad. The pad's confirm runs performTransfer here, but refreshUI may later swap it
     * for lot management.
     */
    protected void initButtons(View layout) {

        mQTYLabel = layout.findViewById(R.id.id_qty_label);
        mItemsCountView = layout.findViewById(R.id.items_count);
        mMainLayout = layout.findViewById(R.id.main_layout);

        mProductButton= layout.findViewById(R.id.btn_product);
        mDestinationButton = layout.findViewById(R.id.btn_destination);
        mSourceButton = layout.findViewById(R.id.btn_source);

        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setSoftListener(this);
        mProductButton.setManualSearchListener(item -> {
            applyProduct(item);
            Events.eventPickingTransfer("manual_product");
        });

        mSourceButton.setSearchProfile(mSourceProfile);
        mSourceButton.setSoftListener(this);
        mSourceButton.setManualSearchListener(item -> {
            applySource(item);
            Events.eventPickingTransfer("manual_source");
        });

        mDestinationButton.setSearchProfile(mDestinationProfile);
        mDestinationButton.setSoftListener(this);
        mDestinationButton.setManualSearchListener(item -> {
            applyDestination(item);
            Events.eventPickingTransfer("manual_dest");
        });

        // Keeps a count already typed when the view is recreated: the old pad's quantity is copied
        // to the new pad only if it was positive.
        float oldValue = 0;
        if (mInvNumPad != null){
            oldValue = mInvNumPad.getQty();
        }
        mInvNumPad = layout.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);

        mInvNumPad.setCountChangedCallback(this);
        mInvNumPad.setConfirmTitle(R.string.apply_quantity);
        mInvNumPad.setConfirmListener(view -> performTransfer());
        mInvNumPad.requestConfirmFocus();
        if(oldValue > 0){
            mInvNumPad.setCount(oldValue);
        }
        mInvNumPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        mInvNumPad.setScanListener(getCameraScannerComponentScanListener());

        // The unit picker opens from the pad's decimal key when the layout shows that key, and
        // from the quantity label otherwise.
        mUomButton = layout.findViewById(R.id.pad_decimal);
        if(mUomButton != null && mUomButton.getVisibility() == View.VISIBLE) {
            mUomButton.setOnClickListener(view -> loadUnitsOfMeasure());
        }else{
            mQTYLabel.setOnClickListener(view -> {
                Events.eventPickingTransfer("uom");
                loadUnitsOfMeasure();
            });
        }
    }

    /**
     * Validates the three selections and the quantity, then writes the new done quantity,
     * locations, product, unit and, for tracked products, the lot entries. What follows depends on
     * the server version flags: a direct finish, a split proposal when less than planned was
     * moved, or a put-in-cart call before finishing.
     */
    private void performTransfer() {
        if (!validate(mSourceData, R.string.toast_transfer_no_source) ||
                !validate(mDestinationData, R.string.toast_transfer_no_destination) ||
                !validate(mProductData, R.string.toast_transfer_no_product)) {
            return;
        }

        // The pad value is converted with the operation's unit type as the source type; when no
        // units are loaded yet, convertValue returns the value as typed.
        final Double quantity = convertValue(mPackOperation.getUoM().getUoMType(), getQtyValue());
        // Whole-unit mode rejects anything below 1, such as 0.5, while decimal mode rejects only
        // exactly 0.
        if (quantity < 1 && !isDecimalEnabled) {
            Toast.makeText(mActivity, R.string.toast_transfer_zero_quantity, Toast.LENGTH_SHORT).show();
            return;
        } else if (quantity == 0 && isDecimalEnabled){
            Toast.makeText(mActivity, R.string.toast_transfer_zero_quantity, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops before any server call when no network is available; the shown toast names the
        // reason.
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)){
            return;
        }

        Events.eventPickingTransfer("confirm");

        final ErpRecord data = new ErpRecord();
        // The done quantity is cumulative: entering 3 on an operation that already has 2 done
        // writes 5.
        data.put(PackOperation.getFieldDoneQty(), quantity + mPackOperation.getDoneQTY());
        data.put("location_id", mSourceData.getId());
        data.put("location_dest_id", mDestinationData.getId());
        data.put("product_id", mProductData.getId());
        data.put(PackOperation.getProductUomField(), ValueHelper.getToOneKey(mPackOperation.getUnitOfMeasure()));
        // Tracked products need chosen lots; without them the user gets a hint and no request is
        // sent.
        if (productIsTrackingByLotOrSerialNumber()) {
            if (mLotsArray == null){
                generateLotErrorNotification();
                return;
            }
            if (!isSerialUpdateComplete) {
                //lots/serial number  as boolean flag
                ErpRecord lotsAsBooleanParams = new ErpRecord();
                lotsAsBooleanParams.put("lot_name", false);
                lotsAsBooleanParams.put("plus_visible", true);
                lotsAsBooleanParams.put("qty", quantity);
                lotsAsBooleanParams.put("qty_todo", 0);

                List<ArrayList<Object>> lotsArray = new ArrayList<>();
                // Each chosen lot becomes a three-element list starting with a numeric code picked
                // from its status. Statuses other than 0, 1, 2 and 4 add nothing, and empty lists
                // are dropped before sending.
                for (StockPackOperationLot lot : mLotsArray) {
                    ArrayList<Object> lotsParams = new ArrayList<>();
                    ErpRecord params = new ErpRecord();

                    switch (lot.getStatus()) {
                        case 0:
                            // Status 0 sends code 4 with the lot id for serial products, but code
                            // 1 with the id and its done quantity for lot products.
                            if (mProductData.get("tracking").equals(SERIAL_TYPE)) {//we need check the type of tracing product
                                lotsParams.add(4);
                                lotsParams.add(lot.getId());
                                lotsParams.add(Boolean.FALSE);
                            } else {
                                lotsParams.add(1);
                                lotsParams.add(lot.getId());
                                params.put("qty", lot.getQTYDone());
                                lotsParams.add(params);
                            }
                            break;
                        // Statuses 1 and 4 both build a code-0 entry through
                        // paramsForBindLotAndProduct.
                        case 1:
                            paramsForBindLotAndProduct(lotsParams, params, lot);
                            break;
                        // Status 2 sends code 2 with the lot id and no further data.
                        case 2:
                            lotsParams.add(2);
                            lotsParams.add(lot.getId());
                            lotsParams.add(Boolean.FALSE);
                            break;
                        case 4:
                            paramsForBindLotAndProduct(lotsParams, params, lot);
                            break;
                        default:
                            break;
                    }

                    if (lotsParams.size() != 0) {
                        lotsArray.add(lotsParams);
                    }
                }
                data.put(PackOperation.getLotsField(), lotsArray);
            }
        }

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);

        JsonResponseHandler<ErpBooleanResponse> response = new JsonResponseHandler<ErpBooleanResponse>() {

            @Override
            public void onSuccess(ErpBooleanResponse response) {
                // The dialog stays open with a new message while the follow-up call runs.
                DialogUtil.setMessage(mActivity, dialog, R.string.progress_transfering_item);
                if(ErpService.getInstance().isV9Warehouse()){
                    if(ErpService.getInstance().isV11Only()){
                        DialogUtil.hideDialog(dialog);
                        finishTransfer(false);
                    } else {
                        // Moving less than planned asks the server to split first, e.g. 3 of a
                        // scaled 5; an equal or larger quantity finishes without a split.
                        if (quantity < scale(mPackOperation.getProductQTY())) {
                            WarehouseService.shared().splitPackOperation(mPackOperation.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                @Override
                                public void onSuccess(ErpBaseResponse response) {
                                    DialogUtil.hideDialog(dialog);
                                    // The dialog is hidden before the choice, because
                                    // proposeSplitPackOperation may show its own confirmation
                                    // dialog.
                                    proposeSplitPackOperation(() -> finishTransfer(true), () -> finishTransfer(false));
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(dialog);
                                }
                            });
                        } else {
                            DialogUtil.hideDialog(dialog);
                            finishTransfer(false);
                        }
                    }
                } else {
                    // In the other flow the operation is put in the cart, and the step finishes
                    // only after that call succeeds; the dialog closes either way.
                    WarehouseService.shared().putInCart(mPackOperation.getId(), new JsonResponseHandler<ErpBaseResponse>() {

                        @Override
                        public void onSuccess(ErpBaseResponse response) {
                            finishTransfer(false);
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(dialog);
                        }
                    });
                }

            }

            // Rejections and network failures also close the dialog, after the base handler has
            // run, and the user stays on this screen.
            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.hideDialog(dialog);
            }
        };

        mDataService.updateModel(data, mPackOperation.getId(), PackOperation.getModel(), response);
    }

    /**
     * Preference that additionally gates the receive-line menu item when the base module flag is
     * set.
     */
    private boolean isAllowApplyingAllQtyOfProduct(){
        return ErpPreference.isAllowApplyingAllQtyOfProductSetting(mActivity);
    }

    /**
     * True only when a product is selected, the server uses the v9 warehouse flow, the product's
     * tracking is serial or lot, lot tracking is enabled in the preferences, and the picking type
     * allows creating or choosing lots. It decides whether lots are required before a transfer.
     */
    private boolean productIsTrackingByLotOrSerialNumber(){
       return mProductData != null && ErpService.getInstance().isV9Warehouse() &&
               (mProductData.get("tracking").toString().equals(SERIAL_TYPE) ||
                       mProductData.get("tracking").toString().equals(LOT_TYPE)) && mLotEnabled &&
               (mStockPickingType.getCreateLotSetting() || mStockPickingType.getExistLotSetting());
    }

    /**
     * True when the picking type is the warehouse's input type; false whenever either one is
     * missing.
     */
    private boolean isInputZone() {
        return mStockPickingType != null && mWarehouse != null
                && mStockPickingType.getId().equals(mWarehouse.getInputType().getKey());
    }

    /**
     * splitAction splits and moveLessAction takes fewer items. Outside the input zone fewer items are
     * always taken. The two split settings and the two move-less settings decide without asking
     * the user.
     */
    private void proposeSplitPackOperation(Runnable splitAction, Runnable moveLessAction) {
        if (!isInputZone()) {
            moveLessAction.run();
            return;
        }
        // A null mSettings or any other setting value falls through to asking the user.
        if (mSettings != null) {
            switch (mSettings.askSplitOperation()) {
                case "always_move_less_items":
                case "move less":
                    moveLessAction.run();
                    return;
                case "split":
                case "always_split_line":
                    splitAction.run();
                    return;
                default:
                    break;
            }
        }

        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.split_operation)
                .setMessage(R.string.move_less_items)
                .setOkAction(R.string.split, splitAction)
                .setNegativeAction(R.string.take_less_items, moveLessAction)
                .show();
    }

    private void paramsForBindLotAndProduct(ArrayList<Object> lotsParams, ErpRecord activeParams, StockPackOperationLot lot) {
        lotsParams.add(0);
        lotsParams.add(Boolean.FALSE);
        activeParams.put("qty_todo", lot.getQTYTodo());
        activeParams.put("lot_name", Boolean.FALSE);
        if (mProductData.get("tracking").equals("serial")) {
            activeParams.put("qty", (int)lot.getQTYDone());
            activeParams.put("lot_id", lot.getLotId().getKey());
        } else {
            activeParams.put("qty", lot.getQTYDone());
            activeParams.put("lot_id", lot.getId());
        }
        activeParams.put("plus_visible", lot.getPlusVisible());
        lotsParams.add(activeParams);
    }

    /**
     * Picks the hint shown when lots are missing: in the v9 flow, creating lots for the input
     * picking type and managing them elsewhere; otherwise a plain insert-lot message.
     */
    private void generateLotErrorNotification(){
        if(ErpService.getInstance().isV9Warehouse()) {
            if(mStockPickingType.getId().equals(mWarehouse.getInputType().getKey())) {
                Toast.makeText(mActivity, R.string.create_serial_lot, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(mActivity, R.string.manage_serial_lot, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mActivity, R.string.insert_lot, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ignores anything but RESULT_OK. Package and lot results update state and redraw, a scan
     * result goes through onScan, and found records from the scanning screens are routed by
     * request code to the matching apply method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        // Read before branching; getSerializableExtra returns null when the result carries no
        // found record.
        ErpRecord result = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");

        if (requestCode == REQUEST_CODE_PACKAGE_MANAGEMENT) {
            // The package screen returns an updated operation, and the available quantity is reset
            // from it.
            mPackOperation = (PackOperation) data.getSerializableExtra("PackagesTransferActivity.RESULT_PACK_OPERATION");
            mCurrentAvailableValue = mPackOperation.getDynamicQTY();
            refreshUI();
        } else if (requestCode == REQUEST_CODE_SCAN) {
            onScan(data.getStringExtra("SCAN_RESULT"));
        } else if (requestCode == REQUEST_CODE_LOT_MANAGEMENT) {
            mLotsArray = (List<StockPackOperationLot>) data.getSerializableExtra(RESULT_EXTRA_LOTS_ARRAY);
            if (!ValueHelper.isEmpty(mLotsArray)){
                // Serial products count every serial as whole units through getCollectedAmount.
                // The target unit is briefly the operation's own, so the pad shows that amount
                // converted from the entry unit's type, and is then restored to mUoM. Status-0
                // entries are also sent to the server when the operation already had lots.
                if (mProductData.get("tracking").equals("serial")) {
                    mPackOperationUoM = mPackOperation.getUoM();
                    mInvNumPad.setInitialValue(Float.valueOf(convertValue(mUoM.getUoMType(), Double.valueOf(getCollectedAmount())).toString()));
                    mPackOperationUoM = mUoM;
                    if (!ValueHelper.isEmpty(mPackOperation.getLotsOdoo9())) {
                        callSerialNumberUpdate();
                    }
                } else {
                    // Lot products sum the float done quantities, and each lot also gets the key
                    // of its lot pair stored as a plain lot_id field.
                    float qtyCount = 0;
                    for (StockPackOperationLot lot : mLotsArray) {
                        qtyCount = qtyCount + lot.getQTYDone();
                        if (lot.getLotId() != null && lot.getLotId().getKey()!= null) {
                            lot.put("lot_id", lot.getLotId().getKey());
                        }
                    }
                    mPackOperationUoM = mPackOperation.getUoM();
                    mInvNumPad.setInitialValue(Float.valueOf(convertValue(mUoM.getUoMType(), Double.valueOf(qtyCount)).toString()));
                    mPackOperationUoM = mUoM;
                }
                refreshUI();
                return; // prevent next instruction call
            } else {
                // An empty lot list only shows a toast; mLotsArray stays empty and the method
                // falls through to the switch.
                Toast.makeText(mActivity, R.string.lot_empty, Toast.LENGTH_SHORT).show();
            }
        }

        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                // A scanned lot record carries product_id, so its product is searched and applied
                // instead of the lot itself.
                if (result.contains("product_id")) {
                    StockProductionLot lot = new StockProductionLot(result);
                    manualProductSearch(lot.getProduct());
                } else {
                    applyProduct(result);
                }
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySource(result);
                break;

            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestination(result);
                break;
        }
    }

    /**
     * Rebuilds the search profiles on every scan. While the source is unconfirmed and its button
     * enabled, a code is tried as a source location, otherwise as a destination; then as packaging
     * and product, plus product owner when owner tracking is on.
     */
    @Override
    public void onScan(String code) {
        List<ItemSearchTask.SearchProfile> searchTypes = new ArrayList<>();

        if (mSourceData == null && mSourceButton.isEnabled()) {
            searchTypes.add(mSourceProfile);
        } else {
            searchTypes.add(mDestinationProfile);
        }
        searchTypes.add(mPackagingTypeProfile);
        searchTypes.add(mProductProfile);
        if(ErpPreference.isTrackingOwner(mActivity)) {
            searchTypes.add(mProductOwnerProfile);
        }
        setSearchProfile(Stream.of(searchTypes).toArray(size -> new ItemSearchTask.SearchProfile[size]));

        super.onScan(code);
    }

    /**
     * Routes a found record to the apply method for its format and logs the matching event; a
     * missing record shows the scanned code in a wrong-scan message, and an unknown format is
     * ignored.
     */
    @Override
    protected void processScanResult(String code, int format, ErpRecord result) {
        if (result == null) {
            String message = getString(R.string.toast_format_no_items_found_for_barcode, code);
            showWrongScan(message);
        } else {
            switch (format) {
                case REQUEST_CODE_SCAN_PRODUCT:
                    applyProduct(result);
                    Events.eventPickingTransfer("scan_product");
                    break;
                case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                    applySource(result);
                    Events.eventPickingTransfer("scan_source");
                    break;
                case REQUEST_CODE_SCAN_DEST_LOCATION:
                    applyDestination(result);
                    Events.eventPickingTransfer("scan_dest");
                    break;
                case REQUEST_CODE_SCAN_PACKAGING_TYPE:
                    applyProductPackage(new ProductPackaging(result));
                    Events.eventPickingTransfer("scan_packaging");
                    break;
            }
        }
    }

    /**
     * Truncates each lot's done quantity before adding, so 1.7 and 2.9 give 1 + 2 = 3. mLotsArray
     * must not be null.
     */
    public int getCollectedAmount() {
        int qtySum = 0;
        for (StockPackOperationLot lot : mLotsArray ) {
            qtySum += (int) lot.getQTYDone();
        }
        return qtySum;
    }

    private void showToast(String message){
        DialogUtil.showWrongToast(mActivity, message);
    }

    /**
     * Sends only status-0 entries to the server and returns early when there are none; the
     * response is not used.
     */
    private void callSerialNumberUpdate(){
        List<StockPackOperationLot> updateList = new ArrayList<>();
        for (StockPackOperationLot item : mLotsArray){
            if (item.getStatus() == 0){
                updateList.add(item);
            }
        }

        if(updateList.size() == 0){
            return;
        }
        WarehouseService.shared().performLotUpdate(updateList, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
            }
        });
    }

    /**
     * Ignored while the destination button is disabled. A destination differing from both the
     * current selection and the operation's planned destination is refused unless the settings
     * allow a change, in which case a toast notes the change.
     */
    protected void applyDestination(ErpRecord destination) {
        if (!mDestinationButton.isEnabled()) {
            return;
        }
        if(!ValueHelper.equals(mDestinationData , destination)
                && !(mPackOperation != null && ValueHelper.equals(mPackOperation.getDestination(), destination))){
            if (!mSettings.isAllowChangeOfDestination()) {
                Toast.makeText(mActivity, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(mActivity, "location changed", Toast.LENGTH_SHORT).show();
            }
        }
        mDestinationData = destination;
        refreshUI();
    }

    /**
     * Accepts a different source location only if it holds stock of the operation's product. Only
     * quants without a reservation are summed, and the location is set only when that sum is above
     * 0; quants of 4 all reserved leave the source unset. The shortage toast appears only when the
     * picking has a product id.
     */
    private void searchQuantsForLocation(final ErpRecord sourceData){
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        Object[] domain = new Object[3];
        domain[0] = OEDomain.eq("location_id", sourceData.getId());
        domain[1] = OEDomain.eq("product_id", mPackOperation.getProduct().getKey());
        // The third domain term restricts the location type as configured in the default warehouse
        // config.
        domain[2] = DefaultWarehouseConfig.getLocationTypeForSearchQuants();

        Set<String> fields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        ErpDataService dataService = ErpService.getInstance().getDataService();
        JsonResponseHandler responseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                float sum = 0;
                if(response.getResult() != null && response.getResult().getRecords() != null) {
                    List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                    for (StockQuantity quantity : quants) {
                        if (quantity.getReservationId() == null) {
                            sum += quantity.getQuantity();
                        }
                    }
                }
                if(sum > 0) {
                    mSourceData = sourceData;
                    refreshUI();
                } else {
                    if (mPicking != null && mPicking.getProductId() != null) {
                        showToast(getString(R.string.there_are_not_enough_items_of_product,
                                mPackOperation.getProduct().getValue(), sourceData.getDisplayName()));
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }
        };
        dataService.loadData("stock.quant", fields, null, domain, ErpPageController.unlimitedUnsorted(), responseHandler, true);
    }

    /**
     * Clears the current source first, so the screen shows it as unconfirmed while checks run. The
     * operation's own location is confirmed after its display name is reloaded; another location
     * is checked for stock when the settings allow a change, and refused otherwise. refreshUI
     * disables this button whenever there is no operation.
     */
    protected void applySource(ErpRecord source) {
        if (!mSourceButton.isEnabled()) {
            return;
        }

        mSourceData = null;
        refreshUI();

        if(source != null) {
            if(!ValueHelper.eq(source, mPackOperation.getLocation().getKey())) {
                if (mSettings.isChangeSourceLocation()) {
                    searchQuantsForLocation(source);
                } else {
                    showWrongScan(R.string.toast_invalid_location);
                }
            } else {
                final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, mActivity);
                mDataService.getModelName(mSourceProfile.modelName, source.getId(), new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        // Only the first returned name pair is used to rebuild the source record.
                        ErpIdPair erpIdPair = response.result.get(0);
                        mSourceData = new ErpRecord(erpIdPair);
                        refreshUI();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
            }
        }
    }

    private void setProductIcon() {
        setProductIcon(mProductData);
    }

    /**
     * Shows the product image only when the show-image preference is on.
     */
    private void setProductIcon(ErpRecord productData) {
        if (ErpPreference.isShowImageSetting(mActivity)) {
            mProductButton.setImage(new ProductVariant(productData));
        }
    }

    /**
     * Adds one to the current pad value, e.g. a pad showing 4 becomes 5.
     */
    private void incrementQuantityValue() {
        mInvNumPad.setInitialValue(Float.valueOf(getQtyValue().toString()) + 1);
    }

    /**
     * Reads the quantity from the pad's text view, dropping one trailing comma left while typing
     * decimals, so "12," becomes 12.
     */
    private Double getQtyValue() {
        String value = mItemsCountView.getText().toString();
        value = (value.endsWith(",")) ? value.substring(0, value.length() - 1) : value;
        return ValueHelper.dataToDouble(value);
    }

    /**
     * Adds the package quantity to the pad. For another product, the product is applied first and
     * the package adds its quantity minus one, because applying a product increments the pad by
     * one itself: pad 0 and package 12 end at 11 + 1 = 12.
     */
    public void applyProductPackage(ProductPackaging packaging) {
        if (mProductData != null && mProductData.getId().equals(packaging.getProduct().getKey())) {
            mInvNumPad.setInitialValue((float)(getQtyValue() + packaging.getDoubleValue("qty")));
        } else {
            Runnable successAction = () -> mInvNumPad.setInitialValue((float)(getQtyValue() + packaging.getDoubleValue("qty") - 1));
            manualProductSearch(packaging.getProduct(), successAction);
        }
    }

    public void applyProduct(final ErpRecord product) {
           if(product == null){
               return;
           }

        // Rescanning the selected product counts one more unit and enables clearing on the pad.
        if(mProductData != null){
            if(mProductData.getId().equals(product.getId())){
                incrementQuantityValue();
                mInvNumPad.setClearEnabled();
                refreshUI();
                return;
            }
        } else if(mTodoMode){
            refreshUI();
            if(!product.getId().equals(mPackOperation.getProduct().getKey())){
                showWrongScan(R.string.toast_invalid_product_scanned);
            } else {
                Set<String> fields = new HashSet<>();
                fields.add("name");
                fields.add("uom_id");
                fields.add("product_tmpl_id");
                fields.add("display_name");
                fields.add("tracking");
                fields.add("packaging_ids");
                fields.add("ean13");

                final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
                mDataService.loadFormData(MODEL_PRODUCT, product.getId(), fields, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        incrementQuantityValue();
                        // Checked again because the response arrives later and the mode can change
                        // in between.
                        if (mTodoMode) {
                                mProductData = response.getResult().get(0);

                                setProductIcon();
                                if (ErpService.getInstance().isV11Only()){
                                    refreshUI();
                                } else {
                                    // checkBoxTracking draws the screen on every result path, so
                                    // no separate refreshUI is needed here.
                                    checkBoxTracking();
                                }
                                setAdditionText(new ProductVariant(mProductData));
                            }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
            }
        } else {
            // Free mode forgets the previous operation and selections before searching, so the
            // screen shows an empty state meanwhile.
            mPackOperation = null;
            mSourceData = null;
            mDestinationData = null;
            refreshUI();

            // Open operations are found by processed false, or by remaining_qty above 0 when the
            // v10 flag is set, limited to this product and this picking.
            Object[] domain = {
                    (!ErpService.getInstance().isV10())
                            ? OEDomain.eq(PackOperation.getFieldProcessed(), "false")
                            : new Object[]{ "remaining_qty", ">", 0 },
                    OEDomain.eq("product_id", product.getId()),
                    OEDomain.eq("picking_id", mPicking.getId())
            };

            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
            mDataService.loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                @Override
                public void onSuccess(ErpDataResponse response) {
                    List<ErpRecord> records = response.getResult().getRecords();
                    // No open operation shows a message naming the product; the dialog still
                    // closes in onFinish.
                    if (records.isEmpty()) {
                        showNoOperationsMessage(product);
                        return ;
                    }
                    // In the v9 flow the first unprocessed operation is taken; when only one
                    // record exists and its done quantity already equals its planned one, a wrong
                    // scan is reported.
                    if(ErpService.getInstance().isV9Warehouse()){
                        List<PackOperation> undoneList = new ArrayList<>();
                        for (ErpRecord e : records){
                            PackOperation item = new PackOperation(e);
                            if (!item.isProcessed()) {
                                undoneList.add(item);
                            }
                            if(records.size() == 1) {
                                if(item.getDoneQTY() == item.getProductQTY() ){
                                    showWrongScan(R.string.toast_product_already_moved);
                                }
                            }
                        }
                        if (!undoneList.isEmpty()) {
                            mPackOperation = undoneList.get(0);
                            mCurrentAvailableValue = mPackOperation.getDynamicQTY();
                        }
                    } else {
                        mPackOperation = new PackOperation(records.get(0));
                        mCurrentAvailableValue = mPackOperation.getDynamicQTY();
                    }
                    // The location buttons are narrowed to the chosen operation's own source and
                    // destination.
                    mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getLocation()));
                    mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getDestination()));

                    final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

                    Set<String> fields = new HashSet<>();
                    fields.add("name");
                    fields.add("uom_id");
                    fields.add("tracking");
                    fields.add("product_tmpl_id");
                    fields.add("display_name");
                    fields.add("packaging_ids");
                    fields.add("ean13");
                    // The product load increments the pad and runs verifyDecimal again once the
                    // product is known.
                    mDataService.loadFormData(MODEL_PRODUCT, product.getId(), fields, new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse response) {
                            mProductData = response.getResult().get(0);
                            setProductIcon();
                            incrementQuantityValue();
                            verifyDecimal();
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(dialog);
                        }
                    });
                    // Runs as soon as the operation is chosen, before the product fields arrive,
                    // so the unit setup chain runs twice in this path.
                    verifyDecimal();
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(dialog);
                }
            }, true);
        }
    }

    /**
     * Saves the decimal flag and chosen lots so onCreate can restore them; the list is cast to
     * Serializable for the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_DECIMAL_ENABLED, isDecimalEnabled);
        outState.putSerializable(LOT_DATA,(Serializable) mLotsArray);
    }

    /**
     * Loads the operation's unit; processUnitOfMeasure then sets decimals and both units, and
     * loadWarehouse continues the chain. Without a unit on the operation it goes straight to
     * loadWarehouse.
     */
    private void verifyDecimal(){
        ErpIdPair uoMRecord = mPackOperation.getUnitOfMeasure();
        if (uoMRecord == null) {
            loadWarehouse();
        } else {
            ErpId uomId = uoMRecord.getKey();
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            JsonResponseHandler<FormDataResponse> responseHandler = new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));
                    processUnitOfMeasure(uom);
                    loadWarehouse();
                    DialogUtil.hideDialog(dialog);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(dialog);
                }
            };
            mDataService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(uomId), null, responseHandler);
        }
    }

    /**
     * A rounding below 1, such as 0.01, enables decimal entry, while a rounding of 1 leaves whole
     * numbers. The unit is stored on the operation and becomes both target and entry unit, so
     * conversions return the value up to three-decimal rounding until the user picks another unit.
     */
    protected void processUnitOfMeasure(UnitOfMeasure uomRecord) {
        if (uomRecord.getRounding() < 1) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        }
        mPackOperation.setUnitOfMeasure(uomRecord);
        mPackOperationUoM = uomRecord;
        setUnitOfMeasure(uomRecord);
    }

    /**
     * Sets only the entry unit; the target unit is left as it is.
     */
    protected void setUnitOfMeasure(UnitOfMeasure uomRecord) {
        mUoM = uomRecord;
    }

    /**
     * Waves use zone settings, with cluster settings when cluster picking, while ordinary
     * transfers use the warehouse and picking type.
     */
    private void loadSettings() {
        if(isReceivingWave){
            if(isClusterPicking) {
                mSettings = WHTransferSettings.
                        getInstance(getActivity(), StockPickingZone.CLUSTER_PICKING).
                        getClusterPickingSettings(mActivity);
            }else{
                mSettings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.PICKING_WAVE);
            }
        } else {
            mSettings = WHTransferSettings.getInstance(getActivity(), mWarehouse, mStockPickingType);
        }
    }

    private void loadWarehouse() {
        loadSettings();
        if(!mSettings.isShowAvailableCount()){
            if(mUomButton!= null){
                mUomButton.setVisibility(View.GONE);
            }
            mQTYLabel.setClickable(false);
        }
        if (mTodoMode && !mSettings.isConfirmProduct()) {
            autoFillProduct();
        } else {
            if (ErpService.getInstance().isV11Only()) {
                refreshUI();
            } else {
                checkBoxTracking();
            }
            setImageProduct();
        }
    }

    /**
     * Runs a second search for any open operation in the picking: a successful search shows the
     * invalid-product message, and a failed one shows the no-operations message, both naming the
     * product.
     */
    private void showNoOperationsMessage(final ErpRecord product) {
        Set<String> fieldsToRead = new HashSet<>();
        fieldsToRead.add("id");

        Object[] domain = {
                (!ErpService.getInstance().isV10())
                        ? OEDomain.eq(PackOperation.FIELD_PROCESSED, "false")
                        : new Object[]{ "remaining_qty", ">", 0 },
                OEDomain.eq("picking_id", mPicking.getId())
        };

        JsonResponseHandler searchResponse = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                if(!isAdded()){
                    return;
                }
                String message = getString(R.string.toast_invalid_product, product.getName());
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(!isAdded()){
                    return;
                }
                String message = getString(R.string.toast_no_operations_with_product_no_count, product.getName());
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        };
        ErpService.getInstance().getDataService().loadSearchData(PackOperation.getModel(), fieldsToRead, null, domain, searchResponse, true);
    }

    /**
     * Recomputes the whole screen from state and is called after every change. A missing
     * selection, a quantity outside the allowed range or missing lots leaves confirm disabled. It
     * also writes state: without source confirmation the operation's location becomes mSourceData,
     * and without destination confirmation its destination becomes the default.
     */
    protected synchronized void refreshUI() {
        if (mMainLayout.getVisibility() != View.VISIBLE) {
            mMainLayout.setVisibility(View.VISIBLE);
        }
        ErpIdPair location = null;
        ErpIdPair destination = null;
        ErpIdPair product = null;

        boolean canApply = true;
        boolean confirmEnabled = true;

        if (mPackOperation != null) {
            location = mPackOperation.getLocation();
            if (!mSettings.isConfirmSourceLocation()) {
                mSourceData = new ErpRecord(mPackOperation.getLocation());
            }
            destination = mPackOperation.getDestination();
            if(!mSettings.isConfirmDestinationLocation()){
                if (mDestinationData == null) {
                    mDestinationData = new ErpRecord(destination);
                }
                mDestinationButton.setTitle(mDestinationData.getName());
            } else {
                // When the destination must be confirmed, the planned one is only shown as a hint
                // until it is scanned.
                if (mDestinationData == null) {
                    mDestinationButton.setTitle(destination.getValue(), false);
                    canApply = false;
                } else {
                    mDestinationButton.setTitle(mDestinationData.getName());
                }
            }

            product = mPackOperation.getProduct();
        }

        if (mSourceData != null) {
            String locationString = mSourceData.getDisplayName();
            // A source package, when present, is shown together with the location name.
            if (mPackOperation != null && mPackOperation.getErpIdPair("package_id") != null) {
                locationString = getString(R.string.format_location_with_package, mPackOperation.getErpIdPair("package_id").getValue(), mSourceData.getName());
            }
            mSourceButton.setTitle(locationString);
        } else {
            mSourceButton.reset();
            if (location != null) {
                mSourceButton.setTitle(location.getValue(), false);
            }
            canApply = false;
        }

        if (mProductData != null) {
            if(mProductData.getDisplayName()!= null) {
                mProductButton.setTitle(mProductData.getDisplayName());
            } else {
                mProductButton.setTitle(mProductData.getName());
            }
        } else {
            mProductButton.reset();
            if (mTodoMode && product != null) {
                mProductButton.setTitle(product.getValue(), false);
                ErpRecord placeholderProduct = new ErpRecord(product);
                setProductIcon(placeholderProduct);
            }
            canApply = false;
        }

        if (mDestinationData != null) {
            String destinationString = mDestinationData.getName();
            if (mPackOperation != null
                    && mPackOperation.getErpIdPair("result_package_id") != null) {
                destinationString = getString(R.string.format_location_with_package, mPackOperation.getErpIdPair("result_package_id").getValue(), mDestinationData.getName());
            }
            mDestinationButton.setTitle(destinationString);
        } else {
            mDestinationButton.reset();
            if (destination != null) {
                mDestinationButton.setTitle(destination.getValue(), false);
            }
            canApply = false;
        }

        if (mPackOperation != null) {
            mSourceButton.setEnabled(true);
            mDestinationButton.setEnabled(true);

            // Same parsing as getQtyValue, rounded to three decimals for the range check.
            String value = mItemsCountView.getText().toString();
            value = (value.endsWith(",")) ? value.substring(0, value.length() - 1) : value;
            double qty = scale(ValueHelper.dataToDouble(value));
            boolean isEnableOverFlow = mSettings.isEnableOverFlow();
            if(mSettings.isShowAvailableCount()) {
                double maximum = scale(mPackOperation.getDynamicQTY());
                // Without overflow the quantity must be above 0 and at most the available maximum,
                // so 7 against 5 blocks confirm; with overflow any positive amount passes.
                canApply &= isEnableOverFlow ? qty > 0 : qty > 0 && qty <= maximum;

                Double dataDouble = ValueHelper.dataToDouble(getQtyValue());

                // The available amount is converted into the entry unit when one is loaded.
                mCurrentAvailableValue = (mUoM == null) ? (Double) mCurrentAvailableValue : convertValue(mUoM.getUoMType(), (Double) mCurrentAvailableValue);
                // Green when the pad equals the available amount, yellow when it is positive but
                // smaller, red otherwise: 3 of 5 is yellow, while 6 of 5 or 0 of 5 is red.
                int qtyColor = R.color.green;
                if (dataDouble > 0 && dataDouble < mCurrentAvailableValue) {
                    qtyColor = R.color.yellow;
                } else if (!dataDouble.equals(mCurrentAvailableValue)) {
                    qtyColor = R.color.red;
                }
                // Decimal mode shows up to three fraction digits; whole mode rounds down, so 4.9
                // is shown as 4.
                DecimalFormat myFormatter = isDecimalEnabled
                        ? new DecimalFormat("#,###,###.###")
                        : new DecimalFormat("#,###,###,###");
                if (!isDecimalEnabled) {// for prevent rounding of quantity
                    myFormatter.setRoundingMode(RoundingMode.DOWN);
                }
                String units = myFormatter.format(mCurrentAvailableValue);
                String uom = "Unit(s)";
                if (mUoM != null) {
                    uom = mUoM.getDisplayName();
                } else if (mPackOperation.getUnitOfMeasure() != null) {
                    uom = mPackOperation.getUnitOfMeasure().getValue();
                }

                // The color resource is turned into hex, and the first two characters, the alpha
                // byte, are dropped to leave the RGB part for the HTML label.
                String formatQty = getString(R.string.format_qty_wo, Integer.toHexString(getResources().getColor(qtyColor)).substring(2), units, uom);
                mQTYLabel.setText(Html.fromHtml(formatQty));
            }
        } else {
            mSourceButton.setEnabled(false);
            mDestinationButton.setEnabled(false);
            canApply = false;
            mQTYLabel.setText(R.string.label_qty);
        }
        // Tracked products also need chosen lots before the transfer can be applied.
        if(productIsTrackingByLotOrSerialNumber()){
            canApply &= (mLotsArray != null);
        }
        if(productIsTrackingByLotOrSerialNumber() && mLotsArray == null){
            // confirm button opens lot/serial management instead of transferring
            mInvNumPad.setConfirmListener(view -> askToCreateOrChangeLot());
            if (mProductData.get("tracking").toString().equals(SERIAL_TYPE)) {
                mInvNumPad.setConfirmTitle(R.string.add_serial);
            } else {
                mInvNumPad.setConfirmTitle(R.string.add_lot);
            }
        } else {
            // Restores the transfer action once lots are chosen or not needed, and only then does
            // confirm follow canApply.
            mInvNumPad.setConfirmListener(view -> performTransfer());
            mInvNumPad.setConfirmTitle(R.string.apply_quantity);
            confirmEnabled = canApply;
        }
        mInvNumPad.setConfirmEnabled(confirmEnabled);
        // Rebuilds the options menu so item visibility follows the new state.
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * The suggest-next-product setting is read only for cluster picking; any other mode returns
     * false.
     */
    private boolean isSuggestNextProdForCP() {
        if(isClusterPicking){
            return mSettings.isSuggestNextProductForCluster();
        }
        return false;
    }

    /**
     * Matches the cluster marker note either as raw text or after stripping HTML and trimming,
     * ignoring case.
     */
    private boolean isClusterPickingCreated() {
        if(mPicking != null && !ValueHelper.isEmpty(mPicking.getNote())){
           if("cluster picking was created".equalsIgnoreCase(mPicking.getNote())){
               return true;
           }
           String noteText = Html.fromHtml(mPicking.getNote()).toString();
              return !ValueHelper.isEmpty(noteText) && "cluster picking was created".equalsIgnoreCase(noteText.trim());
        }
        return false;
    }

    /**
     * Rounds to three decimals, half up, e.g. 1.2345 becomes 1.235.
     */
    private double scale(double value) {
        return BigDecimal.valueOf(value).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Shows the given toast and returns false when the argument is null.
     */
    private boolean validate(Object arg, int toast) {
        if (arg == null) {
            Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void countChanged() {
        refreshUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wh_transfer, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setActionBarSubTitle("");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (mPackOperation == null) {
                item.setVisible(false);
            } else {
                if (item.getItemId() == R.id.menu_wh_create_change_lot) {
                    item.setVisible(mLotEnabled);
                    item.setTitle(R.string.label_create_change_lot);
                }
                if (item.getItemId() == R.id.menu_receive_line) {
                    if(ErpPreference.getIsVentorBaseModuleInstalled(mActivity)){
                        item.setVisible(isAllowApplyingAllQtyOfProduct() && (mTodoMode || mProductData != null) && !productIsTrackingByLotOrSerialNumber());
                    } else {
                        item.setVisible((mTodoMode || mProductData != null) && !productIsTrackingByLotOrSerialNumber());
                    }
                }
                if (item.getItemId() == R.id.menu_action_skip) {
                    item.setVisible(mTodoMode);
                }
                if (item.getItemId() == R.id.menu_info) {
                    boolean isVisibleProductInfo = false;
                    if (mProductData != null) {
                        isVisibleProductInfo = true;
                    } else if (mPackOperation != null && mPackOperation.getProduct() != null) {
                        isVisibleProductInfo = true;
                    }
                    item.setVisible(isVisibleProductInfo);
                }
                if (item.getItemId() == R.id.menu_unit_of_measure) {
                    item.setVisible(true);
                }
                if (item.getItemId() == R.id.menu_put_in_pack){
                    item.setVisible(false);
                }
                if (item.getItemId() == R.id.menu_packages) {
                    item.setVisible(isBoxEnabled);
                }
                if (item.getItemId() == R.id.menu_keyboard) {
                    if (ErpPreference.isKeyboardSetting(mActivity)) {
                        item.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                        item.setVisible(true);
                    }
                }
                if (item.getItemId() == R.id.menu_scrap) {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * Each handled item logs its analytics event and runs its action; unknown items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_wh_create_change_lot) {
            Events.eventPickingTransfer("manage_serials");
            askToCreateOrChangeLot();
            return true;
        }
        if (itemId == R.id.menu_action_skip) {
            Events.eventPickingTransfer("skip");
            skipTransfer();
            return true;
        }
        if (itemId == R.id.menu_receive_line) {
            Events.eventPickingTransfer("receive_line");
            receiveLine();
            return true;
        }
        if (itemId == R.id.menu_moves_history) {
            Events.eventPickingTransfer("history");
            openProductHistory();
            return true;
        }
        if (itemId == R.id.menu_packages) {
            Events.eventPickingTransfer("packages");
            transferToPackagesScreen();
            return true;
        }
        if (itemId == R.id.menu_unit_of_measure) {
            Events.eventPickingTransfer("uom_top");
            loadUnitsOfMeasure();
            return true;
        }
        if (itemId == R.id.menu_info) {
            Events.eventPickingTransfer("product_info");
            openProductInfo();
            return true;
        }
        if (itemId == R.id.menu_keyboard) {
            // Toggles the pad, then rebuilds the menu so the keyboard icon matches the new state.
            mInvNumPad.openHideKeyboard();
            mActivity.invalidateOptionsMenu();
            Events.eventPickingTransfer(Events.getKeyboardEvent(mInvNumPad.isVisibility()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows info for the confirmed product, or for the operation's product when none is confirmed
     * yet.
     */
    private void openProductInfo() {
        if (mPackOperation != null) {
            ErpId productId;
            if(mProductData != null){
                productId = mProductData.getId();
            } else{
                productId= mPackOperation.getProduct().getKey();
            }
            Intent productIntent = new Intent(getActivity(), InfoActivity.class);
            productIntent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
            startActivity(productIntent);
        }
    }

    /**
     * Opens the package screen for the operation within its warehouse zone; the updated operation
     * comes back through onActivityResult.
     */
    private void transferToPackagesScreen() {
        if(mPackOperation != null){
           StockPickingZone warehouseZone = WHTransferSettings.getTypeOfWarehouseZone(mWarehouse, mStockPickingType);

            Intent intent = PackagesTransferActivity.getInstance(getActivity(), mPackOperation, warehouseZone);
            startActivityForResult(intent, REQUEST_CODE_PACKAGE_MANAGEMENT);
        }
    }

    /**
     * Replaces the content with the product's move history and adds it to the back stack, so back
     * returns here.
     */
    private void openProductHistory() {
        if (mProductData != null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(mProductData, true);
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            Toast.makeText(mActivity, R.string.toast_transfer_no_product, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the pad with the part of the operation's product quantity not yet done and takes its locations as
     * confirmed before transferring. performTransfer adds this to the operation's existing done
     * quantity.
     */
    private void receiveLine() {
        if(mPackOperation == null){
            Toast.makeText(mActivity, R.string.no_target_operation, Toast.LENGTH_SHORT).show();
        } else {
            Set<String> fields = new HashSet<>();
            fields.add("name");
            fields.add("uom_id");
            fields.add("tracking");
            fields.add("product_tmpl_id");
            fields.add("display_name");
            fields.add("packaging_ids");
            fields.add("ean13");

            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
            // The product is loaded first because performTransfer requires mProductData; the pad
            // then gets the planned minus the done quantity, e.g. 10 planned with 4 done puts 6.
            mDataService.loadFormData(MODEL_PRODUCT, mPackOperation.getProduct().getKey(), fields, new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    mProductData = response.getResult().get(0);
                    mItemsCountView.setText(String.valueOf(mPackOperation.getProductQTY() - mPackOperation.getDoneQTY()));
                    mSourceData = new ErpRecord(mPackOperation.getLocation());
                    mDestinationData = new ErpRecord(mPackOperation.getDestination());
                    performTransfer();
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(dialog );
                }
            });
        }
    }

    private void autoFillProduct(){
        if(!mTodoMode || mPackOperation == null){
            Toast.makeText(mActivity, R.string.no_target_operation, Toast.LENGTH_SHORT).show();
        } else {
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
            mDataService.loadFormData(MODEL_PRODUCT,
                    mPackOperation.getProduct().getKey(), ProductVariant.fields(ProductVariant.getFields()),
                    new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse response) {
                                mProductData = response.getResult().get(0);
                                setProductIcon();
                                if (ErpService.getInstance().isV11Only()){
                                    refreshUI();
                                } else {
                                    checkBoxTracking();
                                }
                                setAdditionText(new ProductVariant(mProductData));
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                            }
                    }
            );
        }
    }

    /**
     * Loads the operation's product only to show its image and extra text; it does not confirm the
     * product.
     */
    private void setImageProduct() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        mDataService.loadFormData(MODEL_PRODUCT,
                mPackOperation.getProduct().getKey(), ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        ErpRecord proData = response.getResult().get(0);
                        setProductIcon(proData);
                        ProductVariant product = new ProductVariant(proData);
                        setAdditionText(product);
                    }
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Acts only under the custom behavior checked here and when the product has the custom text.
     * The picking type name chooses one of two variants, and without a picking type the generic
     * text is shown.
     */
    private void setAdditionText(ProductVariant product) {
        if(ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI)){
            if(product != null && !ValueHelper.isEmpty(product.getCustomMinisch())){
                if(mPicking.getPickingType() !=  null){
                    if(mPicking.getPickingType().getValue().contains("Adl")){
                        mProductButton.setAdditionText(product.getCustomMinischAdliswil());
                    } else {
                        mProductButton.setAdditionText(product.getCustomMinischWittenbach());
                    }
                } else{
                    mProductButton.setAdditionText(product.getCustomMinisch());
                }
            }
        }
    }

    /**
     * Requires an operation, a confirmed source, the picking type and a product. The v8 flow asks
     * for a lot name and creates it, then reloads the operation; the other flows open lot or
     * serial management with the allowed create and choose options.
     */
    private void askToCreateOrChangeLot() {
        if (mPackOperation == null || mSourceData == null) {
            Toast.makeText(mActivity, R.string.toast_lot_find_product_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mStockPickingType == null || mProductData == null) {
            Toast.makeText(mActivity, R.string.toast_lot_find_product_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (ErpService.getInstance().isV8()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(null);

            final EditText editText = new EditText(mActivity);
            editText.setHint(R.string.hint_create_lot);
            editText.setSingleLine(true);
            editText.setBackgroundColor(getResources().getColor(R.color.transparent));
            editText.setImeActionLabel(getString(R.string.create), EditorInfo.IME_ACTION_DONE);
            final Runnable positiveCallback = new Runnable() {
                @Override
                public void run() {
                    String lotName = editText.getText().toString();
                    // An empty name sends false instead of a name.
                    Object lot = (ValueHelper.isEmpty(lotName)) ? Boolean.FALSE : lotName;
                   final ErpId packOperationId = mPackOperation.getId();

                   final Runnable onFinish = new Runnable() {
                       @Override
                       public void run() {
                           loadPackOperation( packOperationId);
                       }
                   };
                   WarehouseService.shared().createLot(mActivity, packOperationId, lot, onFinish);
                }
            };

            builder.setView(editText);
            builder.setPositiveButton(R.string.dialog_create_lot, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveCallback.run();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            final AlertDialog dialog = builder.create();
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The done action or the Enter key creates the lot and closes the dialog, like
                    // the positive button.
                    if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        positiveCallback.run();
                        DialogUtil.hideDialog(dialog);
                    }
                    return false;
                }
            });
            DialogUtil.showDialog(dialog);
        } else {
            if (!mStockPickingType.getCreateLotSetting() && !mStockPickingType.getExistLotSetting()) {
                Toast.makeText(mActivity, "Product or Stock type not allowed manage lots", Toast.LENGTH_SHORT).show();
                return;
            }
            // 1 - create only, 2 - choose existing only, 3 - create and choose
            int lotAllowed = 0;
            if (!mStockPickingType.getExistLotSetting() && mStockPickingType.getCreateLotSetting()) {
                lotAllowed = 1;
            } else if (mStockPickingType.getExistLotSetting() && !mStockPickingType.getCreateLotSetting()) {
                lotAllowed = 2;
            } else if (mStockPickingType.getExistLotSetting() && mStockPickingType.getCreateLotSetting()) {
                lotAllowed = 3;
            }
            // Tells the management screen whether this picking type is the warehouse's input type.
            boolean inputStock = mWarehouse.getInputType().getKey().equals(mStockPickingType.getId());
            if (mProductData.get("tracking").equals(LOT_TYPE)) {
                Intent intent = LotManagementActivity.newInstance(mActivity, mPackOperation.getLotsOdoo9(), lotAllowed, mPackOperation, inputStock);
                mActivity.startActivityForResult(intent, REQUEST_CODE_LOT_MANAGEMENT);
            } else if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
                Intent intent = SerialNumberManagementActivity.newInstance(mActivity, mPackOperation.getLotsOdoo9(), lotAllowed, mPackOperation, mPackOperation.getRemainingQTY(), inputStock);
                mActivity.startActivityForResult(intent, REQUEST_CODE_LOT_MANAGEMENT);
            }
        }
    }

    /**
     * Applies the product without any extra action after it.
     */
    private void manualProductSearch(ErpIdPair product) {
        Runnable successAction = () -> {};
        manualProductSearch(product, successAction);
    }

    /**
     * Forwards hardware keys to the pad once it exists; returns false otherwise.
     */
    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    /**
     * Loads the product record and applies it. successAction runs right after applyProduct
     * returns, which can be before that method's own asynchronous loads finish.
     */
    private void manualProductSearch(ErpIdPair product, Runnable successAction) {
        ErpService.getInstance().getDataService().loadModelData(MODEL_PRODUCT, Collections.singleton(product.getKey()), ProductVariant.fields(ProductVariant.getFields()),  new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                applyProduct(response.getResult().get(0));
                successAction.run();
            }
        }, true);
    }
}
