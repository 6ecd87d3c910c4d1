/*
 * Runs the internal stock transfer screen: it inflates scan buttons for source and destination
 * location, package, container, product, lot and owner plus a quantity num pad, and wires their
 * manual-search and soft-scan listeners to an InternalTransferPresenter. It also implements
 * InternalTransferView, so the presenter drives titles, enablement, visibility, toasts and dialogs
 * back through this fragment. Arguments seed locations, package, owner, product, lot and warehouse
 * once in onCreateView and are then cleared. On each scan, onScan builds the search profiles from
 * the buttons that are currently enabled and hands the barcode to the base scanner; results come
 * back through the processing overrides and go to the presenter, but only while the fragment is
 * attached. Num pad quantity and decimal mode are saved in onPause and restored in onResume, and
 * returning from the settings screen reloads settings and reinstalls listeners.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InternalTransferPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.SafeClickListener;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.ValueHelper;

import java.time.LocalDate;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as a passive view with three roles: as NumPadComponent.CountChangedCallback it forwards
 * quantity edits to the presenter, as BackListenerFragment it lets back presses reach the
 * presenter, and as InternalTransferView it carries out presenter requests. Nearly every decision
 * about what is enabled or valid is made by mPresenter.
 */
public class InternalTransferFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback, BackListenerFragment, InternalTransferView {

    /**
     * Bundle keys read only in onCreateView; every value is stored as a Serializable and is
     * removed when the arguments are cleared there.
     */
    public final static String ARG_DEST_LOCATION = "InternalTransferFragment.DEST_LOCATION";
    public final static String ARG_SRC_LOCATION = "InternalTransferFragment.SRC_LOCATION";
    public final static String ARG_WAREHOUSE = "InternalTransferFragment.WAREHOUSE";
    /**
     * Package, owner and lot are stored as ErpIdPair and product as ErpId. Supplying a product
     * marks the screen as a transfer from QI.
     */
    public final static String ARG_PACKAGE_ID = "package";
    public final static String ARG_OWNER = "owner";
    public final static String ARG_PRODUCT_ID = "product";
    public final static String ARG_LOT_ID = "lot";

    /**
     * Holds the entered quantity, the keyboard state, the camera preview and the info label, so
     * all quantity reads and writes in this class go through it.
     */
    private InventoryNumPadComponent mInvNumPad;
    private TextView mInfoLabel;
    /**
     * Last progress dialog created by showLoading; it is replaced on every call and is never set
     * back to null.
     */
    private ProgressDialog dialog;

    private ScanButtonLocationView mSrcLocationButton;
    private ScanButtonLocationView mDestLocationButton;
    private ScanButtonProductView mProductButton;
    /**
     * Looked up in initButtons but only ever reset afterwards; no listeners are attached to it
     * here.
     */
    private ScanButtonView mAnalyticAccountButton;

    private View mRoot;

    private Button mCancelButton;
    private Button mMoveButton;
    private InternalTransferPresenter mPresenter;

