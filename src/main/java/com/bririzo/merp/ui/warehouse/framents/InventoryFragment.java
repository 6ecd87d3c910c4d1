/*
 * Lets a warehouse user count one product at one stock location and save the count as a new line
 * on an inventory, or as an update to an existing line. onCreate seeds the product, location,
 * owner, package and count from the fragment arguments. Each scan goes through onScan, which
 * resets per-scan state and rebuilds the search profiles; the results are routed into apply
 * methods that change the shared selection fields and the num pad count. Applying a new product
 * loads its unit of measure, which switches decimal entry on or off and then runs any deferred GS1
 * or HIBC lot and quantity handling. refreshUI redraws every button from the fields, and
 * confirmInventory sends a create or update operation on the inventory's line_ids.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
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
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.InventoryOdoo15;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements CountChangedCallback so that every change made on the num pad calls countChanged,
 * which redraws through refreshUI and so re-evaluates whether confirming is allowed.
 */
public class InventoryFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {
    public static final String TAG = "com.bririzo.merp.ui.warehouse.InventoryFragment";

    /**
     * Bundle keys written by newInstance and newInstanceOdoo15 and read back in onCreate; both
     * sides must use the same constant for the arguments to survive.
     */
    private static final String ARG_INVENTORY = "InventoryFragment.ARG_INVENTORY";
    private static final String ARG_INVENTORY_LINE = "InventoryFragment.ARG_INVENTORY_LINE";
    private static final String ARG_INVENTORY_LINE_ODOO_15 = "InventoryFragment.ARG_INVENTORY_LINE_ODOO_15";
    private static final String ARG_STOCK_LOCATION = "InventoryFragment.ARG_STOCK_LOCATION";

    private static final String ARG_PRODUCT_VARIANT = "InventoryFragment.ARG_PRODUCT_VARIANT";
    /**
     * Key stored on the lot record to mark it as confirmed; confirmInventory refuses to save an
     * unconfirmed lot while the confirm-lot setting is on, and refreshUI passes the flag to the
     * lot title.
     */
    private static final String CONFIRMED = "confirmed";

    /**
     * Inventory document being counted; its id is the record that updateInventoryLine and
     * createInventoryLine write to, and its location limits the location search.
     */
    private Inventory mInventory;
    /**
     * When non-null the fragment edits an existing line: the product button is locked, scans of
     * other products are refused, and confirming updates this line instead of creating one.
     */
    private InventoryOdoo15 mInventoryLine;
    /**
     * Theoretical quantity of the edited line, truncated to a whole number; shown in the quantity
     * label unless blind inventory is on.
     */
    private long mItemsCount;
    private StockLocation mLocationData;
    private ErpRecord mProductOwnerData;
    private StockQuantPackage mSourcePackage;
    private UnitOfMeasure mUnitOfMeasure;
    private StockProductionLot mLot;
    /**
     * Whether fractional counts are kept. processUnitOfMeasure sets it, onPause saves the num
     * pad's state into it and onResume restores it; when false, getQTY turns any count below 1
     * into 0.
     */
    private boolean isDecimalEnabled;

    private ScanButtonLocationView mLocationButton;
    protected ScanButtonProductView mProductButton;
    protected ProductVariant mProductData;
    private TextView mItemsCountView;
    protected InventoryNumPadComponent mInvNumPad;

    /**
     * Last count pushed to the num pad. onPause saves it from the screen and onResume puts it
     * back, unless it is zero.
     */
    private float mCurrentCount = 0f;
    /**
     * Quantity carried by the current GS1 barcode, cleared in onScan. While it or hibcQty is set,
     * the apply methods leave the num pad alone, and processGS1QTY adds the barcode amount
     * instead.
     */
    private GS1BarcodeResult gs1Qty;
    /**
     * Quantity carried by the current HIBC barcode, cleared in onScan; it is added by
     * processHIBCQTY and suppresses the plain per-scan increments, like gs1Qty.
     */
    private Float hibcQty;
    /**
     * Built once in initButtons and reused by createNewLot, which replaces its text and action on
     * every prompt.
     */
    private Snackbar mySnackBar;
    /**
     * Packaging quantity waiting until its product is loaded; manualProductSearch and the
     * same-product branch of applyProduct each consume it and reset it to 0, so it is added only
     * once.
     */
    private float packagingCount;

    /**
     * Set when the current scan is GS1 or HIBC and cleared in onScan. The flags make
     * isIncrementByScanningLot return false, mark lots from a barcode as confirmed, and send the
     * end of product handling to the matching stored handler.
     */
    private boolean isGS1Code;
    private boolean isHIBCCode;


    /**
     * Quants of the selected source package, filled by loadQuantsForPackage; getDomainForProduct
     * uses them to limit product searches to the products inside the package.
     */
    private List<StockQuantity> quantsForPackage;

    /**
     * State codes passed to the stored handlers once a product has been applied, including its
     * unit-of-measure load.
     */
    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    private static final int HIBC_FINISH_HANDLE_PRODUCT = 2;

    /**
     * Starts as a no-op. processGS1BarcodeResult replaces it for each product barcode before
     * calling applyProduct, so that applyProduct, either at once or after the unit-of-measure
     * load, reaches the lot and quantity logic of that barcode.
     */
    private Consumer<Integer> gs1EventHandler = state -> {

    };

