/*
 * Builds an inventory adjustment from products and locations that the user scans or picks by hand,
 * then hands them to InventoryService. Scans and picker results go through applyProduct and
 * applyLocation, which keep newest-first lists in mProductDatas and mTargetLocations; each change
 * calls updateScreenData to refresh the message, the list adapter and the save button. Behaviour
 * splits on ErpService.isV13(): on v13 the lists build up, while otherwise each apply replaces its
 * list with one record, and a product triggers a stock.quant lookup that selects or asks for its
 * location. Saving sends the lists, or the single last records when both lists are empty, with a
 * "zero" or "counted" mode taken from the settings.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.CreateInventoryAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.remote.InventoryService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Fragment for create new inventories
 *
 */
public class NewInventoryFragment extends BaseScannerFragment implements ModelPickerDialogFragment.ModelPickerListener {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.NewInventoryFragment";
    /**
     * Filter type sent on save when no product is listed, so the inventory covers locations only.
     */
    public static final String INVENTORY_LOCATION_FILTER = "none";
    /**
     * Filter type sent on save when at least one product is listed.
     */
    private static final String INVENTORY_PRODUCT_FILTER = "product";
    /**
     * Bundle keys for saved state; only the last single location, product and filter type are
     * stored, never the two lists.
     */
    private static final String TARGET_LOCATION_SAVE_STATE = "TARGET_LOCATION_SAVE_STATE";
    private static final String PRODUCT_DATA_SAVE_STATE = "PRODUCT_DATA_SAVE_STATE";
    private static final String CURRENT_FILTER_SAVE_STATE = "CURRENT_FILTER_SAVE_STATE";
    /**
     * Records passed in through fragment arguments; onCreateView applies them once the views
     * exist.
     */
    private ErpRecord product;
    private ErpRecord location;

    private ImageView mScanButton;
    private TextView mScanProductMessage;
    /**
     * Model name of the picker that is open, set by the manual buttons; pickedSingleModel uses it
     * to choose between applyLocation and applyProduct.
     */
    private String mManualProfile;
    private Button mSaveButton;
    /**
     * Last applied location, kept apart from the list for the scan message, saved state and the
     * single-record save path.
     */
    private ErpRecord mTargetLocation;
    private ErpRecord mProductData;
    /**
     * Filter type chosen in saveInventory, or restored from saved state; initButtons reads it for
     * the first enabled state of the save button.
     */
    private String mCurrentType;
    /**
     * Selected products, newest at index 0; when not on v13 it holds at most one record.
     */
    private ArrayList<ErpRecord> mProductDatas;
    private RecyclerView recyclerView;

    private CreateInventoryAdapter createInventoryAdapter;

