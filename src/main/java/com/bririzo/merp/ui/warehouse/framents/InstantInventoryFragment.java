/*
 * Runs the screen that counts stock of one product at one location or, in scrap mode, scraps it.
 * The fragment is the view for InstantInventoryPresenter. Taps, scans, numpad changes and menu
 * picks go to the presenter, which calls back the view methods here to fill buttons, labels,
 * dialogs and the count. Before each scan, the set of search profiles is cut down to the buttons
 * the user can act on right now. Fragment arguments seed the presenter once and are then cleared,
 * and mIsScrap drives titles, menu items and the scan-cache zone. A snapshot scan short-circuit is
 * bound to the current location and prefetched again after each inventory update.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryView;
import com.bririzo.merp.ui.warehouse.ScrapFunctionality;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.presenters.InstantInventoryPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepositoryImpl;
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.SnapshotScanShortCircuit;
import com.bririzo.merp.ui.warehouse.scan.cache.ii.InstantInventoryScanShortCircuits;
import com.bririzo.merp.ui.warehouse.scan.cache.ii.InstantInventorySnapshotCacheProvider;
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGates;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class InstantInventoryFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback, InstantInventoryView {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.InstantInventoryFragment";
    /**
     * Boolean argument read in onCreateView. When it is absent, the screen runs in inventory mode.
     */
    public static final String ARG_IS_SCRAP = "InstantInventoryFragment.ARG_IS_SCRAP";

    /**
     * Holds a Serializable ErpId. When present, the presenter loads the product and the screen
     * counts as opened from a transfer (mIsTransferFromQI).
     */
    public static final String ARG_PRODUCT_ID = "InstantInventoryFragment.ARG_PRODUCT_ID";
    /**
     * Holds an ErpIdPair whose key is the location id and whose value is its name. It is turned
     * into a minimal ErpRecord before it is applied.
     */
    public static final String ARG_LOCATION_ID = "InstantInventoryFragment.ARG_LOCATION_ID";
    /**
     * Only the key of this ErpIdPair is used; the presenter loads the package record itself.
     */
    public static final String ARG_PACKAGE_ID = "InstantInventoryFragment.ARG_PACKAGE_ID";
    public static final String ARG_OWNER_ID = "InstantInventoryFragment.ARG_OWNER_ID";
    /**
     * The ErpIdPair is wrapped as a whole by the ErpRecord constructor, unlike location and owner,
     * which are built field by field.
     */
    public static final String ARG_LOT_ID = "InstantInventoryFragment.ARG_LOT_ID";
    /**
     * Set to true only when a product id argument was passed. It makes a finished scrap return a
     * result intent and close the activity instead of resetting the screen.
     */
    private boolean mIsTransferFromQI;

    private InstantInventoryPresenter mPresenter;
    private InventoryNumPadComponent mInvNumPad;

    private Button mCancelButton;
    private ScanButtonView mAdditionButton;
    private ScanButtonProductView mProductButton;
    private ScanButtonLocationView mLocationButton;

    private Snackbar mSnackBar;
    private TextView mItemsCountView;
    private ScanButtonView mScrapLocationButton;
    private TextView mInfoLabel;
    private TextView mQTYLabel;
    private boolean mIsScrap;
    /**
     * Location the snapshot short-circuit is currently built for. It is null while the
     * short-circuit is disabled, and it lets onInventoryScopeChanged skip rebuilding for the same
     * location.
     */
    private ErpId mScanCacheLocationId;
    /**
     * Single progress dialog. showLoading dismisses any earlier one first, so at most one is on
     * screen at a time.
     */
    private ProgressDialog dialog;

    /**
     * Registered at field initialisation, as the Activity Result API requires before the fragment
     * starts. On return from settings it re-reads the settings for the current zone, pushes them
     * into the presenter, recomputes theoretical and available quantities, and rewires the package
     * and owner buttons.
     */
    private final ActivityResultLauncher<Intent> openSettingsFragment = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        WHTransferSettings settings = WHTransferSettings.getInstance(mActivity, mIsScrap ? StockPickingZone.SCRAP : StockPickingZone.INSTANT_INVENTORY);
        mPresenter.setInventorySettings(settings.getInventorySettings(mActivity));
        mPresenter.getTheoreticalQuantity();
        mPresenter.updateAvailableQty();
        mPresenter.setScrapManagementSettings(settings.getScrapManagementSettings(mActivity));
        mLocationButton.setVisibilityPackage(mIsScrap ? settings.getScrapManagementSettings(mActivity).isPackageButtonVisible() : settings.getInventorySettings(mActivity).isPackageButtonVisible());
        mProductButton.setVisibilityOwner(mIsScrap ? settings.getScrapManagementSettings(mActivity).isOwnerButtonVisible() : settings.getInventorySettings(mActivity).isOwnerButtonVisible());

        // Applying a package can be refused by the presenter. The screen only moves on to the next
        // expected scan when applyPackage returns true, but the event is logged either way.
        mLocationButton.setManualSearchListenerPackage(record -> {
            if (mPresenter.applyPackage(record)) {
                expectedBarcodeScan();
            }
            setEvent("manual_src_pack");
        }, !mIsScrap && !settings.getInventorySettings(mActivity).isAllowCreatingPackages() ? null : this::createPackageDialog);
        mProductButton.setManualSearchListener(false, record -> {
            mPresenter.applyProduct(record);
            expectedBarcodeScan();
            setEvent("manual_product");
        });
        mLocationButton.setManualSearchListener(false, record -> {
            mPresenter.applyLocation(record);
            expectedBarcodeScan();
            setEvent("manual_source");
        });
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The presenter is built here, before any view exists, with both the inventory and the
        // scrap settings. It is therefore ready when onCreateView feeds it the fragment arguments.
        mPresenter = new InstantInventoryPresenter(this,
                new InstantInventoryRepositoryImpl(),
                ErpService.getInstance(),
                WHTransferSettings.getInstance(mActivity, StockPickingZone.INSTANT_INVENTORY).getInventorySettings(mActivity),
                WHTransferSettings.getInstance(mActivity, StockPickingZone.SCRAP).getScrapManagementSettings(mActivity));

        IWarehouseConfig config = Config.Warehouse.configFactory.config(getActivity());

        // Source-location lookups read stock.location with the info-location settings from the
        // warehouse config.
        mSourceProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_SOURCE_LOCATION,
                "stock.location", StockLocation.getFields(), config.getInfoLocationSettings());

        // Packaging type, product and source location are always searched. Lot, owner and package
        // profiles are added only when the matching tracking preference is on. onScan replaces
        // this list on every scan.
        List<ItemSearchTask.SearchProfile> profiles = new ArrayList<>(Arrays.asList(mPackagingTypeProfile, mProductProfile, mSourceProfile));
        if (ErpPreference.isTrackingLot(mActivity)) {
            profiles.add(mLotProfile);
        }
        if (ErpPreference.isTrackingOwner(mActivity)) {
            profiles.add(mProductOwnerProfile);
        }
        if (ErpPreference.isTrackingPackage(mActivity)) {
            profiles.add(mSourcePackageProfile);
        }
        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setActionBarSubTitle("");

        // Runs on each resume and overrides the title set by configureButtonsForScrap. In
        // inventory mode the button reads "save" when the presenter prohibits updating inventory,
        // otherwise "update inventory".
        if (mIsScrap) {
            mInvNumPad.setConfirmTitle(R.string.scrap);
        } else {
            mInvNumPad.setConfirmTitle(mPresenter.isProhibitionOnUpdatingInventory() ? R.string.save : R.string.update_inventory);
        }
    }

    @Override
    public void onScan(String code) {
        // The profile list is rebuilt for every scan, so a code only matches targets whose buttons
        // are currently usable. For example, with the location button disabled, a location barcode
        // is not looked up.
        List<ItemSearchTask.SearchProfile> profiles = new ArrayList<>();

        // The domains depend on the current selection, so they are refreshed just before matching.
        // The lot profile gets new settings that match on "name", while the package and
        // scrap-destination settings are updated in place.
        mLotProfile.scannerSettings = new BarcodeSettings("name", mPresenter.getLotDomain());
        mSourcePackageProfile.scannerSettings.setDomain(mPresenter.getPackageDomain());
        mDestinationProfile.scannerSettings.setDomain(mPresenter.getDomainForScrapLocation());

        // Packaging type is always searched. Lot follows the product button's enabled state,
        // because lots are chosen on that button.
        profiles.add(mPackagingTypeProfile);
        if (mProductButton.isEnabled()) {
            profiles.add(mProductProfile);
            profiles.add(mLotProfile);
        }

        if (mLocationButton.isEnabled()) {
            profiles.add(mSourceProfile);
        }

        if (mProductButton.getVisibilityOwner() == View.VISIBLE && mProductButton.isEnabledOwner()) {
            profiles.add(mProductOwnerProfile);
        }

        if (mLocationButton.getVisibilityPackage() == View.VISIBLE && mLocationButton.isEnabledPackage()) {
            profiles.add(mSourcePackageProfile);
        }
        // The scrap destination can be matched only in scrap mode, and only while its button is
        // both visible and enabled.
        if (mIsScrap && mScrapLocationButton.getVisibility() == View.VISIBLE && mScrapLocationButton.isEnabled()) {
            profiles.add(mDestinationProfile);
        }

        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
        // The narrowed profiles must be set before the base scan runs, since the base scan
        // resolves the code against them.
        super.onScan(code);
    }

    @Override
    protected void handleScannedCode(String scanCode) {
        // The presenter gets the first chance at the raw code. The base lookup runs only when the
        // presenter returns false.
        if (!mPresenter.handleScannedCode(scanCode)) {
            super.handleScannedCode(scanCode);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInst) {
        View view = inflater.inflate(R.layout.fragment_instant_inventory, container, false);

        // The buttons must exist before the arguments are applied, because applying them makes the
        // presenter call back into setters that touch these views.
        initButtons(view);
        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_PRODUCT_ID) != null) {
                mIsTransferFromQI= true;
                mPresenter.loadProduct((ErpId) getArguments().getSerializable(ARG_PRODUCT_ID));
            }
            if (getArguments().getSerializable(ARG_LOCATION_ID) != null) {
                // For example, a pair (7, "WH/Stock") becomes a record with id 7 and with both
                // name and display_name set to "WH/Stock".
                ErpIdPair locationIds = (ErpIdPair) getArguments().getSerializable(ARG_LOCATION_ID);
                ErpRecord location = new ErpRecord();
                location.put("id", locationIds.getKey());
                location.put("name", locationIds.getValue());
                location.put("display_name", locationIds.getValue());
                mPresenter.applyLocation(location);
            }
            if (getArguments().getSerializable(ARG_PACKAGE_ID) != null) {
                ErpIdPair packageIds = (ErpIdPair) getArguments().getSerializable(ARG_PACKAGE_ID);
                mPresenter.loadAndApplyPackage(packageIds.getKey());
            }
            if (getArguments().getSerializable(ARG_OWNER_ID) != null) {
                ErpIdPair ownerIds = (ErpIdPair) getArguments().getSerializable(ARG_OWNER_ID);
                ErpRecord owner = new ErpRecord();
                owner.put("id", ownerIds.getKey());
                owner.put("name", ownerIds.getValue());
                owner.put("display_name", ownerIds.getValue());
                mPresenter.applyProductOwner(owner);
            }
            if (getArguments().getSerializable(ARG_LOT_ID) != null) {
                ErpIdPair lotIds = (ErpIdPair) getArguments().getSerializable(ARG_LOT_ID);
                ErpRecord lotRecord = new ErpRecord(lotIds);
                mPresenter.applyLot(lotRecord);
            }
            // mIsScrap is read only after the seeding above. configureButtonsForScrap then shows
            // or hides the cancel and scrap-location buttons to match.
            mIsScrap = getArguments().getBoolean(ARG_IS_SCRAP, false);
            configureButtonsForScrap();
            // Clearing the arguments means a later onCreateView on the same instance skips this
            // whole block, so the seeds are not applied twice.
            getArguments().clear();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the presenter can update the buttons. Scrap locations are
        // fetched only in scrap mode.
        mPresenter.checkUserSetting();
        if (mIsScrap) mPresenter.loadScrapLocations();
        // Camera scans from the numpad use the same expected-result filter and a cache gate for
        // this screen's zone.
        mInvNumPad.setExpectedScanSearchRecordFilter(getExpectedScanSearchResultFilter());
        mInvNumPad.setScanCacheGate(ScanCacheGates.forZone(requireContext(), scanCacheZone()));
    }

    @Override
    protected String getActionBarTitle() {
        return getString(mIsScrap ? R.string.scrap_management : R.string.instant_inventory);
    }


    private void initButtons(View v) {
        mCancelButton = (Button) v.findViewById(R.id.btn_cancel);
        mQTYLabel = (TextView) v.findViewById(R.id.id_qty_label);
        mItemsCountView = (TextView) v.findViewById(R.id.items_count);

        mProductButton = (ScanButtonProductView) v.findViewById(R.id.btn_product);
        mAdditionButton = (ScanButtonView) v.findViewById(R.id.btn_addition);
        mLocationButton = (ScanButtonLocationView) v.findViewById(R.id.btn_location);
        mScrapLocationButton = v.findViewById(R.id.btn_scrap_location);
        // Scans on the product button try packaging type, product and lot, but its manual search
        // lists products only.
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile, mLotProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setSoftListener(this);
        mProductButton.setManualSearchListener(false, record -> {
            mPresenter.applyProduct(record);
            expectedBarcodeScan();

            setEvent("manual_product");
        });
        // Passed as a method reference, so the domain is read from the presenter at search time
        // and reflects the current selection.
        mProductButton.setDomainSupplier(mPresenter::getDomainForProduct);

        mLocationButton.setSearchProfile(mSourceProfile);
        mLocationButton.setSoftListener(this);
        mLocationButton.setManualSearchListener(false, record -> {
            mPresenter.applyLocation(record);
            expectedBarcodeScan();

            setEvent("manual_source");
        });
        mLocationButton.setDomainSupplier(mPresenter::getDomainForLocation);

        mProductButton.setSearchProfileLot(mLotProfile);
        mProductButton.setSoftListenerLot(this);
        mProductButton.setManualSearchListenerLot(record -> {
            mPresenter.applyLot(record);
            expectedBarcodeScan();

            setEvent("manual_lot");
        }, this::showInputLotDialog);
        mProductButton.setDomainSupplierLot(mPresenter::getLotDomain);

        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setSoftListenerOwner(this);
        mProductButton.setManualSearchListenerOwner(record -> {
            mPresenter.applyProductOwner(record);
            expectedBarcodeScan();

            setEvent("manual_owner");
        });

        mLocationButton.setSearchProfilePackage(mSourcePackageProfile);
        mLocationButton.setSoftListenerPackage(this);
        mLocationButton.setManualSearchListenerPackage(record -> {
            if (mPresenter.applyPackage(record)) {
                expectedBarcodeScan();
            }
            setEvent("manual_src_pack");
        }, this::createPackageDialog);
        mLocationButton.setDomainSupplierPackage(mPresenter::getPackageDomain);

        mScrapLocationButton.setSearchProfile(mDestinationProfile);
        mScrapLocationButton.setSoftListener(this);
        mScrapLocationButton.setManualSearchListener(record -> {
            mPresenter.applyScrapLocation(record);
            expectedBarcodeScan();
        }, null, false, false, true, false);
        mScrapLocationButton.setDomainSupplier(mPresenter::getDomainForScrapLocation);


        // Owner and lot controls are hidden whenever their tracking preference is off, whatever
        // the presenter later asks for.
        if (!ErpPreference.isTrackingOwner(mActivity)) {
            mProductButton.setVisibilityOwner(false);
        }

        if (!ErpPreference.isTrackingLot(mActivity)) {
            mProductButton.setVisibilityLot(false);
        }

        mInvNumPad = (InventoryNumPadComponent) v.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView, false);
        mInvNumPad.setCountChangedCallback(this);
        // The confirm button logs the same event in both modes, then scraps in scrap mode or runs
        // the presenter's inventory confirm otherwise.
        mInvNumPad.setInventoryConfirmListener(b -> {
            setEvent("update_inventory");
            if (mIsScrap) {
                mPresenter.scrapProduct();
                return;
            }
            mPresenter.onConfirmClick();
        });
        // Confirm and cancel start disabled. The presenter enables them through setConfirmEnabled
        // and setCancelEnabled once the input is complete.
        mInvNumPad.setConfirmEnabled(false);
        mInvNumPad.setConfirmTitle(R.string.update_inventory);
        mInvNumPad.requestConfirmFocus();
        mInvNumPad.setQtyLabel(getString(R.string.label_on_hand));

        mInvNumPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        mInvNumPad.setScanListener(getCameraScannerComponentScanListener());

        // The info label belongs to the numpad. A tap on it lets the presenter decide what to
        // show, such as the quantity breakdown dialog.
        mInfoLabel = mInvNumPad.getInfoLabel();
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.circle_info);
        mInfoLabel.setBackground(drawable);
        mInfoLabel.setOnClickListener(v12 -> mPresenter.onInfoLabelClick());

        mCancelButton.setOnClickListener(v1 -> mPresenter.onCancel());
        mCancelButton.setVisibility(View.VISIBLE);
        mCancelButton.setEnabled(false);


        // Anchored to the activity's content view. The text is replaced on each showSnackBar, and
        // the fixed 5000 ms duration overrides LENGTH_LONG.
        mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Create new lot ", Snackbar.LENGTH_LONG);
        mSnackBar.setDuration(5000);
        TextView tv = mSnackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setMaxLines(3);


        // The owner button starts visible, subject to tracking, and the lot button starts hidden.
        // updateScreenData then pushes the presenter's current state into the new views.
        setVisibilityCustomerButton(true);
        setVisibilityLotButton(false);
        mPresenter.updateScreenData();
    }

    /**
     * Only scrap mode shows the cancel and scrap-location buttons. In inventory mode, cancel is
     * hidden here even though initButtons made it visible.
     */
    private void configureButtonsForScrap() {
        if (mIsScrap) {
            mCancelButton.setVisibility(View.VISIBLE);
            mScrapLocationButton.setVisibility(View.VISIBLE);
            mInvNumPad.setConfirmTitle(R.string.scrap);
        } else {
            mCancelButton.setVisibility(View.GONE);
            mScrapLocationButton.setVisibility(View.GONE);
            mInvNumPad.setConfirmTitle(R.string.update_inventory);
        }
    }

    private StockPickingZone scanCacheZone() {
        return mIsScrap ? StockPickingZone.SCRAP : StockPickingZone.INSTANT_INVENTORY;
    }


    @Override
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        // Returns null while the presenter has not been created yet.
        return mPresenter != null ? mPresenter.getExpectedScanSearchRecordFilter() : null;
    }

    @Override
    public void refreshMenu() {
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void setEvent(String nameEvent) {
        Events.eventInstantInventory(nameEvent);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_set_date);
        // Each item depends on the mode. The date picker appears only in inventory mode and when
        // the presenter allows an accounting date.
        item.setVisible(!mIsScrap && mPresenter.isAccountingDateAvailable());
        MenuItem exItem = menu.findItem(R.id.menu_set_expiration_date);
        // The expiration item is null-checked. It is shown only in inventory mode, after a lot is
        // scanned and when product expiration is enabled, and its title changes on a v14 server.
        if (!mIsScrap && exItem != null && mPresenter.isLotScanned() && ErpPreference.isProductExpirationAvailable(mActivity)) {
            if (ErpService.getInstance().isV14()) {
                exItem.setTitle(R.string.set_expiration_date);
            }
            exItem.setVisible(true);
        }

        item = menu.findItem(R.id.menu_scrap);
        item.setVisible(!mIsScrap && ErpService.getInstance().isV10AndHigher());

        MenuItem number = menu.findItem(R.id.menu_keyboard);
        if (number != null) {
            if (ErpPreference.isKeyboardSetting(mActivity)) {
                // The icon shows the action a tap would take: hide while the numpad keyboard is
                // visible, show otherwise.
                number.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                number.setVisible(true);
            }
        }

        item = menu.findItem(R.id.menu_info);
        item.setVisible(!mIsScrap && mPresenter.isProductSelected());

        item = menu.findItem(R.id.menu_moves_history);
        item.setVisible(!mIsScrap);

        item = menu.findItem(R.id.menu_settings);
        // Settings are always reachable in inventory mode. In scrap mode they appear only on v11
        // or later, and only when package or owner tracking gives them something to configure.
        item.setVisible(!mIsScrap || (ErpService.getInstance().isV11AndHigher() && (ErpPreference.isTrackingPackage(mActivity) || ErpPreference.isTrackingOwner(mActivity))));

        item = menu.findItem(R.id.menu_source_document);
        item.setVisible(mIsScrap);
    }

    @Override
    public void setToolbarSubtitle(String subtitle) {
        ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(subtitle);
    }

    @Override
    public void showSetExpirationDialog() {
        setEvent("set_lot_ate");
        dialogDate(newDate -> mPresenter.setLotDate(newDate));
    }

    @Override
    public void showSetDateDialog() {
        setEvent("set_date");
        dialogDate(newDate -> mPresenter.setDate(newDate));
    }

    private void dialogDate(Consumer<Date> dateSet) {
        // The calendar uses the session time zone, so the picker opens on today in that zone.
        final GregorianCalendar calendar = new GregorianCalendar(ErpService.getInstance().getSession().getTimeZone());

        // Only year, month and day are replaced, so the time of day stays that of the moment the
        // dialog was opened. DatePicker months are zero-based like Calendar's, so they pass
        // straight through.
        final DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateSet.accept(calendar.getTime());
        };
        new DatePickerDialog(mActivity, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void showProductInfo(ErpId productId) {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        intent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
        startActivity(intent);
    }

    @Override
    public String formatDate(Date date) {
        // Uses a fixed year-month-day pattern in the device's default time zone, not the session
        // zone used by dialogDate.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.instant_inventory_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter is asked first. The base handler runs only if the presenter did not
        // consume the item id.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void transferToMoveHistoryScreen(ErpRecord product) {
        setEvent("history");
        ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(product);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // Replaces the content and adds the change to the back stack, so Back returns to this
        // screen. commitAllowingStateLoss lets the commit go through even after the state has been
        // saved.
        transaction.replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void transferToSettingsScreen() {
        setEvent("setting");
        Intent intent = WarehouseSettingsActivity.newInstance(getActivity(), mIsScrap ? StockPickingZone.SCRAP : StockPickingZone.INSTANT_INVENTORY);
        // Launched through openSettingsFragment, so the settings are re-applied when the user
        // comes back.
        openSettingsFragment.launch(intent);
    }

    @Override
    public boolean handleNumPadKeyEvent(KeyEvent event) {
        // Returns false when the numpad has not been inflated yet.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public void showLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    /**
     * The displayed text is the source of truth, and empty text counts as 0. For example, "2.5"
     * becomes 3.5.
     */
    @Override
    public void incrementCount() {
        String number = mItemsCountView.getText().toString();
        float count = 0;
        if (!ValueHelper.isEmpty(number)) {
            count = Float.parseFloat(number);
        }
        mInvNumPad.setCount(++count);
    }

    @Override
    public void incrementCount(float increment) {
        String number = mItemsCountView.getText().toString();
        float count = 0;
        if (!ValueHelper.isEmpty(number)) {
            count = Float.parseFloat(number);
        }
        // The float sum is rounded to three places, HALF_UP, to drop binary error. For example,
        // 0.1 + 0.2 widens to 0.30000001192092896, which becomes 0.300.
        BigDecimal bigValue = BigDecimal.valueOf(count + increment);
        bigValue = bigValue.setScale(3, RoundingMode.HALF_UP);
        mInvNumPad.setCount(bigValue.floatValue());
    }

    @Override
    public void setAvailableQuantity(String quantity) {
        // The presenter sends HTML, so it is parsed before it reaches the label.
        mInvNumPad.setQtyLabel(Html.fromHtml(quantity));
    }

    @Override
    public void resetAvailableQuantity(int res) {
        mQTYLabel.setText(res);
    }

    @Override
    public String getFormatString(int id, Object... values) {
        return getString(id, values);
    }

    @Override
    public Object applyDateTranslation(Date date, ErpFieldType fieldType) {
        return ValueHelper.applyDateTimeTranslation(mActivity, date, fieldType, ErpService.getInstance().getSession().getTimeZone());
    }

    /**
     * The translation may give back text or a Date. Text is returned as is, a Date is formatted in
     * the session time zone, and anything else yields null.
     */
    private String applyDateTranslationString(Date date) {
        Object applyDate = applyDateTranslation(date, ErpFieldType.DATE_TIME);
        if (applyDate instanceof String) {
            return (String) applyDate;
        }
        if (applyDate instanceof Date) {
            return ValueHelper.formatDate((Date) applyDate, ErpService.getInstance().getSession().getTimeZone());
        }
        return null;
    }

    /**
     * Both this and getQty read the same numpad quantity.
     */
    @Override
    public float getItemsCount() {
        return mInvNumPad.getQty();
    }

    @Override
    public float getQty() {
        return mInvNumPad.getQty();
    }

    @Override
    public void setItemsCount(float value) {
        mInvNumPad.setCount(value);
    }

    @Override
    public void setTitleLotButton(String title) {
        mProductButton.setTitleLot(title);
    }

    @Override
    public void setTitleLocationButton(String title) {
        mLocationButton.setTitle(title);
    }

    /**
     * Once a package is shown, a tap or a soft scan on the package button opens the presenter's
     * edit flow instead of a search. resetPackageButton restores the search handlers.
     */
    @Override
    public void setTitlePackageButton(String title) {
        mLocationButton.setTitlePackage(title);
        mLocationButton.setManualClickListenerPackage( v -> mPresenter.editPackage());
        mLocationButton.setSoftListenerPackage(list -> mPresenter.editPackage());
    }

    @Override
    public void setTitleScrapLocationButton(String title) {
        // With the short-location-name preference on and a non-empty title, the title is cut at
        // its last '/' by ValueHelper.substringAfterLast.
        title = ErpPreference.showShortLocationName(mActivity) && !ValueHelper.isEmpty(title) ? ValueHelper.substringAfterLast(title, '/') : title;
        mScrapLocationButton.setTitle(title);
    }

    @Override
    public void resetAdditionButton() {
        mAdditionButton.reset();
    }

    @Override
    public void setTitleProductButton(String title) {
        mProductButton.setTitle(title);
    }


    @Override
    public void setAdditionProductButton(String title) {
        mProductButton.setAdditionText(title);
    }

    @Override
    public void setTitleCustomerButton(String title) {
        mProductButton.setTitleOwner(title);
    }

    @Override
    public void setVisibilityLotButton(boolean visibility) {
        // The tracking preference wins: with lot tracking off, the button stays hidden even when
        // the presenter asks to show it. The owner and package setters below follow the same rule.
        if (ErpPreference.isTrackingLot(mActivity)) {
            mProductButton.setVisibilityLot(visibility);
        } else {
            mProductButton.setVisibilityLot(false);
        }
    }

    @Override
    public void setVisibilityCustomerButton(boolean visibility) {
        if (ErpPreference.isTrackingOwner(mActivity)) {
            mProductButton.setVisibilityOwner(visibility);
        } else {
            mProductButton.setVisibilityOwner(false);
        }
    }

    @Override
    public void setVisibilityPackageButton(boolean visibility) {
        if (ErpPreference.isTrackingPackage(mActivity)) {
            mLocationButton.setVisibilityPackage(visibility);
        } else {
            mLocationButton.setVisibilityPackage(false);
        }
    }


    @Override
    public void setEnabledPackageButton(boolean state) {
        mLocationButton.setEnabledPackage(state);
    }

    @Override
    public void setEnabledOwnerButton(boolean state) {
        mProductButton.setEnabledOwner(state);
    }

    @Override
    public void resetLotButton() {
        mProductButton.resetLot();
    }

    @Override
    public void resetProductButton() {
        // Restores the placeholder title that asks for a product or lot, and clears the extra text
        // line.
        mProductButton.reset(getString(R.string.title_item_product_or_lot));
        mProductButton.resetAdditionText();
    }

    @Override
    public void setProductIcon(ProductVariant productVariant) {
        // The image is shown only when the show-image preference is on, otherwise the call is
        // ignored.
        if (ErpPreference.isShowImageSetting(mActivity)) {
            mProductButton.setImage(productVariant);
        }
    }

    @Override
    public void resetLocationButton() {
        mLocationButton.reset();
    }

    @Override
    public void resetCustomerButton() {
        mProductButton.resetOwner();
    }

    @Override
    public void resetPackageButton(boolean allowCreatingPackages) {
        // Undoes the edit handlers set by setTitlePackageButton. Search and soft-scan handlers are
        // restored, and creation is offered only when allowCreatingPackages is true.
        mLocationButton.setManualSearchListenerPackage(record -> {
            if (mPresenter.applyPackage(record)) {
                expectedBarcodeScan();
            }
            setEvent("manual_src_pack");
        }, allowCreatingPackages ? this::createPackageDialog : null);
        mLocationButton.setSoftListenerPackage(this);
        mLocationButton.resetPackage();
    }

    @Override
    public void resetScrapLocationButton() {
        mScrapLocationButton.reset();
    }

    @Override
    public void setCancelEnabled(boolean mode) {
        mCancelButton.setEnabled(mode);
    }

    @Override
    public void setConfirmEnabled(boolean mode) {
        mInvNumPad.setConfirmEnabled(mode);
    }

    @Override
    public void setDecimalNumPadEnabled(boolean decimalNumPadEnabled) {
        if (decimalNumPadEnabled) {
            mInvNumPad.setDecimalEnable();
        } else {
            mInvNumPad.disableDecimal();
        }
    }

    @Override
    public boolean isDecimalNumPadEnabled() {
        return mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public int getColor(int id) {
        //noinspection deprecation
        return getResources().getColor(id);
    }

    @Override
    public int getColorFromAttr(int id) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = requireContext().getTheme();
        // Resolves references, so an attribute pointing to a colour resource gives the colour
        // value. An attribute the theme lacks leaves data at its default of 0.
        theme.resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String message) {
        showWrongScan(message);
    }

    @Override
    public void openHideKeyboard() {
        // After toggling, the event records the new visibility. The menu is invalidated so
        // onPrepareOptionsMenu redraws the keyboard icon.
        mInvNumPad.openHideKeyboard();
        setEvent(Events.getKeyboardEvent(mInvNumPad.isVisibility()));
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void showToast(int messageRes) {
        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackBar(String message, String lotSerial) {
        mSnackBar.setText(message);
        // The lot serial is captured by the action, so tapping "enter" passes the serial from the
        // message that was shown.
        mSnackBar.setAction(R.string.enter, v -> mPresenter.onClickSnackBar(lotSerial));
        mSnackBar.show();
    }

    @Override
    public void countChanged() {
        // Called by the numpad on every count change, so the available-quantity label follows the
        // typed count.
        mPresenter.updateAvailableQty();
    }


    @Override
    protected void processScanResult(String scanResult, int requestCode, ErpRecord foundRecord) {
        // Delegates with no barcode quantity. The boolean result of the four-argument form is
        // ignored here.
        processScanResult(scanResult, requestCode, foundRecord, null);
    }

    @Override
    protected boolean processScanResult(String scanResult, int requestCode, ErpRecord foundRecord, Float countFromBarcode) {
        // When the fragment is detached, the result is dropped without reaching the presenter.
        // True is returned in both cases.
        if (!isAdded()) {
            return true;
        }
        mPresenter.processScanResult(scanResult, requestCode, foundRecord, countFromBarcode);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper result) {
        // Detached fragments ignore late GS1 results, and the HIBC handler below does the same.
        if (!isAdded()) {
            return;
        }
        mPresenter.processGS1BarcodeResult(barcode, result);
    }

    @Override
    protected void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper result) {
        if (!isAdded()) {
            return;
        }
        mPresenter.processHIBCBarcodeResult(barcode, result);
    }

    @Override
    public void showChooseRecordDialog(List<String> options, Consumer<Integer> callback, Runnable cancel) {
        DialogUtil.showChooseRecordDialog(mActivity, options, callback, cancel);
    }

    @Override
    public void showChooseRecordDialog(List<String> options, int title, Consumer<Integer> callback, Runnable cancel) {
        // Unlike the form above, this one sets a title and wires cancel as the negative action.
        DialogUtil.showChooseRecordDialog(mActivity, options, callback)
                .setTitle(title)
                .setNegativeAction(cancel)
                .show();
    }

    @Override
    public void showConfirmDialog(int titleRes, String message, Runnable confirm, Runnable cancel) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(titleRes)
                .setMessage(message)
                .setOkAction(R.string.confirm, confirm)
                .setNegativeAction(cancel)
                .show();
    }

    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(String barcode, int requestCode, List<T> records) {
        // The barcode is not used. The presenter filters only by the request code that identifies
        // the target.
        return mPresenter.filterMultipleScanResults(requestCode, records);
    }

    private void createPackageDialog(String packageName) {
        // Prefills the typed text as the package name. OK asks the presenter to create the package
        // under the edited name.
        DialogUtil.showCreateNewItemDialog(mActivity, packageName)
                .setTitle(R.string.package_name)
                .setOkAction(name -> mPresenter.createPackageWithName(name))
                .useTextWatcher()
                .show();
    }

    private void showInputLotDialog(String lotSerial) {
        // Held in an AtomicReference because the picker lambda and the OK action both need a
        // mutable holder for the chosen expiration date.
        AtomicReference<Date> expDate = new AtomicReference<>();
        DialogUtil.DialogBuilder dialog = DialogUtil.showCreateNewItemDialog(mActivity, lotSerial);
        // The title says lot or serial number depending on how the presenter tracks the product.
        if (mPresenter.isLotTracking()) {
            dialog.setTitle(R.string.lot_name);
        } else {
            dialog.setTitle(R.string.label_serial_number);
        }
        // The expiration field is offered only when the product uses expiration and the server is
        // v14 or later. Otherwise OK passes the name alone.
        if (mPresenter.isProductExpirationAvailable() && ErpService.getInstance().isV14AndHigher()) {
            dialog.setExpirationDateView(true, v -> dialogDate(date -> {
                expDate.set(date);
                dialog.setExpirationDate(applyDateTranslationString(date));
            }));
            int time = mPresenter.getProductExpirationTime();
            // A positive expiration time pre-fills the date that many days ahead; for example, 30
            // gives today plus 30 days. Zero or less leaves the field empty and the held date
            // null.
            if (time > 0) {
                Date date = ValueHelper.addDay(new Date(), time);
                expDate.set(date);
                dialog.setExpirationDate(applyDateTranslationString(date));
            } else {
                dialog.setExpirationDate("");
            }
            // OK sends the name with whatever date is held at that moment, which may be null.
            dialog.setOkAction(R.string.ok, name -> mPresenter.applyManualLot(name, expDate.get()));
        } else {
            dialog.setOkAction(name -> mPresenter.applyManualLot(name));
        }
        dialog.useTextWatcher().show();
    }

    @Override
    public void showInputSourceDocumentDialog(String source, Consumer<String> confirm) {
        DialogUtil.showCreateNewItemDialog(mActivity, source)
                .setTitle(R.string.source_document)
                .setEditTextHint(R.string.source_document)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, confirm)
                .show();
    }

    @Override
    public void showEditPackageDialog(String packageName, Runnable clear, Runnable delete) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(packageName)
                .setMessage(R.string.manage_package_message)
                .setOkAction(R.string.title_clear, clear)
                .setNegativeAction(R.string.delete, delete)
                .setNeutralAction(R.string.cancel, () -> {
                })
                .show();
    }

    @Override
    public void showNonUniqueSerialDialog(StockProductionLot lot, List<StockQuantity> quants, Runnable okChoice, Runnable keepChoice) {
        // The message names the lot and lists every location of the given quants, joined with ",
        // ".
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.message_duplicated_serial_number)
                .setMessage(getString(R.string.message_serial_used_in_locations,
                        lot.getDisplayName(),
                        Stream.of(quants)
                                .map(quant -> quant.getLocation().getValue())
                                .collect(Collectors.joining(", "))))
                .setOkAction(R.string.ok_make_update, okChoice)
                .setNegativeAction(R.string.label_keep, keepChoice)
                .setNeutralAction(R.string.cancel, () -> {
                })
                .show();
    }


    @Override
    protected boolean handleValidateAction() {
        // Validate actions from the base scanner always go to the presenter's confirm. Cancel
        // actions below go to its cancel.
        mPresenter.onConfirmClick();
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        mPresenter.onCancel();
        return true;
    }

    @Override
    public void setResultOk() {
        // Reports success to the caller and closes the host activity.
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }

    @Override
    public boolean isInventoryAdjustment() {
        // Read from the host activity's intent, so it is false when the extra was not set.
        return requireActivity().getIntent().getBooleanExtra("InstantInventoryActivity.INVENTORY_ODOO_15", false);
    }

    @Override
    public boolean isScrap() {
        return mIsScrap;
    }

    @Override
    public boolean isContextPresent() {
        return getContext() != null;
    }

    @Override
    public boolean isTransferFromQI() {
        return mIsTransferFromQI;
    }

    @Override
    public void finish() {
        requireActivity().finish();
    }

    @Override
    public void createScrapOrder(ProductVariant product, final ErpRecord locationRecord,
                                 float qty, float availableQty, ErpIdPair productId,
                                 ErpIdPair locationSrcId, ErpIdPair locationDestId,
                                 ErpId packageId, ErpId ownerId, String lot) {
        // The first flag is true only in inventory mode when qty does not exceed availableQty. The
        // second is true unless the screen was opened from a transfer.
        new ScrapFunctionality(getActivity(), product, locationRecord, qty, productId,
                locationSrcId, locationDestId, packageId, ownerId, lot,
                !mIsScrap && (qty <= availableQty), !mIsTransferFromQI,
                (okChoice, scrappedProductId, srcLocationId, destLocationId) -> {
                    // Nothing happens when the user declines.
                    if (!okChoice){
                        return;
                    }
                    if (mIsScrap) {
                        // A scrap started from a transfer returns the non-empty ids as result
                        // extras and closes. A plain scrap resets the screen and redraws it from
                        // the presenter.
                        if (mIsTransferFromQI) {
                            Intent intent = new Intent();
                            if (!ValueHelper.isEmpty(scrappedProductId)) {
                                intent.putExtra("InstantInventoryActivity.PRODUCT_ID_EXTRA", scrappedProductId);
                            }
                            if (!ValueHelper.isEmpty(srcLocationId)) {
                                intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", srcLocationId);
                            }
                            if (!ValueHelper.isEmpty(destLocationId)) {
                                intent.putExtra("InstantInventoryActivity.SCRAP_LOCATION_ID_EXTRA", destLocationId);
                            }
                            requireActivity().setResult(Activity.RESULT_OK, intent);
                            requireActivity().finish();
                        } else {
                            mPresenter.onCancel();
                            mPresenter.updateScreenData();
                        }
                    } else {
                        // In inventory mode, a finished scrap makes the presenter search the
                        // location's available products again.
                        mPresenter.searchAvailableProductsForLocation(true);
                    }
                });
    }

    @Override
    public void setVisibilityInfoLabel(int visibility) {
        mInfoLabel.setVisibility(visibility);
    }

    @Override
    public void setVisibilityQtyLabel(int visibility) {
        mQTYLabel.setVisibility(visibility);
    }

    @Override
    public void showInfoQtyDialog(String title, String poh, String moh, String moq, String uom) {
        // Each quantity gets the unit appended, such as "5" and "Units" becoming "5 Units".
        // Newlines become <br> for the HTML message.
        String msg = mActivity.getString(R.string.II_qty_format, poh + " " + uom, moh + " " + uom, moq + " " + uom).replaceAll("\n", "<br>");
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    @Override
    public void showDialogChangeProduct(String productFrom, String productTo, Runnable confirm, Runnable noConfirm) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.change_product)
                .setMessage(getString(R.string.change_product_mess, productFrom, productTo))
                .setOkAction(R.string.confirm, confirm)
                .setNegativeAction(R.string.cancel, noConfirm)
                .show();
    }

    @Override
    public void setProductInitialItems(List<ErpIdPair> items) {
        mProductButton.setInitialStockPickingItems(items);
    }

    @Override
    public void setLocationInitialItems(List<ErpIdPair> items) {
        mLocationButton.setInitialStockPickingItems(items);
    }

    @Override
    public boolean isIncrementByScanningLot() {
        Context context = getContext();
        return context != null && ErpPreference.isIncrementByScanningLot(context);
    }

    @Override
    public void onInventoryScopeChanged(ErpId locationId) {
        // In scrap mode or with no location, the short-circuit is switched off and the remembered
        // location is cleared.
        if (mIsScrap || locationId == null) {
            mScanCacheLocationId = null;
            setSnapshotScanShortCircuit(SnapshotScanShortCircuit.DISABLED);
            return;
        }
        // The same location keeps its existing short-circuit and cache, which avoids rebuilding
        // and prefetching again.
        if (locationId.equals(mScanCacheLocationId)) {
            return;
        }
        Context context = getContext();
        // Without a context it returns before remembering the location, so a later call with the
        // same id still builds the short-circuit.
        if (context == null) return;
        mScanCacheLocationId = locationId;
        // The short-circuit reads the current product from the presenter at use time. Prefetch
        // runs after installation, so scans can use it as soon as data arrives.
        SnapshotScanShortCircuit shortCircuit =
                InstantInventoryScanShortCircuits.forLocation(
                        context, locationId, mPresenter::getCurrentProductId);
        setSnapshotScanShortCircuit(shortCircuit);
        shortCircuit.prefetch();
    }

    @Override
    public void onInventoryUpdated() {
        // Only applies while a location is bound. Dropping that location's snapshot and
        // prefetching again makes later scans see the updated quantities.
        ErpId locationId = mScanCacheLocationId;
        if (locationId == null) return;
        InstantInventorySnapshotCacheProvider.invalidate(locationId);
        snapshotScanShortCircuit.prefetch();
    }
}