    /**
     * HIBC counterpart of gs1EventHandler; processHIBCBarcodeResult replaces it before applying
     * the product.
     */
    private Consumer<Integer> hibcEventHandler = state -> {

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The line argument is read as InventoryOdoo15. The ARG_INVENTORY_LINE_ODOO_15 key is read
        // only when ARG_INVENTORY_LINE is absent and the server reports version 15 or higher.
        mInventory = (Inventory) getArguments().getSerializable(ARG_INVENTORY);
        mInventoryLine = (InventoryOdoo15) getArguments().getSerializable(ARG_INVENTORY_LINE);
        if (mInventoryLine == null && ErpService.getInstance().isV15AndHigher()) {
            mInventoryLine = (InventoryOdoo15) getArguments().getSerializable(ARG_INVENTORY_LINE_ODOO_15);
        }
        StockLocation location = (StockLocation) getArguments().getSerializable(ARG_STOCK_LOCATION);
        ProductVariant product = (ProductVariant) getArguments().getSerializable(ARG_PRODUCT_VARIANT);

        // The owner defaults to the inventory's partner; an edited line replaces it with the
        // line's own product owner.
        ErpIdPair owner = null;
        if (mInventory != null) {
            owner = mInventory.getPartner();
        }

        // When editing a line, the product, location, count, owner and package all come from that
        // line, and the product and location arguments are ignored.
        if (mInventoryLine != null) {
            ProductVariant variant = new ProductVariant(mInventoryLine.getProduct());
            variant.setUnitOfMeasure(mInventoryLine.getUnitsOfMeasure());
            variant.setTracking(mInventoryLine.getProductTracking());
            mProductData = variant;
            mLocationData = new StockLocation(mInventoryLine.getLocation());
            mCurrentCount = mInventoryLine.getRealQty();
            // The cast drops the fraction: a theoretical quantity of 2.7 is shown as 2.
            mItemsCount = (long) mInventoryLine.getTheoreticalQty();
            owner = mInventoryLine.getProductOwner();
            if (mInventoryLine.getPackage() != null) {
                mSourcePackage = new StockQuantPackage(mInventoryLine.getPackage());
            }
        } else {
            if (product != null) {
                mProductData = product;
            }

            if (location != null) {
                mLocationData = location;
            }
        }

        if (owner != null) {
            mProductOwnerData = new ErpRecord(owner);
        }

        if (mProductData != null && mProductData.getTracking() == null) {
            // tracking is unknown, reload the full product
            loadProduct(mProductData.getId(), loadedProduct -> {
                this.mProductData = loadedProduct;
            });
        }

        // Fills in the scanner settings of mSourceProfile before onCreateView hands that profile
        // to the location button.
        initSearchProfile();
        setHasOptionsMenu(true);
    }