    /**
     * Filled from arguments before loadProduct runs, because that call receives both locations,
     * srcPackage and owner.
     */
    private StockLocation destLocation, srcLocation;
    private StockQuantPackage srcPackage;
    private Customer owner;
    /**
     * Snapshot of the num pad quantity taken in onPause. onResume writes it back only when the pad
     * reads 0, so a quantity the pad still shows is not overwritten.
     */
    private float mActiveProductCount = 0;
    /**
     * Written by setDecimalNumPadEnabled and by onPause, then applied to the num pad in onResume
     * so the decimal mode survives pause and resume.
     */
    private boolean isDecimalEnabled;
    /**
     * Expiry chosen in the lot dialog. Each call to showInputLotDialog resets it to null, so a
     * date from an earlier dialog is never reused.
     */
    private Date bestBeforeDate;
    /**
     * True only when a product argument arrived. It keeps the shadow view hidden and stops the
     * settings result from switching to the multiple-items screen.
     */
    private boolean isTransferFromQI = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
        // called.
        setHasOptionsMenu(true);
        WHTransferSettings settings = WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER);
        mPresenter = new InternalTransferPresenter(this, settings.getInternalTransferSettings(mActivity), new InternalTransferRepositoryImp(mActivity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_internal_transfer, container, false);

        // Buttons are created before the arguments are processed, so they already exist when the
        // presenter receives the argument data.
        initButtons(mRoot);

        if(getArguments() != null) {
            if (getArguments().getSerializable(ARG_DEST_LOCATION) != null) {
                destLocation = (StockLocation) getArguments().getSerializable(ARG_DEST_LOCATION);
            }
            if (getArguments().getSerializable(ARG_SRC_LOCATION) != null) {
                srcLocation = (StockLocation) getArguments().getSerializable(ARG_SRC_LOCATION);
            }
            // Package and owner arrive as bare id/name pairs and are wrapped into their model
            // classes here.
            if (getArguments().getSerializable(ARG_PACKAGE_ID) != null) {
                srcPackage = new StockQuantPackage((ErpIdPair) getArguments().getSerializable(ARG_PACKAGE_ID));
            }
            if (getArguments().getSerializable(ARG_OWNER) != null) {
                owner = new Customer((ErpIdPair) getArguments().getSerializable(ARG_OWNER));
            }
            // The locations, package and owner above must be read first because loadProduct takes
            // them as arguments. The lot key is optional: Bundle.getSerializable returns null for
            // a missing key, so the presenter then gets a null lot.
            if (getArguments().getSerializable(ARG_PRODUCT_ID) != null) {
                isTransferFromQI = true;
                ErpIdPair lot = (ErpIdPair) getArguments().getSerializable(ARG_LOT_ID);
                mPresenter.loadProduct((ErpId) getArguments().getSerializable(ARG_PRODUCT_ID), lot, destLocation, srcLocation, srcPackage, owner);
            }
            // A warehouse argument is applied directly. Without one, a warehouse is loaded only if
            // the presenter does not already hold one, which avoids a repeat load when the view is
            // rebuilt.
            if (getArguments() != null && getArguments().getSerializable(ARG_WAREHOUSE) != null) {

                mPresenter.applyWarehouse((Warehouse) getArguments().getSerializable(ARG_WAREHOUSE));
            } else if (mPresenter.getWarehouse() == null) {
                mPresenter.loadWarehouse();
            }
            // Clearing means a later onCreateView on the same fragment finds no arguments and does
            // not reload the product or warehouse.
            getArguments().clear();
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInvNumPad.setExpectedScanSearchRecordFilter(getExpectedScanSearchResultFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        mActiveProductCount = mInvNumPad.getQty();
        isDecimalEnabled = mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shadow overlay appears only on the single-item screen when the settings allow moving
        // multiple items and this is not a QI transfer; the presenter removes it through
        // hideShadowView.
        if (!isTransferFromQI && mPresenter.isAllowMoveMultipleItems())
            showShadowView();

        mInvNumPad.setHardDecimalEnabled(isDecimalEnabled);

        // Example: the user enters 5, the fragment pauses and the pad comes back reading 0, so 5
        // is restored. If the pad still reads 5, nothing is written.
        if (mInvNumPad.getQty() == 0 && mActiveProductCount != 0) {
            mInvNumPad.setCount(mActiveProductCount);
        }

        if (mPresenter.getWarehouse() != null) {
            setSubTitle(mPresenter.getWarehouse().getName());
        }

        // Both location buttons share one package visibility flag from the presenter.
        boolean isPackageButtonVisible = mPresenter.isPackageButtonVisible();
        mSrcLocationButton.setVisibilityPackage(isPackageButtonVisible);
        mDestLocationButton.setVisibilityPackage(isPackageButtonVisible);
        mProductButton.setVisibilityOwner(mPresenter.isOwnerButtonVisible());

        // Runs after visibility is set, so the presenter refreshes the data on a fully configured
        // screen.
        mPresenter.updateScreenData();
    }

    @Override
    public void setMultipleItemsFragmentVisibility() {
        Fragment fragment = new InternalTransferMultipleItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_WAREHOUSE, mPresenter.getWarehouse());
        fragment.setArguments(bundle);
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commit();
    }

    @Override
    public boolean isTransferFromQI() {
        return isTransferFromQI;
    }

    @Override
    public boolean isTrackingPackages() {
        return ErpPreference.isTrackingPackage(mActivity);
    }

    @Override
    public void hideShadowView() {
        if (getActivity() instanceof InternalTransferActivity) {
            View shadowView = ((InternalTransferActivity) getActivity()).getShadowView();
            shadowView.setAlpha(0.3f);
            shadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of hideShadowView: it restores full opacity and shows the overlay, again only
     * under InternalTransferActivity.
     */
    private void showShadowView() {
        if (getActivity() instanceof InternalTransferActivity) {
            View shadowView = ((InternalTransferActivity) getActivity()).getShadowView();
            shadowView.setAlpha(1.0f);
            shadowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        return mPresenter != null ? mPresenter.getExpectedScanSearchRecordFilter() : null;
    }

    /**
     * For each button this sets the base-class search profiles used for scanning, a manual-search
     * listener that wraps the picked record in a model, hands it to the presenter and logs an
     * analytics event, a soft listener pointing at this fragment, and a presenter domain supplier
     * that narrows the candidates.
     */
    private void initButtons(View view) {
        mProductButton = (ScanButtonProductView) view.findViewById(R.id.btn_product);
        // Scanning on the product button searches packaging types, products and lots, while manual
        // search looks only at products.
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile, mLotProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setManualSearchListener(false, r -> {
            mPresenter.applyProduct(new ProductVariant(r));
            event("manual_product");
        });
        mProductButton.setSoftListener(this);
        mProductButton.setDomainSupplier(mPresenter::getDomainForProduct);

        mAnalyticAccountButton = (ScanButtonView) view.findViewById(R.id.btn_additional);

        // Lot sub-controls: a picked lot goes to applyLot, and the second callback gets a typed
        // barcode and opens showInputLotDialog with it and no expiry date.
        mProductButton.setSearchProfileLot(mLotProfile);
        mProductButton.setManualSearchListenerLot(r -> {
            mPresenter.applyLot(new StockProductionLot(r));
            event("manual_lot");
        }, barcode -> showInputLotDialog(barcode, null));
        mProductButton.setDomainSupplierLot(mPresenter::getDomainForLot);
        //quant
        mProductButton.setQuantsLot(mPresenter::getQuantsLot);
        mProductButton.setOnClickListenerLot(v -> mPresenter.onClickLotButton());
        mProductButton.setSoftListenerLot(this);
        //owner
        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        // expectedBarcodeScan is passed as a callback rather than called here, so the presenter
        // decides when it runs after the customer is applied.
        mProductButton.setManualSearchListenerOwner(b -> {
            mPresenter.applyCustomer(b, this::expectedBarcodeScan);
            event("manual_owner");
        });
        mProductButton.setSoftListenerOwner(this);
        //location
        mDestLocationButton = (ScanButtonLocationView) view.findViewById(R.id.btn_destination_location);
        mDestLocationButton.setSearchProfile(mDestinationProfile);
        mDestLocationButton.setManualSearchListener(loc -> {
            mPresenter.applyDestinationLocation(new StockLocation(loc));
            expectedBarcodeScan();
            event("manual_dest");
        }, null, false, false, false, true);
        mDestLocationButton.setSoftListener(this);
        mDestLocationButton.setDomainSupplier(mPresenter::getDomainForLocation);
        //package
        mDestLocationButton.setSearchProfilePackage(mDestinationPackageProfile);
        mDestLocationButton.setManualSearchListenerPackageIgnoringLocationType(b -> {
            mPresenter.applyDestinationPackage(b);
            expectedBarcodeScan();
            event("manual_dest_pack");
        }, (!mPresenter.isAllowCreatingPackages() || !isTrackingPackages()) ? null : this::createPackageDialog);
        mDestLocationButton.setSoftListenerPackage(this);
        mDestLocationButton.setDomainSupplierPackage(mPresenter::getDestinationPackageDomain);
        //quant location
        mDestLocationButton.setDomainSupplierQuant(mPresenter::getDomainForQuantDestinationLocation);

        // Allow editing the destination container
        mDestLocationButton.setManualClickListenerContainer(v -> mPresenter.editDestinationContainer());
        mDestLocationButton.setClickListenerContainer(new SafeClickListener(v -> mPresenter.editDestinationContainer()));

        //location
        mSrcLocationButton = (ScanButtonLocationView) view.findViewById(R.id.btn_source_location);
        // The source location and destination location buttons share getDomainForLocation as their
        // domain supplier.
        mSrcLocationButton.setSearchProfile(mSourceProfile);
        mSrcLocationButton.setManualSearchListener(false, loc -> {
            mPresenter.applySourceLocation(new StockLocation(loc));
            expectedBarcodeScan();
            event("manual_source");
        });
        mSrcLocationButton.setDomainSupplier(mPresenter::getDomainForLocation);
        mSrcLocationButton.setSoftListener(this);
        //package
        mSrcLocationButton.setSearchProfilePackage(mSourcePackageProfile);
        mSrcLocationButton.setManualSearchListenerPackage(b -> {
            mPresenter.applySourcePackage(b);
            expectedBarcodeScan();
            event("manual_src_pack");
        });
        mSrcLocationButton.setSoftListenerPackage(this);
        mSrcLocationButton.setDomainSupplierPackage(mPresenter::getSourcePackageDomain);

        // Cancel and move start disabled; the presenter enables them later through
        // setEnabledCancelBtn and setConfirmEnabled.
        mCancelButton = (Button) view.findViewById(R.id.btn_cancel);
        mMoveButton = (Button) view.findViewById(R.id.btn_confirm);
        mCancelButton.setOnClickListener(new SafeClickListener(v -> {
            event("cancel");
            mPresenter.onCancel();
        }));
        mCancelButton.setEnabled(false);
        mCancelButton.setVisibility(View.VISIBLE);
        mMoveButton.setOnClickListener(new SafeClickListener(v -> mPresenter.onClickMoveButton()));
        mMoveButton.setEnabled(false);

        // Quantity edits reach countChanged through this callback. The info label taken from the
        // pad gets a circular background and opens the presenter's quantity info on click.
        mInvNumPad = (InventoryNumPadComponent) view.findViewById(R.id.num_pad);
        mInvNumPad.setCountChangedCallback(this);
        mInfoLabel = mInvNumPad.getInfoLabel();
        Drawable dr = ContextCompat.getDrawable(mActivity, R.drawable.circle_info);
        mInfoLabel.setBackground(dr);
        mInfoLabel.setOnClickListener(new SafeClickListener(v -> mPresenter.onInfoLabelClick()));

        // Camera scans from the num pad preview use the base-class scan listener, so they follow
        // the same path as hardware scans.
        mInvNumPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        mInvNumPad.setScanListener(getCameraScannerComponentScanListener());
        // Safe here because mPresenter is created in onCreate, before onCreateView calls
        // initButtons.
        mPresenter.updateScreenData();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.internal_transfer);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        Logger.d("tag", "onCreateOptionsMenu");
        inflater.inflate(R.menu.internal_transfer_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.menu_keyboard && mPresenter.isWarehouseSelected()) {
                // The keyboard item is shown only when the keyboard preference is on, and its icon
                // reflects whether the num pad is currently visible.
                if (ErpPreference.isKeyboardSetting(mActivity)) {
                    menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    menuItem.setVisible(true);
                }
            }
            if (menuItem.getItemId() == R.id.menu_wh_create_change_lot) {
                menuItem.setVisible(mPresenter.isProductTracking());
            }
            if (menuItem.getItemId() == R.id.menu_unpack && mPresenter.isSourcePackage() && mPresenter.isWarehouseSelected()) {
                menuItem.setVisible(true);
            }
            if (menuItem.getItemId() == R.id.menu_putaway && mPresenter.isWarehouseSelected()) {
                menuItem.setVisible(true);
            }
            if (!mPresenter.isWarehouseSelected()) {
                if (menuItem.getItemId() == R.id.settings || menuItem.getItemId() == R.id.menu_moves_history) {
                    menuItem.setVisible(false);
                }
            } else {
                if (menuItem.getItemId() == R.id.settings || menuItem.getItemId() == R.id.menu_moves_history) {
                    menuItem.setVisible(true);
                }
            }
            if (menuItem.getItemId() == R.id.menu_print) {
                menuItem.setVisible(mPresenter.getProduct() != null);
            }
            if (menuItem.getItemId() == R.id.menu_add_to_container) {
                menuItem.setVisible(mPresenter.isDestinationContainerSupported() && ErpPreference.isTrackingPackage(mActivity) && mPresenter.getDestPackage() != null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter handles menu ids first, and the superclass sees only the ids the presenter
        // reports as unhandled.
        if (mPresenter.onOptionsItemSelected(item.getItemId())) return true;
        else return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        // Returns false before initButtons has run, so the base class can handle the key itself.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public void countChanged() {
        // Each change to the num pad count makes the presenter recompute its quantity state.
        mPresenter.setQTYData();
    }

    @Override
    public boolean onBackPressed() {
        return mPresenter.onBackPressed();
    }

    @Override
    public void onScan(String barcode) {
        hideSnackbar();
        mPresenter.setHIBCCode(false);
        mPresenter.setGS1Code(false);
        // Scanning requires a selected warehouse
        if (!mPresenter.isWarehouseSelected()) return;
        ArrayList<ItemSearchTask.SearchProfile> profiles = new ArrayList<>();
        if (mSrcLocationButton != null && mSrcLocationButton.isEnabled()) {
            profiles.add(mSourceProfile);
            // The location domain is refreshed from the presenter on every scan, not fixed when
            // the profile is set up.
            mSourceProfile.scannerSettings.setDomain(mPresenter.getDomainForLocation());
        }
        if (mSrcLocationButton != null && mSrcLocationButton.isEnabledPackage()) {
            // Package profiles get new BarcodeSettings on every scan, matching on the name field
            // within the presenter's current package domain.
            mSourcePackageProfile.scannerSettings = new BarcodeSettings("name", mPresenter.getSourcePackageDomain());
            profiles.add(mSourcePackageProfile);
        }
        if (mProductButton != null && mProductButton.isEnabled()) {
            profiles.add(mPackagingTypeProfile);
            profiles.add(mProductProfile);
            profiles.add(mLotProfile);
            // The two lot-domain flags are opposites. A plain barcode such as ABC123 gives (true,
            // false), and a barcode recognised as GS1 gives (false, true).
            mLotProfile.scannerSettings = new BarcodeSettings("name", mPresenter.getDomainForLot(ValueHelper.isEmpty(barcode) || !isGS1Barcode(barcode.trim()), isGS1Barcode(barcode.trim())));
        }
        if (mProductButton != null && mProductButton.isEnabledOwner()){
            profiles.add(mProductOwnerProfile);
        }
        if (mDestLocationButton != null && mDestLocationButton.isEnabled()) {
            profiles.add(mDestinationProfile);
            mDestinationProfile.scannerSettings.setDomain(mPresenter.getDomainForLocation());
        }
        if (mDestLocationButton != null && mDestLocationButton.isEnabledPackage()) {
            // Scanning into a destination package uses getDestinationPackageScanDomain, while
            // manual search uses getDestinationPackageDomain.
            mDestinationPackageProfile.scannerSettings = new BarcodeSettings("name", mPresenter.getDestinationPackageScanDomain());
            profiles.add(mDestinationPackageProfile);
        }
        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));

        // Called last, so the base scanner searches with the profile set built above.
        super.onScan(barcode);
    }

    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(String barcode, int profileIndex, List<T> results) {
        // The barcode is not passed on; the presenter filters using only the profile index and the
        // results.
        return mPresenter.filterMultipleScanResults(profileIndex, results);
    }

    @Override
    protected void handleScannedCode(String code) {
        // The presenter may consume the code outright, and the base handling runs only when it
        // returns false.
        if (!mPresenter.handleScannedCode(code)) {
            super.handleScannedCode(code);
        }
    }

    @Override
    protected void processScanResult(String scanString, int profileIndex, ErpRecord record) {
        // Forwards with a null quantity, leaving the presenter to decide the amount.
        processScanResult(scanString, profileIndex, record, null);
    }

    @Override
    protected boolean processScanResult(String scanString, int profileIndex, ErpRecord record, Float enteredQuantity) {
        // A result can arrive after the fragment is detached. Returning false then tells the
        // caller the result was not processed and keeps the presenter from updating a dead view.
        if (!isAdded()) {
            return false;
        }
        mPresenter.processScanResult(scanString, profileIndex, record, enteredQuantity);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(String scanResult, GS1BarcodeWrapper wrapper) {
        // Same attachment guard as processScanResult, applied to parsed GS1 barcodes.
        if (!isAdded()) {
            return;
        }
        mPresenter.processGS1BarcodeResult(scanResult, wrapper);
    }

    @Override
    protected void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper wrapper) {
        // Same attachment guard, applied to parsed HIBC barcodes.
        if (!isAdded()) {
            return;
        }
        mPresenter.processHIBCBarcodeResult(barcode, wrapper);
    }

    @Override
    public void transferToSettingsScreen() {
        // The result is handled by openSettingsFragment at the bottom of this class, which reloads
        // the settings.
        openSettingsFragment.launch(WarehouseSettingsActivity.newInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER));
    }

    @Override
    public void invalidateOptionsMenu() {
        // Makes the host rebuild the menu, which runs onPrepareOptionsMenu again with the
        // presenter's current state.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void event(String message) {
        Events.eventInternalTransfer(message);
    }

    @Override
    public void transferToMoveHistoryScreen(ErpRecord product) {
        event("history");
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, ProductHistoryFragment.newInstance(product), ProductHistoryFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public String getFormatString(int alreadyInDbId, Object... stringArray) {
        // Lets the presenter format string resources without holding a Context.
        return getString(alreadyInDbId, stringArray);
    }

    @Override
    public boolean isContextPresent() {
        // Lets the presenter check whether the view is attached before it calls methods that need
        // a Context.
        return getContext() != null;
    }

    @Override
    public void finish() {
        requireActivity().finish();
    }

    @Override
    public void showToast(int type) {
        DialogUtil.showWrongToast(mActivity, type);
    }

    @Override
    public void showToastLong(int type) {
        Toast.makeText(mActivity, type, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToastPositive(int builder) {
        // getString needs an attached context, so the toast is skipped while detached.
        if (getContext() == null) {
            return;
        }
        DialogUtil.showToast(mActivity, getString(builder));
    }

    @Override
    public void showLoading() {
        // Any previous progress dialog is hidden before a new one is created, so only the latest
        // is tracked.
        if(dialog != null){
            DialogUtil.hideDialog(dialog);
        }
        this.dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void hideLoading() {
        // The reference is kept after hiding, so the next showLoading calls hideDialog on it again
        // before replacing it.
        if(dialog != null){
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public void resetCustomerBtn() {
        mProductButton.resetOwner();
    }

    @Override
    public void resetAvailableQuantity(int id) {
        mInvNumPad.setQtyLabel(getString(id));
    }

    @Override
    public void resetLotBtn() {
        mProductButton.resetLot();
    }

    @Override
    public void resetProductBtn() {
        // The product button goes back to its generic product-or-lot title.
        mProductButton.reset(getString(R.string.title_item_product_or_lot));
    }

    @Override
    public void setProductIcon(ProductVariant product) {
        // The product image is shown only when the show-image preference is on.
        if(ErpPreference.isShowImageSetting(mActivity)){
            mProductButton.setImage(product);
        }
    }

    @Override
    public void resetSrcLocationBtn() {
        mSrcLocationButton.reset();
    }

    @Override
    public void resetDestLocationBtn() {
        mDestLocationButton.reset();
    }

    @Override
    public void resetSrcPackageBtn() {
        mSrcLocationButton.resetPackage();
    }

    /**
     * setTitleDestPackageBtn replaces the package handlers with package-editing actions. This
     * restores the manual package search listener, using the same create-package condition as
     * initButtons, and points the soft listener back at this fragment before clearing the button.
     */
    @Override
    public void resetDestPackageBtn() {
        mDestLocationButton.setManualSearchListenerPackageIgnoringLocationType(b -> {
            mPresenter.applyDestinationPackage(b);
            expectedBarcodeScan();
            event("manual_dest_pack");
        }, (!mPresenter.isAllowCreatingPackages() || !isTrackingPackages()) ? null : this::createPackageDialog);
        mDestLocationButton.setSoftListenerPackage(this);
        mDestLocationButton.resetPackage();
    }

    @Override
    public void setVisibilityDestPackageBtn(boolean value) {
        // The button shows only when the presenter allows package buttons and the caller passes
        // true; the Force variant below ignores the presenter flag.
        boolean isPackageButtonVisible = mPresenter.isPackageButtonVisible();
        mDestLocationButton.setVisibilityPackage(isPackageButtonVisible && value);
    }

    @Override
    public void setForceVisibilityDestPackageBtn(boolean value) {
        mDestLocationButton.setVisibilityPackage(value);
    }

    @Override
    public void setVisibilitySrcPackageBtn(boolean value) {
        // Source counterpart of setVisibilityDestPackageBtn, using the same AND of the presenter
        // flag and the argument.
        boolean isPackageButtonVisible = mPresenter.isPackageButtonVisible();
        mSrcLocationButton.setVisibilityPackage(isPackageButtonVisible && value);
    }

    @Override
    public void setForceVisibilitySrcPackageBtn(boolean value) {
        mSrcLocationButton.setVisibilityPackage(value);
    }

    @Override
    public void resetAnalyticAccountBtn() {
        mAnalyticAccountButton.reset();
    }

    @Override
    public void setVisibilityLotBtn(boolean value) {
        if (ErpPreference.isTrackingLot(mActivity)){
            mProductButton.setVisibilityLot(value);
        } else {
            mProductButton.setVisibilityLot(false);
        }
    }

    @Override
    public void setSubTitle(String name) {
        mActivity.setActionBarSubTitle(name);
    }

    @Override
    public void openHideKeyboard() {
        mInvNumPad.openHideKeyboard();
    }

    @Override
    public void openHideKeyboard(boolean keyboardWithoutScanner) {
        // true disables the keyboard entirely, while false only hides it.
        if (keyboardWithoutScanner) {
            mInvNumPad.disableKeyboard();
        } else {
            mInvNumPad.hideKeyboard();
        }
    }

    @Override
    public int getColor(int color) {
        // getResources needs an attached fragment, so black is returned while detached.
        if (isAdded()) {
            return getResources().getColor(color);
        }
        return Color.BLACK;
    }

    @Override
    public void setEnabledSrcLocationBtn(boolean value) {
        mSrcLocationButton.setEnabled(value);
    }

    @Override
    public boolean isEnabledSrcLocationBtn() {
        // Null-safe because the presenter can ask before initButtons has run.
        return mSrcLocationButton != null && mSrcLocationButton.isEnabled();
    }

    @Override
    public void setEnabledDestLocationBtn(boolean value) {
        mDestLocationButton.setEnabled(value);
    }

    @Override
    public boolean isEnabledDestLocationBtn() {
        return mDestLocationButton != null && mDestLocationButton.isEnabled();
    }

    @Override
    public void setEnabledLotBtn(boolean value) {
        mProductButton.setEnabledLot(value);
    }

    @Override
    public void setLotSettings(boolean enable, boolean isLotRequired) {
        // Replaces the lot listener. The input-lot dialog is offered only when enable is true, and
        // the last argument is the inverse of isLotRequired. Unlike the listener installed in
        // initButtons, this one logs no analytics event.
        mProductButton.setManualSearchListenerLot(r -> {
                    mPresenter.applyLot(new StockProductionLot(r));
                }, enable ? barcode -> showInputLotDialog(barcode, null) : null,
                !isLotRequired);
    }

    @Override
    public void setEnabledSrcPackageBtn(boolean value) {
        mSrcLocationButton.setEnabledPackage(value);
    }

    @Override
    public void setEnabledDestPackageBtn(boolean value) {
        mDestLocationButton.setEnabledPackage(value);
    }

    @Override
    public void setEnabledProductBtn(boolean value) {
        mProductButton.setEnabled(value);
    }

    @Override
    public void setVisibleProductBtn(boolean value) {
        mProductButton.setVisibility(value);
    }

    @Override
    public void setEnabledOwnerBtn(boolean value) {
        mProductButton.setEnabledOwner(value);
    }

    @Override
    public void setEnabledCancelBtn(boolean value) {
        mCancelButton.setEnabled(value);
    }

    @Override
    public void setTitleLotBtn(String title) {
        mProductButton.setTitleLot(title);
    }

    @Override
    public void setTitleSrcLocationBtn(String title) {
        mSrcLocationButton.setTitle(title);
    }

    @Override
    public void setTitleDestLocationBtn(String title) {
        mDestLocationButton.setTitle(title);
    }

    @Override
    public void setTitleProductBtn(String title) {
        mProductButton.setTitle(title);
    }

    @Override
    public void setTitleCustomerBtn(String title) {
        mProductButton.setTitleOwner(title);
    }

    @Override
    public void setForceVisibilityCustomerBtn(boolean value) {
        mProductButton.setVisibilityOwner(value);
    }

    @Override
    public void setTitleSrcPackageBtn(String title) {
        mSrcLocationButton.setTitlePackage(title);
    }

    @Override
    public void setTitleDestPackageBtn(String title) {
        mDestLocationButton.setTitlePackage(title);
        // Tapping the destination package or scanning into it opens package editing
        mDestLocationButton.setManualClickListenerPackage(v -> mPresenter.editPackage());
        mDestLocationButton.setSoftListenerPackage(p -> mPresenter.editPackage());
    }

    @Override
    public void setTitleSrcContainerBtn(String title) {
        // Once a source container title is shown, manual container search on the source button is
        // hidden.
        mSrcLocationButton.setTitleContainer(title, true);
        mSrcLocationButton.setManualSearchContainerVisibility(false);
    }

    @Override
    public void setVisibilitySrcContainerBtn(boolean mShowSrcContainer) {
        mSrcLocationButton.setVisibilityContainer(mShowSrcContainer);
        if (mShowSrcContainer)
            mSrcLocationButton.setManualSearchPackageVisibility(View.GONE);
    }

    @Override
    public void setTitleDestContainerBtn(String title) {
        // Setting a destination container title also enables the container control so it can be
        // tapped for editing.
        mDestLocationButton.setTitleContainer(title, true);
        mDestLocationButton.setEnabledContainer(true);
    }

    @Override
    public void setVisibilityDestContainerBtn(boolean mShowDestContainer) {
        mDestLocationButton.setVisibilityContainer(mShowDestContainer);
    }

    @Override
    public void hideManualSearchDestPackageBtn() {
        mDestLocationButton.setManualSearchPackageVisibility(View.GONE);
    }


    @Override
    public void showDestinationContainerDialog(List<ErpIdPair> pickingItems) {
        ModelPickerDialogFragment.newInstance(StockQuantPackage.getModel())
                .setSinglePickerListener(p -> {
                    mPresenter.applyDestinationContainer(p);
                })
                .setDomain(mPresenter.getDestinationContainerDomain())
                .setOnCreateClickConsumer(!mPresenter.isAllowCreatingPackages() || !isTrackingPackages() ? null : this::createDestinationContainerDialog)
                .setStockPickingItems(pickingItems)
                .setAlwaysShowSuggestedItems(true)
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void showDestinationContainerRetryDialog(Runnable confirm, Runnable cancel) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.destination_container)
                .setMessage(R.string.error_updating_destination_container)
                .setOkAction(R.string.retry, confirm)
                .setNeutralAction(R.string.cancel, cancel)
                .show();
    }

    @Override
    public void setAvailableQuantity(String formatted) {
        // The presenter sends HTML-formatted text, so it is parsed before it is placed in the num
        // pad label.
        mInvNumPad.setQtyLabel(Html.fromHtml(formatted));
    }

    @Override
    public Object applyDateTranslation(Date date, ErpFieldType type) {
        // Dates are shown in the server session's time zone, not the device zone.
        return ValueHelper.applyDateTimeTranslation(mActivity, date, type, ErpService.getInstance().getSession().getTimeZone());
    }

    @Override
    public float getItemsCount() {
        return mInvNumPad.getQty();
    }

    @Override
    public void setItemsCount(float count) {
        mInvNumPad.setCount(count);
    }

    @Override
    public void resetItemsCount() {
        // An empty string is set rather than 0, leaving the field blank.
        mInvNumPad.setCount("");
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        mMoveButton.setEnabled(enabled);
    }

    @Override
    public void setDecimalNumPadEnabled(boolean enabled) {
        // The flag is stored so onResume can reapply it, although onPause overwrites it with the
        // pad's current state.
        isDecimalEnabled = enabled;
        if (enabled) {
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
    public void onBack() {
        // Goes through the activity's back dispatcher, so registered back callbacks run as if the
        // user had pressed back.
        mActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void showChooseRecordDialog(List<String> entries, int titleId, Consumer<Integer> consumer, Runnable runnable) {
        DialogUtil.showChooseRecordDialog(mActivity, entries, consumer)
                .setTitle(titleId)
                .setNegativeAction(runnable)
                .show();
    }

    @Override
    public void showLogNoteDialog(Consumer<String> consumer) {
        DialogUtil.showEditTextDialog(getActivity())
                .setTitle(R.string.add_log_note)
                .setEditTextHint(R.string.feedback_message_label)
                .setOkAction(R.string.btn_label_save, consumer)
                .setOnDismissListener(() -> {
                })
                .show();
    }

    @Override
    public void showBottomSheetList(List<String> itemList, Consumer<Integer> consumer) {
        // The bottom sheet belongs to InternalTransferActivity, so under any other host nothing is
        // shown.
        if (getActivity() instanceof InternalTransferActivity)
            ((InternalTransferActivity) getActivity()).openBottomSheetList(itemList, consumer);
    }

    @Override
    public void showChooseSerialDialog(List<StockProductionLot> lots) {
        // With a null or empty list it falls back to the lot button's scan flow. Otherwise a
        // multi-select dialog lists the serials with every one preselected, and the chosen ids go
        // to pickedMultiple.
        if (ValueHelper.isEmpty(lots)) {
            mProductButton.callScanLot();
            return;
        }
        ModelMultiDialogFragment serialNumberDialog = ModelMultiDialogFragment.newInstance(null,
                getString(R.string.serial_number_label), true);
        serialNumberDialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> selected) {
                mPresenter.pickedMultiple(selected);
            }
        });
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> available = convertSerialNumberList(lots);
        serialNumberDialog.setData(available);
        serialNumberDialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    private void createPackageDialog(String newName) {
        // The suggested name can be edited in the dialog, and the presenter receives the final
        // text.
        showCreatePackageDialog(newName, newName1 -> mPresenter.createPackageWithName(newName1));
    }

    private void createDestinationContainerDialog(String newName) {
        // Same dialog as for packages, but the result creates a destination container.
        showCreatePackageDialog(newName, newName1 -> mPresenter.createDestinationContainer(newName1));
    }

    private void showCreatePackageDialog(String newName, Consumer<String> callback) {
        // Shared by both create flows; only the callback differs.
        DialogUtil.showCreateNewItemDialog(mActivity, newName)
                .setTitle(R.string.package_name)
                .setOkAction(callback)
                .useTextWatcher()
                .show();
    }

    @Override
    public void showInputLotDialog(String lot, Date expirationDate) {
        bestBeforeDate = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.edit_lot_item_dialog, null);
        builder.setView(dialogView);
        EditText lotText = dialogView.findViewById(R.id.et_lot);
        EditText expireDate = dialogView.findViewById(R.id.et_expire_date);
        TextInputLayout expireDateLayout = dialogView.findViewById(R.id.expire_date_layout);
        // When ErpService.isV14() is false, the date field is labelled as an end-of-life date.
        if (!ErpService.getInstance().isV14()) {
            expireDateLayout.setHint(getString(R.string.end_of_life_date));
        }
        if (!ValueHelper.isEmpty(lot)) {
            lotText.setText(lot);
            // The early return comes before builder.show, so the prepared dialog is discarded
            // unseen.
            if (expirationDate != null && (mPresenter.isHIBCCode() || mPresenter.isGS1Code())) {
                mPresenter.applyManualLot(lotText.getText().toString(), null, expirationDate);
                return;
            }
        }
        // A given expiry is shown in the session zone and kept as bestBeforeDate, so OK uses it
        // even if the user never touches the field.
        if (expirationDate != null) {
            TimeZone zone = ErpService.getInstance().getSession().getTimeZone();
            expireDate.setText(ValueHelper.formatDate(expirationDate, zone));
            bestBeforeDate = expirationDate;
        }
        expireDate.setOnClickListener(v -> showSetDateDialog(date -> {
            if (date == null) return;
            TimeZone zone = ErpService.getInstance().getSession().getTimeZone();
            ZoneId zoneId = zone.toZoneId();
            // A picked day is stored as 23:59:59 on that day in the session zone, so the lot stays
            // valid for the whole day.
            bestBeforeDate = Date.from(date.atTime(23, 59, 59).atZone(zoneId).toInstant());
            expireDate.setText(ValueHelper.formatDate(bestBeforeDate, zone));
        }));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (!ValueHelper.isEmpty(lotText.getText())) {
                mPresenter.applyManualLot(lotText.getText().toString(), null, bestBeforeDate);
            } else {
                showWrongScan(R.string.correct_data);
            }
        });
        // The button lookups in the watcher need the shown AlertDialog instance, so the watcher is
        // attached after show.
        AlertDialog dialog = builder.show();
        // We have a possibility to disable using expiration date in settings
        if (ErpPreference.expireDateEnable(mActivity) && mPresenter.isUseLotExpirationDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            expireDate.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().isEmpty()) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.2f);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
                    }
                }
            });
        } else {
            expireDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The picker opens on today in the session zone and cannot go earlier. DatePicker months run 0
     * to 11 and LocalDate months 1 to 12, hence the minus one going in and the plus one coming
     * out.
     */
    private void showSetDateDialog(Consumer<LocalDate> callback) {
        TimeZone zone = ErpService.getInstance().getSession().getTimeZone();
        ZoneId zoneId = zone.toZoneId();
        LocalDate localDate = LocalDate.now(zoneId);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view, year, monthOfYear, dayOfMonth) ->
                callback.accept(LocalDate.of(year, monthOfYear + 1, dayOfMonth)),
                localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth());
        // Minimum date is the start of today in the session zone, converted to epoch milliseconds
        // as setMinDate expects.
        long timeInMillis = localDate.atStartOfDay(zoneId).toInstant().toEpochMilli();
        datePickerDialog.getDatePicker().setMinDate(timeInMillis);
        datePickerDialog.show();
    }

    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> convertSerialNumberList(List<StockProductionLot> serialNumbers) {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> convertedData = new ArrayList<>();
        for (StockProductionLot dataUnit : serialNumbers) {
            // The true flag preselects each serial in the multi-select dialog.
            convertedData.add(new ModelMultiDialogFragment.MuitiSelectionModel(new ErpIdPair(dataUnit.getId(), dataUnit.getDisplayName()), true));
        }
        return convertedData;
    }

    @Override
    public void hideSnackbar() {
        dismissSnackbar();
    }

    @Override
    public void showSnackbar(int label) {
        showConfirmSnackbar(label);
    }

    @Override
    public void showConfirmIndefiniteSnackbar(int line) {
        // Stays until dismissed; the OK action only logs. It is stored in the base field
        // mSnackbar, where the base class's dismissSnackbar can find it.
        mSnackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content), getString(line), Snackbar.LENGTH_INDEFINITE)
                .setTextColor(Color.WHITE)
                .setAction(R.string.ok, v -> Logger.d("mERP", "ok action on confirm"));
        mSnackbar.show();
    }

    @Override
    public void showConfirmDialog(int title, String message, Runnable action) {
        // Defaults to keeping the negative button.
        showConfirmDialog(title, message, action, false);
    }

    @Override
    public void showConfirmDialog(int title, String message, Runnable action, boolean hideNegativeButton) {
        // The optional flag removes the negative button, leaving OK as the only way to act on the
        // dialog.
        DialogUtil.DialogBuilder confirmDialog = DialogUtil.confirmDialog(mActivity).setTitle(title).setMessage(message).setOkAction(action);
        if (hideNegativeButton) confirmDialog.hideNegativeBtn();
        confirmDialog.show();
    }

    @Override
    public void showConfirmDialog(int title, int message, Runnable action, Runnable neutral) {
        // Offers delete on OK and save-transfer as the neutral choice.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.delete, action)
                .setNeutralAction(R.string.save_transfer, neutral)
                .show();
    }

    @Override
    public void showEditPackageDialog(String message, Runnable onClear, Runnable onDelete) {
        // Clear runs onClear, Delete runs onDelete, and Cancel closes the dialog without doing
        // anything.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(message)
                .setMessage(R.string.manage_package_message)
                .setOkAction(R.string.title_clear, onClear)
                .setNegativeAction(R.string.delete, onDelete)
                .setNeutralAction(R.string.cancel, () -> {
                })
                .show();
    }

    @Override
    protected boolean handleValidateAction() {
        // Follows the move button's enabled state, so an external validate action cannot confirm
        // what the button would not. It always reports the action as handled.
        if (mMoveButton.isEnabled())
            mPresenter.onClickMoveButton();
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        // Always handled here, and the presenter decides what cancelling means.
        mPresenter.onCancel();
        return true;
    }

    @Override
    public boolean getVisibilityNumpad() {
        return mInvNumPad.isVisibility();
    }

    @Override
    public boolean showShortLocationNamesEnabled() {
        return ErpPreference.showShortLocationName(mActivity);
    }

    @Override
    public boolean incrementByScanningLot() {
        Context context = getContext();
        // Returns false while detached instead of reading preferences without a context.
        return context != null && ErpPreference.isIncrementByScanningLot(context);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String message) {
        showWrongScan(message);
    }

    @Override
    public void showWrongToast(int message) {
        showWrongScan(message);
    }

    @Override
    public void showToastPositive(String message) {
        DialogUtil.showToast(mActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void askForReviewGP() {
    }

    @Override
    public void setVisibilityInfoLabel(int visibility) {
        mInfoLabel.setVisibility(visibility);
    }

    @Override
    public void showInfoQtyDialog(String prodAvailable, String childAvailable, String poolAvailable, String allProdAvailable, String uom) {
        // Each amount gets the unit of measure appended. Newlines become <br> for HTML rendering,
        // and the total is used as the title.
        String message = mActivity.getString(R.string.II_qty_format, prodAvailable + " " + uom, childAvailable + " " + uom, poolAvailable + " " + uom)
                .replaceAll("\n", "<br>");
        DialogUtil.confirmDialog(mActivity).setTitle(allProdAvailable)
                .setMessage(message)
                .show();
    }

    @Override
    public void setInitialItemsForProduct(List<ErpIdPair> lastUsedProducts) {
        // Seeds the product picker with recently used items before the user searches.
        mProductButton.setInitialStockPickingItems(lastUsedProducts);
    }

    @Override
    public void setInitialItemsForLocation(List<ErpIdPair> lastUsedLocations) {
        // Only the source location button gets recently used locations.
        mSrcLocationButton.setInitialStockPickingItems(lastUsedLocations);
    }

    @Override
    public void printDefaultLabel(long productId) {
        PrintHelper printHelper = new PrintHelper(mActivity);
        printHelper.printDefaultLabel(productId);
    }

    @Override
    public void setScanSearchRecordsConfig(ScanSearchRecordsConfig config) {
        mInvNumPad.setScanSearchRecordsConfig(config);
    }

    @Override
    public boolean resetScanSearchResult(String barcode) {
        // The num pad reports whether a stored scan-search result for this barcode was reset.
        return mInvNumPad.resetScanSearchResult(barcode);
    }

    @Override
    public void confirmProductChange(String oldName, String newName, Runnable confirm) {
        // Shows the old and new product names and runs confirm only on OK.
        DialogUtil.confirmDialog(requireContext()).setTitle(R.string.change_product).setMessage(getString(R.string.change_product_mess, oldName, newName))
                .setOkAction(R.string.confirm, confirm)
                .show();
    }

    @Override
    public boolean isLotManagementEnable() {
        return ErpPreference.isTrackingLot(mActivity);
    }

    // Re-applies settings after returning from the settings screen
    private final ActivityResultLauncher<Intent> openSettingsFragment = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Settings are read again because the user may have changed them on the settings
                // screen.
                mPresenter.setSettings(WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity));
                // When the new settings allow moving multiple items and a warehouse is set, the
                // screen switches to the multiple-items fragment (never for a QI transfer).
                // Otherwise the destination package listener is reinstalled, because the
                // create-package permission may have changed.
                if (mPresenter.isAllowMoveMultipleItems() && mPresenter.getWarehouse() != null && !isTransferFromQI)
                    setMultipleItemsFragmentVisibility();
                else {
                    mDestLocationButton.setManualSearchListenerPackageIgnoringLocationType(b -> {
                        mPresenter.applyDestinationPackage(b);
                        expectedBarcodeScan();
                        event("manual_dest_pack");
                    }, (!mPresenter.isAllowCreatingPackages() || !isTrackingPackages()) ? null : this::createPackageDialog);
                }
                // The product and source location listeners are installed again as well, matching
                // what initButtons set up.
                mProductButton.setManualSearchListener(false, r -> {
                    mPresenter.applyProduct(new ProductVariant(r));
                    event("manual_product");
                });
                mSrcLocationButton.setManualSearchListener(false, loc -> {
                    mPresenter.applySourceLocation(new StockLocation(loc));
                    expectedBarcodeScan();
                    event("manual_source");
                });
            });
}