    /**
     * Selected locations, newest at index 0; when not on v13 it holds at most one record.
     */
    private ArrayList<ErpRecord> mTargetLocations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        IWarehouseConfig config = Config.Warehouse.configFactory.config(activity);
        // Search profile for location barcodes, using the info-location settings from the
        // warehouse config; onScan passes it to the base search together with the product and
        // packaging profiles.
        mSourceProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_SOURCE_LOCATION,
                "stock.location",
                StockLocation.getFields(),
                config.getInfoLocationSettings());
        if (getArguments() != null) {
            product = (ErpRecord) getArguments().getSerializable("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_PRODUCT");
            location = (ErpRecord) getArguments().getSerializable("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_LOCATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_inventory, container, false);
        setHasOptionsMenu(true);

        // Restores the single records and filter type before initButtons runs, so the first
        // message and button state reflect them.
        if (savedInstanceState != null) {
            mTargetLocation = (ErpRecord) savedInstanceState.getSerializable(TARGET_LOCATION_SAVE_STATE);
            mProductData = (ErpRecord) savedInstanceState.getSerializable(PRODUCT_DATA_SAVE_STATE);
            mCurrentType = savedInstanceState.getString(CURRENT_FILTER_SAVE_STATE);
        }

        // With EMDK the device scanner is used, so the scan button is only shown and gets no
        // listener; otherwise the button opens the camera scan.
        if (MerpEMDKProvider.isEMDKSupported()) {
            mScanProductMessage = view.findViewById(R.id.zebra_scan_message);
            mScanProductMessage.setVisibility(View.VISIBLE);
            mScanButton = view.findViewById(R.id.zebra_scanner_button);
            mScanButton.setVisibility(View.VISIBLE);
        } else {
            mScanButton = (ImageView) view.findViewById(R.id.scan_button);
            mScanButton.setOnClickListener(v -> scanWithCamera());
            mScanProductMessage = view.findViewById(R.id.scan_message_edit_text);
        }
        // Must run after the scan views are looked up, because updateScreenData inside it changes
        // mScanProductMessage and mScanButton.
        initButtons(view);
        // Arguments are applied only after initButtons, since applying calls updateScreenData,
        // which needs the recycler view and save button.
        if (product != null) {
            applyProduct(product);
        }
        if (location != null) {
            applyLocation(location);
        }
        return view;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.create_new_inventory);
    }

    @Override
    protected void processScanResult(String barcode, int recognizedProfile, ErpRecord foundResult) {
        // Search results can arrive after the fragment is detached, when getString and the views
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        if (foundResult == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            // An unmatched barcode clears both selections and both lists.
            resetScreen();
            return;
        }

        // 10 = product, 11 = location, 18 = packaging type
        if (recognizedProfile == REQUEST_CODE_SCAN_PRODUCT) {
            applyProduct(foundResult);
            expectedBarcodeScan();
        } else if (recognizedProfile == REQUEST_CODE_SCAN_SOURCE_LOCATION) {
            applyLocation(foundResult);
            expectedBarcodeScan();
        } else if (recognizedProfile == REQUEST_CODE_SCAN_PACKAGING_TYPE) {
            // A packaging barcode resolves to its product; if the packaging has no product, the
            // scan is dropped without any message.
            ProductPackaging prod = new ProductPackaging(foundResult);
            ErpIdPair product = prod.getProduct();
            if (product != null) {
                applyProduct(new ErpRecord(product));
                expectedBarcodeScan();
            }
        }
    }

    /**
     * Wires the save and manual-picker buttons, then renders the current state once through
     * updateScreenData.
     */
    private void initButtons(View view) {
        mSaveButton = (Button) view.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(v -> saveInventory());
        mSaveButton.setEnabled(mCurrentType != null);

        Button buttonLocation = (Button) view.findViewById(R.id.locationManualInputButton);
        Button buttonProduct = (Button) view.findViewById(R.id.productManualInputButton);
        buttonProduct.setVisibility(View.VISIBLE);
        buttonProduct.setOnClickListener(v -> {
            // The model name is stored before the picker opens, because the picker result carries
            // no model type of its own.
            mManualProfile = "product.product";
            callManualInputSearch();
        });
        buttonLocation.setVisibility(View.VISIBLE);
        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mManualProfile = "stock.location";
                callManualInputSearch();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        updateScreenData();
    }

    /**
     * The first call sets up the layout manager and the adapter; later calls pass the current
     * lists again and submit, since applyProduct and applyLocation may have swapped in new list
     * objects.
     */
    private void setList() {
        if (createInventoryAdapter == null) {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            createInventoryAdapter = new CreateInventoryAdapter(mActivity, data -> {
                // The removed row's record is dropped from whichever list holds it; List.remove on
                // an absent element changes nothing, so checking both lists is harmless.
                if (!ValueHelper.isEmpty(mProductDatas)) {
                    mProductDatas.remove(data);
                }
                if (!ValueHelper.isEmpty(mTargetLocations)) {
                    mTargetLocations.remove(data);
                }
                updateScreenData();
                return null;
            });
            createInventoryAdapter.setProductAndLocation(mProductDatas, mTargetLocations);
            recyclerView.setAdapter(createInventoryAdapter);
        } else {
            createInventoryAdapter.setProductAndLocation(mProductDatas, mTargetLocations);
            createInventoryAdapter.submit();
        }
    }

    private void updateScreenData() {
        setScanMessage();
        setList();
        updateButton();
    }

    /**
     * Example: with one product and no location, save is enabled on v13 but disabled elsewhere,
     * where a location is always required; with both lists empty the scan hint and button come
     * back.
     */
    private void updateButton() {
        if (ValueHelper.isEmpty(mProductDatas) && ValueHelper.isEmpty(mTargetLocations)) {
            mScanProductMessage.setVisibility(View.VISIBLE);
            mScanButton.setVisibility(View.VISIBLE);
            mSaveButton.setEnabled(false);
        } else {
            mScanProductMessage.setVisibility(View.GONE);
            mScanButton.setVisibility(View.GONE);
            mSaveButton.setEnabled(true);
        }
        if (!ErpService.getInstance().isV13() && ValueHelper.isEmpty(mTargetLocations)) {
            mSaveButton.setEnabled(false);
        }
    }

    /**
     * Lists become empty rather than null, so later contains checks and adds work; only the
     * message and the save button are refreshed here.
     */
    private void resetScreen() {
        mProductData = null;
        mTargetLocation = null;
        mCurrentType = null;
        mSaveButton.setEnabled(false);
        mProductDatas = new ArrayList<>();
        mTargetLocations = new ArrayList<>();
        setScanMessage();
    }

    /**
     * Each record shows its display name, falling back to its name; with both records set, the two
     * are joined through the product-in-location format.
     */
    private void setScanMessage() {
        String message;
        if (mProductData != null && mTargetLocation != null) {
            String product = mProductData.getDisplayName() != null
                    ? mProductData.getDisplayName() : mProductData.getName();
            String location = mTargetLocation.getDisplayName() != null
                    ? mTargetLocation.getDisplayName() : mTargetLocation.getName();
            message = getString(R.string.format_product_in_location, product, location);
        } else if (mProductData != null) {
            message = mProductData.getDisplayName() != null
                    ? mProductData.getDisplayName() : mProductData.getName();
        } else if (mTargetLocation != null) {
            message = mTargetLocation.getDisplayName() != null
                    ? mTargetLocation.getDisplayName() : mTargetLocation.getName();
        } else {
            message = getString(R.string.scan_product_or_location_create_inventory);
        }
        mScanProductMessage.setText(message);
    }

    /**
     * Example: no products and two locations gives type "none" with the lists; any product gives
     * "product".
     */
    private void saveInventory() {
        if (ValueHelper.isEmpty(mProductDatas)) {
            mCurrentType = INVENTORY_LOCATION_FILTER;
        } else {
            mCurrentType = INVENTORY_PRODUCT_FILTER;
        }
        // When both lists are empty, the single last records are sent instead; after a state
        // restore these may be the only values held, because the lists are not saved.
        if (!ValueHelper.isEmpty(mTargetLocations) || !ValueHelper.isEmpty(mProductDatas)) {
            InventoryService.saveInventory(
                    mCurrentType, mTargetLocations, mProductDatas, mActivity,
                    isSetQtyToZero() ? "zero" : "counted", mActivity::finish);
        } else {
            InventoryService.saveInventory(
                    mCurrentType,mTargetLocation, mProductData, mActivity,
                    isSetQtyToZero() ? "zero" : "counted", mActivity::finish);
        }
    }

    /**
     * Read on every save, so a change to the inventory-adjustment settings applies to the next
     * save.
     */
    private boolean isSetQtyToZero() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity).isSetQtyToZero();
    }

    /**
     * The chosen model comes back through pickedSingleModel, which is registered as the listener.
     */
    protected void callManualInputSearch() {
        ModelPickerDialogFragment tableList = ModelPickerDialogFragment.newInstance(mManualProfile);
        tableList.setModelPickerListener(this);
        tableList.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TARGET_LOCATION_SAVE_STATE, mTargetLocation);
        outState.putSerializable(PRODUCT_DATA_SAVE_STATE, mProductData);
        outState.putString(CURRENT_FILTER_SAVE_STATE, mCurrentType);
    }

    /**
     * Repeats the restore done in onCreateView with the same bundle keys, so both paths yield the
     * same values.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mTargetLocation = (ErpRecord) savedInstanceState.getSerializable(TARGET_LOCATION_SAVE_STATE);
            mProductData = (ErpRecord) savedInstanceState.getSerializable(PRODUCT_DATA_SAVE_STATE);
            mCurrentType = savedInstanceState.getString(CURRENT_FILTER_SAVE_STATE);
        }
    }

    @Override
    public void onScan(String barcode) {
        // The profiles are set before every scan, and processScanResult tells them apart by the
        // request code that each profile carries.
        List<ItemSearchTask.SearchProfile> profiles = new ArrayList<>();
        profiles.add(mProductProfile);
        profiles.add(mPackagingTypeProfile);
        profiles.add(mSourceProfile);
        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(barcode);
    }

    @Override
    protected boolean handleDiscardAction() {
        // Returning true marks the discard as handled after the back press is dispatched.
        mActivity.getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * The progress dialog opened here is hidden in loadLocationById's onFinish, after the second
     * request completes, or here when this first request fails.
     */
    private void getDefaultLocation() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog progDialog = DialogUtil.showProgress(
                R.string.progress_loading_location, mActivity);
        dataService.getDefaultValues("stock.inventory", StockPicking.fields(StockPicking.getFields()),
                null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                        // Reads the default location_id from stock.inventory defaults and loads
                        // that location's full record, keeping the same dialog open.
                        long locationId = ValueHelper.dataToLong(result.result.get("location_id"));
                        loadLocationById(locationId, progDialog);
                    }

                    @Override
                    public void onFailure(Throwable error, String errorContent) {
                        super.onFailure(error, errorContent);
                        DialogUtil.hideDialog(progDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(progDialog);
                    }
                });
    }

    /**
     * Applies the first returned location, if any; onFinish hides the dialog whether the load
     * succeeds or not.
     */
    private void loadLocationById(long locationId, ProgressDialog progDialog) {
        ErpService.getInstance().getDataService().loadModelData(
                "stock.location", Collections.singleton(locationId), StockLocation.fields(StockLocation.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult())) {
                            applyLocation(result.getResult().get(0));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progDialog);
                    }
                }, true);
    }

    /**
     * Needs mProductData to be set; applyProduct assigns it before calling here. The search is
     * unlimited and unsorted, filtered to this product and to the location type from
     * DefaultWarehouseConfig.
     */
    private void searchAvailableFromQuants() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Object[] whereClause = new Object[] {
                OEDomain.eq("product_id", mProductData.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()};

        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        dataService.loadData("stock.quant", new HashSet<>(Arrays.asList(StockQuantity.getFields())),
                null, whereClause, controller, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                // The answer can arrive after the user has left the screen, so it is ignored then.
                if (!isAdded()) {
                    return;
                }
                 List<StockQuantity> quants =  ValueHelper.convertRecords(
                        result.getResult().getRecords(), StockQuantity.converter());
                processQuantsForLocation(quants);
            }
        }, true);
    }

    /**
     * Gathers distinct locations with positive quantity. Example: quants A:5, A:3, B:0 give only
     * A, which is applied directly; B:0 then B:2 still adds B, because the duplicate check comes
     * before the quantity check.
     */
    private void processQuantsForLocation(List<StockQuantity> quants) {
        List<ErpIdPair> availableLocations = new ArrayList<>();
        List<String> availableLocationsNames = new ArrayList<>();
        for (StockQuantity quant : quants) {
            if (!availableLocations.contains(quant.getLocation())) {
                if (quant.getQuantity() > 0) {
                    availableLocations.add(quant.getLocation());
                    availableLocationsNames.add(quant.getLocation().getValue());
                }
            }
        }
        // With several locations the user picks one by index; cancelling shows an error toast and
        // redraws the screen.
        if (availableLocationsNames.size() > 1) {
            DialogUtil.showChooseOneDialog(mActivity, getString(R.string.many_places), availableLocationsNames,
                    (index) -> applyLocation(new ErpRecord(availableLocations.get(index))), () -> {
                        showErrorMesage(getString(R.string.correct_data));
                        updateScreenData();
                    });
        } else if (availableLocations.size() > 0) {
            applyLocation(new ErpRecord(availableLocations.get(0)));
        } else {
            // No stocked location found, so the stock.inventory default location is loaded and the
            // user is told to scan a location.
            getDefaultLocation();
            Toast.makeText(mActivity, getString(R.string.no_quants_scan_location), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Off v13 the list is replaced each time, so it holds only the latest location; on v13 new
     * locations go in front. A duplicate still becomes mTargetLocation but leaves the list
     * unchanged and skips the redraw.
     */
    public void applyLocation(ErpRecord result) {
        if (result != null) {
            mTargetLocation = result;
            if (mTargetLocations == null || !ErpService.getInstance().isV13()) {
                mTargetLocations = new ArrayList<>();
            }
            if (!mTargetLocations.contains(mTargetLocation)) {
                mTargetLocations.add(0, mTargetLocation);
                updateScreenData();
            }
        }
    }

    public void applyProduct(ErpRecord product) {
        if (product != null) {
            mProductData = product;
            // Off v13 the quant search starts an asynchronous lookup whose answer later calls
            // applyLocation, and the product list is reset to hold only this product.
            if (!ErpService.getInstance().isV13()) {
                searchAvailableFromQuants();
                mProductDatas = new ArrayList<>();
            }
            // On v13 the list is created on the first product and then built up, newest first;
            // duplicates are not added again.
            if (mProductDatas == null) {
                mProductDatas = new ArrayList<>();
            }
            if (!mProductDatas.contains(mProductData)) {
                mProductDatas.add(0, mProductData);
                updateScreenData();
            }
        }
    }

    private void showErrorMesage(String errorMessage) {
        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picker results are ignored when no manual button was pressed; any model other than
     * stock.location is treated as a product. expectedBarcodeScan runs before the record is
     * applied.
     */
    @Override
    public void pickedSingleModel(ErpIdPair model) {
        if (mManualProfile != null) {
            expectedBarcodeScan();
            if (mManualProfile.equals("stock.location")) {
                applyLocation(new ErpRecord(model));
            } else {
                applyProduct(new ErpRecord(model));
            }
        }
    }

}