    /**
     * Reads the inventory location scanner settings from the warehouse configuration built for the
     * hosting activity.
     */
    private void initSearchProfile() {
        FragmentActivity activity = getActivity();
        IWarehouseConfig config = Config.Warehouse.configFactory.config(activity);
        mSourceProfile.scannerSettings = config.getInventoryLocationSettings();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.label_inventory);
    }

    @Override
    public boolean handleNumPadKeyEvent(KeyEvent event) {
        // Returns false before the view exists, so hardware keys stay unhandled until the num pad
        // is created.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);
        // Runs after onCreate, so initButtons can already read mProductData and mInventoryLine to
        // set lot visibility and the quantity labels.
        initButtons(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lot of an edited line is loaded only after the view exists, because initLot shows a
        // progress dialog and redraws the buttons when it finishes.
        if (mInventoryLine != null) {
            ErpIdPair lot = mInventoryLine.getLot();
            if (lot != null) {
                initLot(lot.getKey());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the count shown on screen and the decimal mode, so onResume can put both back on
        // the num pad.
        mCurrentCount = getQTY();
        isDecimalEnabled = mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        mInvNumPad.setHardDecimalEnabled(isDecimalEnabled);

        // A zero count is not pushed, so the num pad keeps its own starting value.
        if (mCurrentCount != 0) {
            mInvNumPad.setInitialValue(mCurrentCount);
        }

        // setting button visibilities depending on setting
        mProductButton.setVisibilityOwner(WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY).isOwnerEnable(mActivity));
        // The owner and package settings are read on every resume, so changes made in
        // WarehouseSettingsActivity, which the settings menu opens, take effect on return.
        mLocationButton.setVisibilityPackage(WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY).isPackageEnable(mActivity));

        mActivity.setActionBarSubTitle("");

        refreshUI();
    }

    /**
     * Reads the INVENTORY_ADJUSTMENT settings. When true, a lot picked by hand or by a plain
     * barcode stays unconfirmed until the same lot is scanned again, onScan searches lots too, and
     * confirmInventory blocks on an unconfirmed lot.
     */
    private boolean isConfirmLotSerial() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(mActivity).isConfirmInventoryLot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.moves_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The keyboard item is shown only when the keyboard preference is on; its icon follows the
        // num pad's current visibility, and toggling it calls invalidateOptionsMenu so this runs
        // again.
        MenuItem kbdMenuItem = menu.findItem(R.id.menu_keyboard);
        if (ErpPreference.isKeyboardSetting(mActivity)) {
            int icon = mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard;
            kbdMenuItem.setIcon(icon);
            kbdMenuItem.setVisible(true);
        }

        MenuItem infoMenuItem = menu.findItem(R.id.menu_info);
        ErpService erpService = ErpService.getInstance();
        // The info item is visible only for server versions from 10 up to but not including 15,
        // and only with a product selected. For example, a version 12 server with a product gives
        // false here, so the item is shown.
        boolean isProductShown = !erpService.isV10AndHigher() || erpService.isV15AndHigher() || mProductData == null;
        infoMenuItem.setVisible(!isProductShown);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_moves_history) {
            openProductHistory();
        } else if (id == R.id.menu_keyboard) {
            mInvNumPad.openHideKeyboard();
            mActivity.invalidateOptionsMenu();
        } else if (id == R.id.settings) {
            startActivity(WarehouseSettingsActivity.newInstance(getActivity(), StockPickingZone.INVENTORY));
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.menu_info) {
            openProductInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens InfoActivity for the selected product, adding the location id only when a location is
     * set; it does nothing when no product is selected.
     */
    private void openProductInfo() {
        if (mProductData != null) {
            // open info screen for selected product
            Intent intent = new Intent(getActivity(), InfoActivity.class)
                    .putExtra("InfoActivity.PRODUCT_ID_EXTRA", mProductData.getId());
            if (mLocationData != null) {
                intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", mLocationData.getId());
            }
            startActivity(intent);
        }
    }

    /**
     * Replaces the main content with the product's move history and adds the change to the back
     * stack, so Back returns here. commitAllowingStateLoss does not throw if the activity state
     * has already been saved.
     */
    private void openProductHistory() {
        if (mProductData != null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(mProductData);
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(mActivity, R.string.toast_transfer_no_product, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses a child_of domain, so the inventory's location and all its sublocations match. The
     * empty array means the location search is not restricted.
     */
    private Object[] getDomainForLocation() {
        if (mInventory.getLocation() != null) {
            Object[] locationDomain = OEDomain.childOf("id", mInventory.getLocation().getKey());
            return new Object[] {locationDomain};
        }
        return new Object[] {};
    }

    protected void initButtons(View view) {
        mItemsCountView = (TextView) view.findViewById(R.id.items_count);

        mLocationButton = (ScanButtonLocationView) view.findViewById(R.id.btn_location);
        mLocationButton.setSearchProfile(mSourceProfile);
        // A location picked by hand is applied and reported to analytics as a manual pick.
        mLocationButton.setManualSearchListener(record -> {
            applyLocation(record);
            Events.eventInternalTransfer("manual_dest");
        });
        // The domain supplier is a method reference, so the domain is built when a search runs,
        // from the fields as they are at that moment.
        mLocationButton.setDomainSupplier(this::getDomainForLocation);


        mProductButton = (ScanButtonProductView) view.findViewById(R.id.btn_product);
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setManualSearchListener(this::applyProduct);
        mProductButton.setSoftListener(this);
        // The product domain follows quantsForPackage as it is at search time, so it narrows once
        // a package's quants have loaded.
        mProductButton.setDomainSupplier(this::getDomainForProduct);

        // setting up lot options
        mProductButton.setSearchProfileLot( mLotProfile);
        // Lots picked by hand go through applyLot, so a different lot is refused and the count
        // increment rules apply in the same way as for scans.
        mProductButton.setManualSearchListenerLot(record -> {
            applyLot(new StockProductionLot(record));
        });
        mProductButton.setDomainSupplierLot(this::getDomainForLot);
        mProductButton.setSoftListenerLot(this);

        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setManualSearchListenerOwner(record -> {
            applyProductOwner(record);
            Events.eventInternalTransfer("manual_owner");
        });
        mProductButton.setSoftListenerOwner(this);

        // setting package
        mLocationButton.setSearchProfilePackage(mSourcePackageProfile);
        mLocationButton.setManualSearchListenerPackage(this::applySourcePackage);
        mLocationButton.setDomainSupplierPackage(this::getPackageDomain);
        mLocationButton.setSoftListenerPackage(this);

        // Sets the starting lot visibility from the argument product or the edited line; refreshUI
        // later decides it again from mProductData alone.
        if ((mProductData != null && mProductData.getTracking() != null) || (mInventoryLine != null && mInventoryLine.getProductTracking() != null)) {
            mProductButton.setVisibilityLot(true);
        }
        else {
            mProductButton.setVisibilityLot(false);
        }

        TextView qtyLabel = (TextView) view.findViewById(R.id.id_qty_label);
        mInvNumPad = (InventoryNumPadComponent) view.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);
        // The num pad writes its value into mItemsCountView, which getQTY reads back. Its confirm
        // button calls confirmInventory, and each change calls countChanged.
        mInvNumPad.setCount(0L);
        mInvNumPad.setCountChangedCallback(this);
        mInvNumPad.setInventoryConfirmListener((view1 -> confirmInventory()));
        mInvNumPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        mInvNumPad.setScanListener(getCameraScannerComponentScanListener());

        // An edited line shows its theoretical quantity in the label unless blind inventory hides
        // it; a new line gets the create title instead.
        if (mInventoryLine != null) {
            // updating existing item
            if (isBlindInventory()) {
                qtyLabel.setText(R.string.label_qty);
            } else {
                qtyLabel.setText(getString(R.string.format_qty_inventory, Long.toString(mItemsCount)));
            }
            mInvNumPad.setConfirmTitle(R.string.label_update_item);
        } else {
            // creating new item
            qtyLabel.setText(R.string.label_qty_inventory_new);
            mInvNumPad.setConfirmTitle(R.string.label_create_inventory_line);
        }
        // Created once here; createNewLot sets its text and action each time. The 5000 ms duration
        // replaces the LENGTH_LONG default.
        mySnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Create new lot ", Snackbar.LENGTH_LONG);
        mySnackBar.setDuration(5000);

        View snackBarView = mySnackBar.getView();
        TextView textView = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Allows up to three lines of white text, so long lot or serial prompts are not cut short.
        textView.setMaxLines(3);
    }

    /**
     * With blind inventory on, the label shows no theoretical quantity, so the counter does not
     * see the expected stock.
     */
    private boolean isBlindInventory() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity).isBlindInventory();
    }

    /**
     * Restricts scanned products to the products of the quants in the selected package.
     */
    private Object[] getDomainForProduct() {
        // With no package quants, no restriction is applied. For example, quants of products 7, 7
        // and 9 give the domain id in [7, 9]; quants without a product are skipped and repeats are
        // merged.
        if (!ValueHelper.isEmpty(quantsForPackage)) {
            List<ErpId> productKeys = Stream.of(quantsForPackage).map(StockQuantity::getProduct)
                    .filter(p -> !ValueHelper.isEmpty(p))
                    .map(ErpIdPair::getKey)
                    .distinct()
                    .toList();

            if (!ValueHelper.isEmpty(productKeys)) {
                Object[] domain = OEDomain.in("id", productKeys);
                return new Object[]{domain};
            }
        }

        return new Object[]{};
    }

    /**
     * Limits lot searches to lots of the current product; it returns null when no product is set.
     */
    private Object[] getDomainForLot() {
        if (mProductData != null) {
            Object[] domain = OEDomain.eq("product_id", mProductData.getId());
            return new Object[]{domain};
        }

        return null;
    }

    /**
     * Offers to create a lot or serial named after the scanned text. Nothing is created unless the
     * user taps the action, and untracked products get no prompt. It reads mProductData without a
     * null check; callers reach it only after a product is set.
     */
    public void createNewLot(String lotName) {
        if (!mProductData.isProductTracking()) {
            return;
        }
        if (mProductData.isProductTracking("lot")) {
            mySnackBar.setText(getString(R.string.toast_do_you_want_enter_lot, lotName));
        } else if (mProductData.isProductTracking("serial")) {
            mySnackBar.setText(getString(R.string.toast_do_you_want_enter_sn, lotName));
        }

        // Tapping the action replaces mLot with a new local record named after the scan and asks
        // the server to create it.
        mySnackBar.setAction(R.string.enter, (v) -> {
            this.mLot = new StockProductionLot(new ErpRecord());
            this.mLot.put("name", lotName);
            this.mLot.put("display_name", lotName);
            this.generateLot();
        });

        mySnackBar.show();
    }

    /**
     * Creates the lot on the server for the current product. On success the record gets the
     * returned id and is marked confirmed, because a lot created from a scan needs no confirming
     * rescan.
     */
    private void generateLot() {
        WarehouseService.shared().createNewLot(mLot.getName(), mProductData.getId(),
                new JsonResponseHandler<ErpNewRecordResponse>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        super.onFailure(error, message);
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpBaseResponse) {
                        super.onFail(erpBaseResponse);

                    }

                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        ErpId lotStockId = response.getResult();
                        mLot.setId(lotStockId);
                        mLot.put(CONFIRMED, Boolean.TRUE);
                        // A count still at 0 becomes 1 (3 stays 3), so a newly created lot is not
                        // saved with a zero quantity.
                        if (getQTY() == 0) {
                            mInvNumPad.setInitialValue(1);
                            mCurrentCount = 1f;
                        }
                        refreshUI();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshUI();

        // A product passed in the arguments has its unit of measure checked once here, which sets
        // the decimal mode before the first count is entered.
        if (mProductData != null && mUnitOfMeasure == null) {
            verifyDecimal();
        }
    }

    @Override
    protected void processScanResult(String barcode, int tag, ErpRecord record) {
        // Delegates with no quantity; the returned flag is not needed here.
        processScanResult(barcode, tag, record, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int tag, ErpRecord record, Float quantity){
        // Results that arrive after the fragment is detached are dropped but still reported as
        // handled.
        if (!isAdded()) {
            return true;
        }
        // An unknown barcode is taken as a new lot or serial name when the product is tracked; the
        // scanner is re-armed before the prompt. For an untracked product or no product it is
        // reported as a wrong scan.
        if (record == null) {
            if (mProductData != null && mProductData.isProductTracking()) {
                // no product found just continue scanner.
                expectedBarcodeScan();
                createNewLot(barcode);
            } else {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
            return true;
        }
        applyRecord(tag, record, quantity);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(String gs1Barcode, GS1BarcodeWrapper barcode) {
        if (!isAdded()) {
            return;
        }

        // Set before any product is applied, so that the unit-of-measure callback in applyProduct
        // sends completion to the GS1 handler.
        isGS1Code = true;
        boolean expectNewScan = false;
        GS1BarcodeResult lotGs1Code = barcode.getLot();
        GS1BarcodeResult serialGs1Code = barcode.getSerialNumber();
        String lot = barcode.getLotField();
        String serial = barcode.getSerialNumberField();
        gs1Qty = barcode.getQty();


        // Captures this barcode's lot and serial data. Once the product is applied, the first
        // matching case runs: a known lot is applied and the quantity added; an unknown lot text
        // prompts for creation; a known serial is applied without adding quantity; an unknown
        // serial text prompts; otherwise only the quantity is added.
        Consumer<Integer> gs1EventHandler = (state) -> {
            if (state == GS1_FINISH_HANDLE_PRODUCT) {
                if (lotGs1Code != null) {
                    applyLot(new StockProductionLot(barcode.getLot().record));
                    processGS1QTY(barcode);
                } else if (lot != null) {
                    createNewLot(lot);
                } else if (serialGs1Code != null) {
                    applyLot(new StockProductionLot(barcode.getSerialNumber().record));
                } else if (serial != null) {
                    createNewLot(serial);
                } else {
                    processGS1QTY(barcode);
                }
            }
        };

        // An owner in the barcode is applied first and re-arms the scanner.
        if (barcode.getOwner() != null) {
            applyProductOwner(barcode.getOwner().record);
            expectNewScan = true;
        }

        // Only one of product, packaging, lot or serial is used, in that order of precedence.
        if (barcode.getProduct() != null) {
            // The handler is stored before applyProduct, because applyProduct may call it at once
            // (same product) or later, after the unit-of-measure load (new product).
            this.gs1EventHandler = gs1EventHandler;
            expectNewScan = applyProduct(new ProductVariant(barcode.getProduct().record));
        } else if (barcode.getPackaging() != null) {
            expectNewScan = true;
            applyProductPackage(new ProductPackaging(barcode.getPackaging().record));
        } else if (barcode.getLot() != null) {
            // A lot without a product in the barcode goes through handleLot, which loads the lot's
            // product first when none is selected.
            handleLot(new StockProductionLot(barcode.getLot().record), this::expectedBarcodeScan);
            expectNewScan = false;
        } else if (barcode.getSerialNumber() != null) {
            handleLot(new StockProductionLot(barcode.getSerialNumber().record), this::expectedBarcodeScan);
            expectNewScan = false;
        }

        // Reports a wrong scan when the barcode yielded no known elements and no package field;
        // the scanner is then not re-armed.
        if (barcode.gs1Results.isEmpty() && ValueHelper.isEmpty(barcode.getPackageField())) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, gs1Barcode));
            return;
        }

        if (expectNewScan) {
            expectedBarcodeScan();
        }

    }

    @Override
    protected void processHIBCBarcodeResult(String hibcBarcode, HIBCBarcodeWrapper barcode) {
        if (!isAdded()) {
            return;
        }
        // Set before any product is applied, so that applyProduct sends completion to the HIBC
        // handler.
        isHIBCCode = true;
        HIBCBarcodeResult product = barcode.getProduct();
        HIBCBarcodeResult lot = barcode.getLot();
        HIBCBarcodeResult serial = barcode.getSerial();
        String lotField = barcode.getLotField();
        String serialField = barcode.getSNField();
        hibcQty = barcode.getQuantity();

        // Same decision order as the GS1 handler: a known lot plus quantity, then an unknown lot
        // text, then a known serial without quantity, then an unknown serial text, otherwise
        // quantity only.
        Consumer<Integer> hibcEventHandler = (state) -> {
            if (state == HIBC_FINISH_HANDLE_PRODUCT) {
                if (lot != null) {
                    applyLot(new StockProductionLot(lot.getRecord()));
                    processHIBCQTY(hibcQty);
                } else if (lotField != null) {
                    createNewLot(lotField);
                } else if (serial != null) {
                    applyLot(new StockProductionLot(serial.getRecord()));
                } else if (serialField != null) {
                    createNewLot(serialField);
                } else {
                    processHIBCQTY(hibcQty);
                }
            }
        };
        if (product != null) {

            this.hibcEventHandler = hibcEventHandler;
            // The barcode quantity is passed on; the scanner is re-armed only when applyProduct
            // accepts the product.
            if (applyProduct(product.getRecord(), hibcQty)) {
                expectedBarcodeScan();
            }
        } else if (lot != null) {
            handleLot(new StockProductionLot(lot.getRecord()), this::expectedBarcodeScan);

        } else if (serial != null) {
            handleLot(new StockProductionLot(serial.getRecord()), this::expectedBarcodeScan);

        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, hibcBarcode));
        }

    }

    /**
     * Adds the barcode quantity, or the weight when there is no quantity, to the current count,
     * rounded to three decimals. For example, 2 plus 1.5 gives 3.5.
     */
    private void processGS1QTY(GS1BarcodeWrapper barcode) {
        if (barcode.getQty() != null) {
            mInvNumPad.setCount(ValueHelper.scale(mInvNumPad.getQty() + barcode.getQty().qty, 3));
        } else if (barcode.getWeight() != null) {
            mInvNumPad.setCount(ValueHelper.scale(mInvNumPad.getQty() + barcode.getWeight().floatValue(), 3));
        }
    }

    /**
     * Adds the HIBC quantity to the current count, rounded to three decimals; a null quantity
     * leaves the count unchanged.
     */
    private void processHIBCQTY(Float quantity) {
        if (quantity != null) {
            mInvNumPad.setCount(ValueHelper.scale(mInvNumPad.getQty() + quantity, 3));
        }
    }

    /**
     * With no product selected, it loads the lot's product and applies only that product, not the
     * lot. Otherwise it applies the lot. invokeAction runs only when that apply call succeeds.
     */
    private void handleLot(StockProductionLot record, Runnable invokeAction) {
        if (mProductData == null) {
            ErpId id = record.getProduct().getKey();
            loadProduct(id, product -> {
                if (applyProduct(product)) {
                    if (invokeAction != null) {
                        invokeAction.run();
                    }
                }
            });
        } else {
            if (applyLot(record)) {
                if (invokeAction != null) {
                    invokeAction.run();
                }
            }
        }
    }

    @Override
    protected boolean handleValidateAction() {
        confirmInventory();
        return true;
    }

    /**
     * Applies a scanned record according to its scan tag.
     *
     * @param tag
     * @param record
     */
    private void applyRecord(int tag, ErpRecord record, Float quantity) {
        // Tags come from the scan profile that matched. Product and lot re-arm the scanner only
        // when the apply succeeds; location, owner, package and packaging always re-arm it.
        switch (tag) {
            case REQUEST_CODE_SCAN_PRODUCT: // product
                if (applyProduct(record, quantity)) {
                    expectedBarcodeScan();
                }
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION: // location
                applyLocation(record);
                expectedBarcodeScan();
                break;
            case REQUEST_CODE_SCAN_PRODUCT_OWNER: // product owner
                applyProductOwner(record);
                expectedBarcodeScan();
                break;
            case REQUEST_CODE_SCAN_SOURCE_PACKAGE: // source package
                applySourcePackage(record);
                expectedBarcodeScan();
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE: // product packaging
                applyProductPackage(new ProductPackaging(record));
                expectedBarcodeScan();
                break;
            case REQUEST_CODE_SCAN_LOT: // lot
                if (applyLot(record)) {
                    expectedBarcodeScan();
                }
                break;
        }
    }

    /**
     * Loads the edited line's lot. It is marked confirmed at once unless the confirm-lot setting
     * requires a scan; the buttons are redrawn only if the fragment is still added.
     */
    private void initLot(ErpId lot) {
        final ProgressDialog progressLot = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        ErpService.getInstance().getDataService().loadFormData(StockProductionLot.getModel(), lot, StockProductionLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mLot = new StockProductionLot(response.getResult().get(0));
                        if (!isConfirmLotSerial()) {
                            mLot.put(CONFIRMED, Boolean.TRUE);
                        }
                        if (isAdded()) {
                            refreshUI();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish hides the progress dialog after either success or failure.
                        DialogUtil.hideDialog(progressLot);
                    }
                });
    }

    /**
     * Loads the product that the packaging points to and applies it with the pending packaging
     * quantity as the count.
     */
    private void manualProductSearch(ErpIdPair packaging) {
        if (packaging == null) {
            return;
        }
        ErpService.getInstance().getDataService().loadModelData("product.product", Collections.singleton(packaging.getKey()),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // A stored 0 becomes null, so applyProduct falls back to 1. For example, a
                        // packaging quantity of 12 for a new product sets the count to 12.
                        Float packagingQty = packagingCount != 0 ? packagingCount : null;
                        packagingCount = 0;
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            applyProduct(new ProductVariant(response.getResult().get(0)), packagingQty);
                        }
                    }
                }, true);
    }

    /**
     * Check if unit of measurement has rounding less than 1 and enable decimal num pad
     */
    private void verifyDecimal() {
        verifyDecimal(null);
    }

    /**
     * Loads the unit of measure of the current product, using its uom_id, to set the decimal mode.
     * invokeAction runs after success or after a reported failure, so the deferred product
     * handling still happens when the load fails.
     */
    private void verifyDecimal(Runnable invokeAction) {
        ErpId uomId = mProductData.getErpIdPair("uom_id").getKey();
        final ProgressDialog uomLoading = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpService.getInstance().getDataService().loadModelData(UnitOfMeasure.getModel(),
                Collections.singleton(uomId), null, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Only the first returned record is used; it is kept in mUnitOfMeasure,
                        // which onActivityCreated checks to avoid a second load.
                        UnitOfMeasure unitOfMeasure = new UnitOfMeasure(response.getResult().get(0));
                        InventoryFragment.this.mUnitOfMeasure = unitOfMeasure;
                        processUnitOfMeasure(unitOfMeasure);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMessage) {
                        super.onFailure(error, errorMessage);
                        finish();
                    }

                    @Override
                    public void onFail(ErpBaseResponse failResponse) {
                        super.onFail(failResponse);
                        finish();
                    }

                    // The typed callbacks, unlike onFinish, come after the response is parsed.
                    private void finish() {
                        DialogUtil.hideDialog(uomLoading);
                        if (invokeAction != null) {
                            invokeAction.run();
                        }
                    }
                });
    }

    /**
     * Enable or disable "decimal" depending on product uom rounding
     * @param unitOfMeasure
     */
    protected void processUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        // A rounding below 1, such as 0.01, allows decimal entry; a rounding of 1.0 allows whole
        // numbers only.
        if (unitOfMeasure.getRounding() < 1.0f) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        } else {
            isDecimalEnabled = false;
            mInvNumPad.disableDecimal();
        }
        refreshUI();
    }

    /**
     * Reads the entered count; values below 1 count as 0 when decimals are disabled
     *
     * @return qty according to decimals settings
     */
    private float getQTY() {
        // A trailing comma left by unfinished decimal entry is removed, so "3," reads as 3.
        String strCount = mItemsCountView.getText().toString();
        strCount = strCount.endsWith(",") ? strCount.substring(0, strCount.length() - 1) : strCount;
        float value = ValueHelper.dataToFloat(strCount);
        // Only values below 1 are cut when decimals are off: "0.5" becomes 0, while "2.5" stays
        // 2.5.
        if (value < 1 && !isDecimalEnabled) {
            value = 0;
        }
        return value;
    }

    private void loadProduct(ErpId id, final Consumer<ProductVariant> product) {
        // The consumer runs only when the server returns a record. The buttons are refreshed
        // whenever the fragment is still added, and onFinish hides the dialog on any outcome.
        ProgressDialog getCategoryDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        ErpService.getInstance().getDataService().loadFormData("product.product", id,
                ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            product.accept(new ProductVariant(response.getResult().get(0)));
                        }

                        if (isAdded()) {
                            refreshUI();
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(getCategoryDialog);
                    }
                });
    }

    /**
     * Apply stock location and refresh
     *
     * @param record
     */
    protected void applyLocation(ErpRecord record) {
        // Replaces the location with no check against the current product or lot, then redraws.
        mLocationData = new StockLocation(record);
        refreshUI();
    }

    /**
     * Apply product if not exists or increment scanned count if exists
     *
     * @param record
     */
    protected boolean applyProduct(ErpRecord record) {
        return applyProduct(record, null);
    }

    /**
     * Handles three cases: no product yet, the same product scanned again, or a different product.
     * It returns false only when an existing line is being edited and a different product is
     * scanned.
     */
    protected boolean applyProduct(ErpRecord record, Float quantity){

        // First product: its unit of measure is loaded first. The count is then set to the
        // quantity, or 1, unless a barcode quantity is present or lot scans drive the increment;
        // after that, the pending GS1 or HIBC handler runs.
        if (mProductData == null) {
            mProductData = new ProductVariant(record);
            verifyDecimal(() -> {
                if (gs1Qty == null && hibcQty == null && !isIncrementByScanningLot()) {
                    mInvNumPad.setInitialValue(mCurrentCount = quantity != null ? quantity : 1);
                }
                if (isGS1Code) {
                    gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
                }
                else if (isHIBCCode) {
                    hibcEventHandler.accept(HIBC_FINISH_HANDLE_PRODUCT);
                }
            });
        } else if (record == null || mProductData.getId().equals(record.getId())) {
            if (packagingCount != 0) {
                mCurrentCount = getQTY() + packagingCount;
                packagingCount = 0;
            } else {
                // For GS1 and HIBC scans the stored handler adds the lot and the quantity, instead
                // of the plain increment.
                if (isGS1Code) {
                    gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
                } else if(isHIBCCode) {
                    hibcEventHandler.accept(HIBC_FINISH_HANDLE_PRODUCT);
                } else if (!isIncrementByScanningLot()) {
                    mCurrentCount = BigDecimal.valueOf(getQTY() + (quantity != null ? quantity : 1)).setScale(3,
                            RoundingMode.HALF_UP).floatValue();
                }
            }

            // A serial-tracked product is reset to the quantity, or 1, on each scan, because a
            // serial stands for one unit rather than a growing count.
            if (!isIncrementByScanningLot()) {
                if (mProductData.isProductTracking("serial")) {
                    // serial tracked products are not incremented
                    mCurrentCount = quantity != null ? quantity : 1;
                }
                // The num pad is updated here only when the barcode carries no quantity; barcode
                // amounts are added directly by processGS1QTY or processHIBCQTY.
                if (gs1Qty == null && hibcQty == null) {
                    mInvNumPad.setInitialValue(mCurrentCount);
                }
            }
            refreshUI();
        } else {
            if (mInventoryLine != null) {
                // An edited line's product is fixed, so another product is refused.
                showWrongScan(getString(R.string.toast_scan_correct_product));
                return false;
            } else {
                // A new product on a new line clears the package, lot and owner, which belonged to
                // the previous product, then follows the same unit-of-measure path as the first
                // product.
                mProductData = new ProductVariant(record);
                mSourcePackage = null;
                // reset lot
                mLot = null;
                // reset owner
                mProductOwnerData = null;

                verifyDecimal(() -> {
                    if (gs1Qty == null && hibcQty == null && !isIncrementByScanningLot()) {
                        mInvNumPad.setInitialValue(mCurrentCount = quantity != null ? quantity : 1);
                    }
                    if (isGS1Code) {
                        gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
                    } else if(isHIBCCode) {
                        hibcEventHandler.accept(HIBC_FINISH_HANDLE_PRODUCT);
                    }
                });
            }
        }
        return true;
    }

    /**
     * True only for a tracked product with the increment-by-lot preference on, and never for GS1
     * or HIBC scans. In that mode, scanning a lot adds to the count, while scanning the product
     * again does not.
     */
    private boolean isIncrementByScanningLot(){
        if (isGS1Code || isHIBCCode) {
            return false;
        }
        if (mProductData != null && mProductData.isProductTracking()
                && ErpPreference.isIncrementByScanningLot(requireContext())) {
            return true;
        }
        return false;
    }

    /**
     * apply lot to product
     *
     * @param record
     */
    private boolean applyLot(ErpRecord record) {
        // case lot is same as existing
        if (mLot != null && record != null && ValueHelper.eq(mLot, record)) {
            // The first rescan of the same lot confirms it. With increment-by-lot on and no
            // barcode quantity, that rescan also adds 1, for example 2 becomes 3.
            if (isConfirmLotSerial() && !mLot.getBooleanValue(CONFIRMED)) {
                mLot.put(CONFIRMED, Boolean.TRUE);

                if (gs1Qty == null && hibcQty == null && ErpPreference.isIncrementByScanningLot(requireContext())) {
                    mInvNumPad.setInitialValue(mCurrentCount = getQTY() + 1);
                }
            } else if (mProductData.isProductTracking("lot")
                    && ErpPreference.isIncrementByScanningLot(requireContext()) && gs1Qty == null && hibcQty == null) {
                mInvNumPad.setInitialValue(mCurrentCount = getQTY() + 1);
            }
        } else {
            // case when difference lot is scanned, if lot associated with product is set and new lot is scanned
            if (mLot != null && !ValueHelper.eq(mLot, record)) {
                if (mProductData != null && mProductData.isProductTracking("serial")) {
                    showWrongScan(getString(R.string.toast_scan_correct_sn));
                } else {
                    showWrongScan(getString(R.string.toast_scan_correct_lot));
                }
                return false;
            }
            // A first lot starts the count at 1 when it is 0, or adds 1 under the increment
            // preference. For example, 4 becomes 5. Barcode quantities skip both steps.
            float qty = getQTY();
            if (gs1Qty == null && hibcQty == null) {
                if (qty == 0) {
                    mInvNumPad.setInitialValue(1);
                    mCurrentCount = 1f;
                } else if (ErpPreference.isIncrementByScanningLot(requireContext())) {
                    mInvNumPad.setInitialValue(mCurrentCount = qty + 1);
                }
            }
            mLot = new StockProductionLot(record);

            // Lots taken from GS1 or HIBC barcodes are confirmed at once; lots from a plain scan
            // or a manual pick wait for a confirming rescan.
            if (isGS1Code || isHIBCCode) {
                mLot.put(CONFIRMED, Boolean.TRUE);
            }
        }

        refreshUI();
        return true;
    }

    /**
     * Packaging of the current product adds its quantity to the count, for example 5 plus 12 gives
     * 17. For any other product the quantity is stored and the product is loaded, which applies it
     * with that quantity.
     */
    public void applyProductPackage(ProductPackaging productPackaging) {
        if (mProductData != null && mProductData.getId().equals(productPackaging.getProduct().getKey())) {
            mInvNumPad.setInitialValue(getQTY() + productPackaging.getFloatValue("qty"));
        } else {
            packagingCount = productPackaging.getFloatValue("qty");
            manualProductSearch(productPackaging.getProduct());
        }

    }

    /**
     * set selected owner of the product
     *
     * @param record
     */
    protected void applyProductOwner(ErpRecord record) {
        // Stores the owner record as it is; refreshUI shows its display name.
        this.mProductOwnerData = record;
        refreshUI();
    }

    /**
     * Apply selected source package and load its quants
     *
     * @param record
     */
    private void applySourcePackage(ErpRecord record) {
        // Applies the package, then loads its quants in the background so that later product
        // searches are limited to its contents.
        mSourcePackage = new StockQuantPackage(record);
        refreshUI();
        loadQuantsForPackage();
    }

    /**
     * Loads all products related to this package, which are used to generate domain for products
     */
    private void loadQuantsForPackage() {
        // Nothing is loaded for a package without quants. The dialog is hidden on both success and
        // failure; on failure, quantsForPackage keeps its previous value.
        if (mSourcePackage != null && !ValueHelper.isEmpty(mSourcePackage.getQuants())) {
            ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);

            loadQuants(mSourcePackage.getQuants(), quantities -> {
                DialogUtil.hideDialog(progress);
                quantsForPackage = quantities;
            }, () -> {
                DialogUtil.hideDialog(progress);
            });
        }
    }

    /**
     * Loads the given stock quants.
     * @param quants list of quants as ids.
     * @param onSuccess returns loaded quants
     * @param onError called when API fails
     */
    private void loadQuants(List<ErpId> quants, final Consumer<List<StockQuantity>> onSuccess, final Runnable onError) {

        // Loads the given quant ids as StockQuantity objects; reported failures call onError
        // instead of onSuccess.
        ErpService.getInstance().getDataService().loadModelData("stock.quant", quants,
                StockQuantity.fields(StockQuantity.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult(), StockQuantity.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onError.run();
                    }
                }, true);
    }

    /**
     * refresh product/location view
     */
    protected synchronized void refreshUI() {
        // Confirming is enabled only when both a location and a product are set and the count read
        // by getQTY is not negative.
        boolean enableConfirm = true;

        if (mLocationData != null) {
            mLocationButton.setTitle(mLocationData.getName());
            mLocationButton.setEnabled(true);
        } else {
            mLocationButton.reset();
            enableConfirm = false;
        }

        if (mProductData != null) {
            mProductButton.setTitle(mProductData.getDisplayName());

            // When editing a line, the product button is disabled and its soft listener removed,
            // so the product cannot be changed.
            if (mInventoryLine != null) {
                mProductButton.setEnabled(false);
                mProductButton.setSoftListener(null);
            }
        } else {
            mProductButton.reset();
            mProductButton.setSoftListener(this);
            enableConfirm = false;
        }

        if (mSourcePackage != null) {
            mLocationButton.setTitlePackage(mSourcePackage.getDisplayName());
            mLocationButton.setEnabledPackage(true);
        } else {
            mLocationButton.setEnabledPackage(true);
        }

        if (mProductOwnerData != null) {
            mProductButton.setTitleOwner(mProductOwnerData.getDisplayName());
        } else {
            mProductButton.resetOwner();
            // An owner can be chosen only after a product is selected.
            mProductButton.setEnabledOwner(mProductData != null);
        }

        // The lot title gets its expiration date on a second line, shown in the session time zone;
        // the label format depends on whether the server is version 14.
        if (mLot != null) {
            String expertionDate = "";
            Date lifeExpirationDate = mLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
            if (lifeExpirationDate != null) {
                expertionDate = "\n" + getString( ErpService.getInstance().isV14() ? R.string.expiration_date_format : R.string.best_before_format_2, ValueHelper.applyDateTimeTranslation(mActivity, lifeExpirationDate, ErpFieldType.DATE, ErpService.getInstance().getSession().getTimeZone()) );
            }
            mProductButton.setTitleLot(mLot.getDisplayName() + expertionDate, mLot.getBooleanValue(CONFIRMED));
        }

        // The lot button is shown for tracked products only; this replaces the starting choice
        // made in initButtons.
        if (mProductData != null && mProductData.isProductTracking()) {
            mProductButton.setVisibilityLot(true);
            mProductButton.setEnabledLot(true);
        } else {
            mProductButton.setVisibilityLot(false);
        }

        enableConfirm &= getQTY() >= 0;

        mInvNumPad.setConfirmEnabled(enableConfirm);

        mActivity.invalidateOptionsMenu();
    }

    private void confirmInventory() {
        // validations:
        if (validate(mLocationData, R.string.toast_inventory_no_location) &&
                validate(mProductData, R.string.toast_inventory_no_product)) {
            // With the confirm-lot setting on, an unconfirmed lot blocks saving until it is
            // scanned again. A missing lot does not block.
            if (isConfirmLotSerial()) {
                if (mLot != null && !mLot.getBooleanValue(CONFIRMED)) {
                    Toast.makeText(mActivity, R.string.toast_scan_lot, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Read through getQTY, so a count below 1 is saved as 0 when decimals are off.
            float productQty = getQTY();

            if (isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
                InventoryLine inventoryLine = new InventoryLine();
                inventoryLine.put("product_id", mProductData.getId());
                // The unit of measure comes from the product's uom_id, and the location from the
                // key of the selected location record.
                inventoryLine.put("product_uom_id", ValueHelper.getToOneKey(mProductData.get("uom_id")));
                inventoryLine.put("location_id", ValueHelper.getToOneKey(mLocationData));
                inventoryLine.put("product_qty", productQty);

                // Lot, owner and package are sent only when set; an unset value leaves the field
                // out of the line values.
                if (mLot != null) {
                    inventoryLine.put("prod_lot_id", mLot.getId());
                }

                if (mProductOwnerData != null) {
                    inventoryLine.put("partner_id", ValueHelper.getToOneKey(mProductOwnerData));
                }

                if (mSourcePackage != null) {
                    inventoryLine.put("package_id", ValueHelper.getToOneKey(mSourcePackage));
                }

                // An edited line is updated by its id; otherwise a new line is created on the
                // inventory.
                if (mInventoryLine != null) {
                    updateInventoryLine(mInventoryLine.getId(), inventoryLine);
                } else {
                    createInventoryLine(inventoryLine);
                }
            }
        }
    }

    /**
     * Writes an update operation for one line inside the inventory's line_ids. On success the
     * activity returns RESULT_OK with a details intent carrying the line id, then finishes.
     */
    private void updateInventoryLine(ErpId lineId, InventoryLine inventoryLine) {
        ErpRecord record = new ErpRecord();
        record.put("line_ids", new Object[] {new OE2ManyUpdateOperation(lineId, inventoryLine)});

        ProgressDialog updatingProgress = DialogUtil.showProgress(R.string.progress_updating_line, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mInventory.getId(), "stock.inventory",
                new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        Toast.makeText(mActivity, R.string.toast_inventory_line_updated, Toast.LENGTH_LONG).show();

                        // line updated, return inventory details as result
                        Intent inventoryDetailsIntent = OneLocationInventoryDetailsActivity.newInstance(getActivity(), mInventory);
                        inventoryDetailsIntent.putExtra("id", mInventoryLine.getId());

                        mActivity.setResult(Activity.RESULT_OK, inventoryDetailsIntent);
                        mActivity.finish();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(updatingProgress);
                    }
                });
    }

    /**
     * Writes a create operation inside the inventory's line_ids. On success it sets RESULT_OK and
     * opens the inventory details with NEW_TASK and CLEAR_TOP flags instead of returning data.
     */
    private void createInventoryLine(InventoryLine inventoryLine) {
        ErpRecord record = new ErpRecord();
        record.put("line_ids", new Object[] {new OE2ManyCreateOperation(inventoryLine)});

        ProgressDialog creatingProgress = DialogUtil.showProgress(R.string.progress_creating_line, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mInventory.getId(), "stock.inventory",
                new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        Toast.makeText(mActivity, R.string.toast_inventory_line_created, Toast.LENGTH_LONG).show();

                        // line created, open inventory details
                        Intent inventoryDetailsIntent = OneLocationInventoryDetailsActivity.newInstance(getActivity(), mInventory);

                        mActivity.setResult(Activity.RESULT_OK);
                        inventoryDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(inventoryDetailsIntent);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(creatingProgress);
                    }
                });
    }

    /**
     * Shows the given message and returns false when the value is null.
     */
    private boolean validate(Object data, int errorId) {
        if (data == null) {
            Toast.makeText(mActivity, errorId, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Flags and the GS1 and HIBC quantities are reset on every scan, so handling from the previous
     * barcode does not leak into this one. Search profiles are rebuilt each time from the buttons
     * currently enabled.
     */
    @Override
    public void onScan(String s) {
        isGS1Code = false;
        isHIBCCode = false;
        hibcQty = null;
        gs1Qty = null;
        List<ItemSearchTask.SearchProfile> profileList = new ArrayList<>();
        if (mLocationButton != null) {
            if (mLocationButton.isEnabled()) {
                profileList.add(mSourceProfile);
            }
            // The package profile's settings are rebuilt on every scan from getPackageDomain.
            if (mLocationButton.isEnabledPackage()) {
                mSourcePackageProfile.scannerSettings = new BarcodeSettings("name", getPackageDomain());

                profileList.add(mSourcePackageProfile);
            }
        }

        // Packaging and product profiles are added whenever the product button exists, whatever
        // its enabled state.
        if (mProductButton != null) {
            profileList.add(mPackagingTypeProfile);
            profileList.add(mProductProfile);
        }

        // Lots are searched directly only when the lot button is enabled and the confirm-lot
        // setting is on.
        if (mProductButton != null && mProductButton.isEnabledLot() && isConfirmLotSerial()) {
            profileList.add(mLotProfile);
        }

        if (mProductButton != null && mProductButton.isEnabledOwner()) {
            profileList.add(mProductOwnerProfile);
        }

        ItemSearchTask.SearchProfile[] sources = Stream.of(profileList).toArray(ItemSearchTask.SearchProfile[]::new);
        setSearchProfile(sources);

        // The base class runs the search with the profiles set above and delivers results through
        // the process methods.
        super.onScan(s);
    }

    @Override
    public void countChanged() {
        refreshUI();
    }

    /**
     * Any argument may be null; onCreate then leaves the matching field unset.
     */
    public static InventoryFragment newInstance(Inventory inventory, InventoryLine line,
                                                StockLocation location, ProductVariant product) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVENTORY, inventory);
        args.putSerializable(ARG_INVENTORY_LINE, line);
        args.putSerializable(ARG_STOCK_LOCATION, location);
        args.putSerializable(ARG_PRODUCT_VARIANT, product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes only a quant, under the key that onCreate reads on version 15 and later servers; no
     * inventory document is set in this path.
     */
    public static InventoryFragment newInstanceOdoo15(StockQuantity quant) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVENTORY_LINE_ODOO_15, quant);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplies the package search domain for the package button and the package scan profile; it
     * returns null.
     */
    private Object[] getPackageDomain() {
            return null;

    }


}
