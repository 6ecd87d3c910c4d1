/*
 * Edits one item of an internal stock transfer, or adds a new item when opened in the MO mode, by
 * binding a number pad and the product, source location and destination package buttons to an
 * InternalTransfersItemDetailsPresenter. onCreate builds the presenter from the arguments, and the
 * presenter holds the record and the business rules. The presenter calls back through the view
 * methods here to set titles, visibility, counts and dialogs. Each scan first gets search profiles
 * built from the current settings and presenter domains, then the base class searches, and the
 * matches come back to the presenter. Confirm saves through the presenter, posts REFRESH_ITEM with
 * the record to the parent fragment manager and pops the back stack.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransfersItemDetailsView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InternalTransfersItemDetailsPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.ValueHelper;

import org.jetbrains.annotations.NotNull;

import java.time.LocalDate;
import java.time.ZoneId;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves as the presenter's view, as the number pad's count callback and as a back-press handler,
 * so most public methods are thin forwards in one of those directions.
 */
public class InternalTransfersItemDetailsFragment extends BaseScannerFragment
        implements NumPadComponent.CountChangedCallback, BackListenerFragment,
                   InternalTransfersItemDetailsView
{
    /**
     * Read only in the record branch of onCreate, where a missing value means false; newInstance
     * does not set it.
     */
    public static final String ARG_ALLOW_CHOOSE_DEST_PACKAGE = "ARG_ALLOW_CHOOSE_DEST_PACKAGE";
    public static final String ARG_IS_MO = "ARG_IS_MO";
    public static final String ARG_LOCATION = "ARG_LOCATION";
    /**
     * Fragment result key posted by saveCardData; the bundle carries the presenter's record under
     * "ARG_RECORD".
     */
    public static final String REFRESH_ITEM = "REFRESH_ITEM";

    private InternalTransfersItemDetailsPresenter mPresenter;
    private InventoryNumPadComponent mInvNumPad;
    private ScanButtonProductView productButton;
    private ScanButtonLocationView locationButton;
    private ScanButtonLocationView destinationButton;
    /**
     * Progress dialog for showLoading and hideLoading; showLoading hides any earlier one first, so
     * only one is tracked at a time.
     */
    private ProgressDialog dialog;
    /**
     * Expiry date picked in the lot dialog, shared by the date picker callback and the OK button;
     * each call of showInputLotDialog overwrites it with that call's argument.
     */
    private Date bestBeforeDate;

    /**
     * Builds arguments for the MO mode only: there is no "ARG_RECORD", so onCreate takes its
     * second branch with this location.
     */
    public static InternalTransfersItemDetailsFragment newInstance(boolean isMO, ErpIdPair location)
    {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MO, isMO);
        args.putSerializable(ARG_LOCATION, location);

        InternalTransfersItemDetailsFragment fragment = new InternalTransfersItemDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // An "ARG_RECORD" argument takes precedence over ARG_IS_MO, so a bundle holding both opens
        // the existing-item mode.
        if (getArguments() != null) {
            if (getArguments().getSerializable("ARG_RECORD") != null) {
                ErpRecord record = (ErpRecord) getArguments().getSerializable("ARG_RECORD");
                Warehouse wh = (Warehouse) getArguments().getSerializable("ARG_WAREHOUSE");
                // Existing-item mode: the presenter gets the record, the warehouse, the internal
                // transfer settings read from the shared singleton, a repository and the
                // destination package flag.
                mPresenter = new InternalTransfersItemDetailsPresenter(this, record,
                        WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity),
                        new InternalTransferRepositoryImp(mActivity), wh, getArguments().getBoolean(ARG_ALLOW_CHOOSE_DEST_PACKAGE, false));
            } else if (getArguments().getBoolean(ARG_IS_MO)) {
                ErpIdPair pair = (ErpIdPair) getArguments().getSerializable(ARG_LOCATION);
                // MO mode: no record, the MO flag set to true and the starting location pair.
                mPresenter = new InternalTransfersItemDetailsPresenter(this, new InternalTransferRepositoryImp(mActivity), true, pair);
            }
        }

    }

    /**
     * Builds a new profile list on every scan, so owner and package profiles follow the current
     * settings and the lot and packaging domains follow the presenter's current selection.
     */
    @Override
    public void onScan(String barcode)
    {
        List<ItemSearchTask.SearchProfile> searchProfileList = new ArrayList<ItemSearchTask.SearchProfile>();
        searchProfileList.add(mProductProfile);
        searchProfileList.add(mSourceProfile);
        searchProfileList.add(mLotProfile);
        searchProfileList.add(mPackagingTypeProfile);

        // Domains are refreshed before the search runs; the lot profile is replaced with settings
        // that match on the "name" field within the presenter's lot domain.
        mPackagingTypeProfile.scannerSettings.updateDomain(mPresenter.getDomainForProductPackaging());
        mLotProfile.scannerSettings = new BarcodeSettings("name", mPresenter.getDomainForLot());

        if (isOwnerEnabled()) searchProfileList.add(mProductOwnerProfile);
        if (isPackageEnabled()) {
            searchProfileList.add(mSourcePackageProfile);
            searchProfileList.add(mDestinationPackageProfile);
        }

        ItemSearchTask.SearchProfile[] profiles = Stream.of(searchProfileList).toArray(ItemSearchTask.SearchProfile[]::new);

        setSearchProfile(profiles);

        // Called last so the base scan uses the profiles just set.
        super.onScan(barcode);
    }

    @Override
    protected void processScanResult(String barcode, int barcodeType, ErpRecord record) {
        processScanResult(barcode, barcodeType, record, null);
    }

    /**
     * Reports the scan as handled in both cases; once the fragment is detached the result is
     * dropped instead of reaching the presenter.
     */
    @Override
    protected boolean processScanResult(String barcode, int barcodeType, @Nullable ErpRecord record, @Nullable Float quantity) {
        if (!isAdded()) {
            return true;
        }
        mPresenter.processScanResult(barcode, barcodeType, record, quantity);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(String scanResult, GS1BarcodeWrapper GS1barcodeWrapper) {
        // Skipped once the fragment is detached, like the other result handlers.
        if (!isAdded()) return;
        mPresenter.processGS1BarcodeResult(scanResult, GS1barcodeWrapper);
    }

    @Override
    protected void processHIBCBarcodeResult(String scanResult, HIBCBarcodeWrapper HIBCbarcodeWrapper) {
        if (!isAdded()) return;
        mPresenter.processHIBCBarcodeResult(scanResult, HIBCbarcodeWrapper);
    }

    /**
     * The presenter gets the first chance at the raw code; the base handling runs only when it
     * returns false.
     */
    @Override
    protected void handleScannedCode(String barcode) {
        if (!mPresenter.onHandleScannedCode(barcode)) {
            super.handleScannedCode(barcode);
        }
    }

    /**
     * Narrowing of several matches is left to the presenter, which sees only the barcode type and
     * the records.
     */
    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(String scanResult, int barcodeType, List<T> records) {
        return mPresenter.filterMultipleScanResults(barcodeType, records);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFields must run right after inflating, because every later step and the presenter's
        // view callbacks use the widgets it finds.
        View view = inflater.inflate(R.layout.fragment_internal_transfer_item_details, container, false);
        initFields(view);

        // MO mode shows this layout's own toolbar as the action bar; otherwise the presenter is
        // asked to load the available quantity.
        if (mPresenter.isMO()){
            initToolbar(view);
        }else{
            mPresenter.getAvailableQty();
        }

        // In the existing-item mode the num pad starts at the record's product_quantity.
        if (mPresenter.getRecord() != null)
            setItemsCount((float) mPresenter.getRecord().get("product_quantity"));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The num pad gets the presenter's scan filter and search config once the view exists.
        mInvNumPad.setExpectedScanSearchRecordFilter(getExpectedScanSearchResultFilter());
        mInvNumPad.setScanSearchRecordsConfig(mPresenter.getScanSearchRecordsConfig());
    }
    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume from the current settings; MO mode always shows the owner and
        // source package buttons, whatever the settings say.
        mPresenter.setVisibilityOwnerButton(mPresenter.isMO() || isOwnerEnabled());
        mPresenter.setVisibilitySrcPackageButton(mPresenter.isMO() || isPackageEnabled());
        mPresenter.setVisibilityLotButton(mPresenter.isProductTracking());

        // Screen refresh and the decimal check run after visibility is set.
        mPresenter.updateScreen();
        mPresenter.verifyDecimal();

        if (mPresenter.getWarehouse() != null){
            setSubtitle(mPresenter.getWarehouse().getName());
        }
    }

    @Override
    protected String getActionBarTitle() {
        if (mPresenter.isMO()){
            return getString(R.string.add_new_item);
        }else {
            return getString(R.string.internal_transfer);
        }
    }

    /**
     * Always consumes the back press by popping the activity's back stack, and saveCardData uses
     * it to leave the screen.
     */
    @Override
    public boolean onBackPressed() {
        mActivity.getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Num pad callback: every count change is pushed to the presenter.
     */
    @Override
    public void countChanged() {
        mPresenter.setQtyData();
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
    public void setAvailableQuantity(String availableQty) {
        // The text is parsed as HTML, so the presenter can mark up the available quantity.
        mInvNumPad.setQtyLabel(Html.fromHtml(availableQty));
    }

    @Override
    public void setEnableProductButton(boolean enabled) {
        productButton.setEnabled(enabled);
    }

    @Override
    public void resetAvailableQty(int id) {
        mInvNumPad.setQtyLabel(getString(id));
    }

    @Override
    public void setSubtitle(String subtitle) {
        mActivity.setActionBarSubTitle(subtitle);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getFormatString(@StringRes int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    @Override
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        // Returns null until onCreate has created the presenter.
        return mPresenter == null ? null : mPresenter.getExpectedScanSearchRecordFilter();
    }

    private void initToolbar(View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
    }

    private void initFields(View view){
        productButton = view.findViewById(R.id.product_button);
        locationButton = view.findViewById(R.id.location_button);
        destinationButton = view.findViewById(R.id.destination_button);

        mInvNumPad = view.findViewById(R.id.num_pad);

        Button confirmButton = view.findViewById(R.id.btn_confirm);
        // Confirm is wired here; saveCardData picks the save path by mode.
        confirmButton.setOnClickListener(v -> {
            saveCardData();
        });

        // Product search and manual pick are wired only in MO mode; in the other mode the product
        // button gets no search profile here. A picked product triggers expectedBarcodeScan only
        // when applyProduct accepts it.
        if (mPresenter.isMO()){
            productButton.setSearchProfile(mProductProfile);
            productButton.setManualSearchProfile(mProductProfile);
            productButton.setManualSearchListener(record -> {
              if (mPresenter.applyProduct(new ProductVariant(record), null)){
                  expectedBarcodeScan();
              }
            });
            productButton.setDomainSupplier(() -> mPresenter.getDomainForProduct());
            productButton.setSoftListener(this);
        }

        // Lot picking is wired in both modes; the second callback opens the lot input dialog with
        // no expiry date, and setLotSettings may replace both callbacks later.
        productButton.setSearchProfileLot(mLotProfile);
        productButton.setManualSearchListenerLot(record -> {
            if (mPresenter.applyLot(new StockProductionLot(record))){
                expectedBarcodeScan();
            }
        }, lot -> showInputLotDialog(lot, null));
        productButton.setDomainSupplierLot(() -> mPresenter.getDomainForLot());
        productButton.setSoftListenerLot(this);

        productButton.setSearchProfileOwner(mProductOwnerProfile);
        // An owner pick is applied and followed by expectedBarcodeScan without any acceptance
        // check.
        productButton.setManualSearchListenerOwner(record -> {
            mPresenter.applyCustomer(new Customer(record));
            expectedBarcodeScan();
        });
        productButton.setSoftListenerOwner(this);

        locationButton.setSearchProfile(mSourceProfile);
        locationButton.setManualSearchProfile(mSourceProfile);
        locationButton.setManualSearchListener(record -> {
            if (mPresenter.applySourceLocation(new StockLocation(record))){
                expectedBarcodeScan();
            }
        });
        locationButton.setDomainSupplier(() -> mPresenter.getDomainForLocation());
        locationButton.setSoftListener(this);

        locationButton.setSearchProfilePackage(mSourcePackageProfile);
        locationButton.setManualSearchListenerPackage(record -> {
            mPresenter.applySourcePackage(new StockQuantPackage(record));
            expectedBarcodeScan();
        });
        locationButton.setDomainSupplierPackage(() -> mPresenter.getDomainForSourcePackage());
        locationButton.setSoftListenerPackage(this);

        // The destination button shows only its package part, and its create callback exists only
        // when the settings allow creating packages.
        destinationButton.setVisibilityLocation(false);
        destinationButton.setSearchProfilePackage(mDestinationPackageProfile);

        destinationButton.setManualSearchListenerPackageIgnoringLocationType(record -> {
            mPresenter.applyDestinationPackage(new StockQuantPackage(record));
            expectedBarcodeScan();
        }, isAllowCreatingPackages() ? this::showCreatePackageDialog : null);
        destinationButton.setDomainSupplierPackage(() -> mPresenter.getDomainForDestinationPackage());
        destinationButton.setSoftListenerPackage(this);

        // The num pad reports counts back here, gets the camera preview and scan listener, and
        // starts with the "available" label.
        mInvNumPad.setCountChangedCallback(this);
        mInvNumPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        mInvNumPad.setScanListener(getCameraScannerComponentScanListener());
        resetAvailableQty(R.string.label_available);
    }

    /**
     * Opens a dialog prefilled with the search query; OK passes the entered name to the presenter
     * to create the destination package.
     */
    private void showCreatePackageDialog(String query) {
        DialogUtil.showCreateNewItemDialog(mActivity, query)
                .setTitle(R.string.package_name)
                .setOkAction(mPresenter::tryCreateDestinationPackage)
                .show();
    }

    /**
     * The fragment result is posted right after the presenter's save call returns, then the screen
     * closes through onBackPressed.
     */
    private void saveCardData(){
        if (mPresenter.isMO()){
            mPresenter.saveCardDataForMO();
        }else {
            mPresenter.saveCardData();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_RECORD", mPresenter.getRecord());
        getParentFragmentManager().setFragmentResult(REFRESH_ITEM, bundle);
        onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull @NotNull Menu menu, @NonNull @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.internal_transfer_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull @NotNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each item is checked by id: settings is always hidden, history is hidden in MO mode, the
        // keyboard item is shown with an icon matching the num pad's visibility only when the
        // keyboard preference is on, and print shows once a product is chosen.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);

            if (menuItem.getItemId() == R.id.settings)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_moves_history) {
                menuItem.setVisible(!mPresenter.isMO());
            }

            if (menuItem.getItemId() == R.id.menu_keyboard && ErpPreference.isKeyboardSetting(mActivity)){
                menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                menuItem.setVisible(true);
            }
            if (menuItem.getItemId() == R.id.menu_print){
                menuItem.setVisible(mPresenter.getProduct() != null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull @NotNull MenuItem item) {
        // The presenter handles the item first; the base class sees it only when the presenter
        // returns false.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        // Returns false while the num pad is not yet found, so key events before view creation go
        // unhandled here.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public void setVisibilityLotButton(boolean visibility) {
        productButton.setVisibilityLot(visibility);
    }

    @Override
    public void setVisibilityOwnerButton(boolean visibility) {
        productButton.setVisibilityOwner(visibility);
    }

    @Override
    public void setVisibilitySrcPackageButton(boolean visibility) {
        locationButton.setVisibilityPackage(visibility);
    }

    @Override
    public void setVisibilityDestPackageButton(boolean visibility) {
        // Hides the whole button as well as its package part, so false removes it from layout.
        destinationButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        destinationButton.setVisibilityPackage(visibility);
    }

    @Override
    public void setEnabledPackageButton(boolean enabled) {
        locationButton.setEnabledPackage(enabled);
    }

    @Override
    public void setTitleProductButton(String title) {
        productButton.setTitle(title, true);
    }

    @Override
    public void setTitleLocationButton(String title) {
        locationButton.setTitle(title, true);
    }

    @Override
    public void setEnableSrcLocationButton(boolean enabled) {
        locationButton.setEnabled(enabled);
    }

    @Override
    public void setTitleLotButton(String title) {
        productButton.setTitleLot(title, true);
    }

    @Override
    public void setTitleOwnerButton(String title) {
        productButton.setTitleOwner(title, true);
    }

    @Override
    public void setTitleSrcPackageButton(String title) {
        locationButton.setTitlePackage(title);
    }

    @Override
    public void setTitleDestPackageButton(String title) {
        destinationButton.setTitlePackage(title);
    }

    @Override
    public void resetSrcLocationButton() {
        locationButton.reset();
    }

    @Override
    public void resetLotButton() {
        productButton.resetLot();
    }

    @Override
    public void resetOwnerButton() {
        productButton.resetOwner();
    }

    @Override
    public void resetSrcPackageButton() {
        locationButton.resetPackage();
    }

    @Override
    public void resetDestPackageButton() {
        destinationButton.resetPackage();
    }

    @Override
    public void resetProductButton() {
        productButton.reset();
    }

    @Override
    public boolean isOwnerEnabled() {
        // Each of these three checks reads the settings singleton anew, so a change in settings
        // shows up on the next call.
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isOwnerButtonVisible();
    }

    @Override
    public boolean isPackageEnabled() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isPackageButtonVisible();
    }

    public boolean isAllowCreatingPackages() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isAllowCreatingPackages();
    }

    @Override
    public Object applyDateTranslation(Date date, ErpFieldType erpFieldType) {
        // Translates with the time zone of the current service session.
        return ValueHelper.applyDateTimeTranslation(mActivity, date, erpFieldType, ErpService.getInstance().getSession().getTimeZone());
    }

    @Override
    public void showLoading() {
        // Hides any earlier progress dialog so a repeated call does not leave one on screen.
        if (dialog != null) DialogUtil.hideDialog(dialog);
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) DialogUtil.hideDialog(dialog);
    }

    @Override
    public int getColor(int res) {
        return mActivity.getResources().getColor(res);
    }

    @Override
    public void setDecimalNumPadEnabled(boolean isEnabled) {
        if (isEnabled)
            mInvNumPad.setDecimalEnable();
        else
            mInvNumPad.disableDecimal();
    }

    @Override
    public boolean isDecimalNumPadEnabled() {
        return mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void incrementCount() {
        // After changing the count, clear is enabled and the presenter refreshes the screen.
        mInvNumPad.setCount(getItemsCount() + 1);
        mInvNumPad.setClearEnabled();
        mPresenter.updateScreen();
    }

    @Override
    public void incrementCount(float size) {
        // Rounds the float sum to three decimals, half up, to drop binary error: count 1.2 plus
        // size 0.35 widens to 1.5499999523162842, which becomes 1.550.
        float quantity = BigDecimal.valueOf(getItemsCount() + size)
                .setScale(3, RoundingMode.HALF_UP)
                .floatValue();
        mInvNumPad.setCount(quantity);
        mInvNumPad.setClearEnabled();
        mPresenter.updateScreen();
    }

    @Override
    public void setProductIcon() {
        // The image is set only when the show-image preference is on and a record exists.
        if (ErpPreference.isShowImageSetting(mActivity) && mPresenter.getRecord() != null){
            productButton.setImage(new ProductVariant(mPresenter.getRecord()));
        }
    }

    @Override
    public void showWrongToast(String msg) {
        showWrongScan(msg);
    }

    @Override
    public void showWrongToast(@StringRes int resId) {
        showWrongScan(resId);
    }

    @Override
    public void transferToMoveHistoryScreen(ProductVariant record) {
        // Logs a "history" event, then replaces the content with the product history and adds it
        // to the back stack; commitAllowingStateLoss avoids an exception when the state is already
        // saved.
        Events.eventInternalTransfer("history");
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, ProductHistoryFragment.newInstance(record), ProductHistoryFragment.class.getName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void openHideKeyboard() {
        mInvNumPad.openHideKeyboard();
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void setEnableConfirmBtn(boolean isEnabledConfirmBtn) {
        mInvNumPad.setConfirmEnabled(isEnabledConfirmBtn);
    }

    @Override
    public void printDefaultLabel(long isLot) {
        // Passes isLot unchanged to a new PrintHelper for this activity.
        new PrintHelper(mActivity).printDefaultLabel(isLot);
    }

    /**
     * Opens a dialog to enter a lot name and optional expiry. For GS1 or HIBC codes that carry a
     * best-before date it applies the lot directly without showing anything. Otherwise OK applies
     * the typed name with the date stored in bestBeforeDate.
     */
    @Override
    public void showInputLotDialog(String barcode, Date bestBeforeDate)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.edit_lot_item_dialog, null);

        builder.setView(dialogLayout);

        EditText etLot = dialogLayout.findViewById(R.id.et_lot);
        EditText etExpireDate = dialogLayout.findViewById(R.id.et_expire_date);
        TextInputLayout expireDateLayout = dialogLayout.findViewById(R.id.expire_date_layout);

        // When the service is not V14 the date field's hint is replaced with the end of life
        // label.
        if ( ! ErpService.getInstance().isV14() ){
            expireDateLayout.setHint(getString(R.string.end_of_life_date));
        }


        if (!ValueHelper.isEmpty(barcode)) {
            etLot.setText(barcode);
            // This early return happens before the dialog is shown, so such scans need no user
            // input.
            if (bestBeforeDate != null && (mPresenter.isGS1Code() || mPresenter.isHIBCCode())){
                mPresenter.applyManualLot(etLot.getText().toString(), null, bestBeforeDate);
                return;
            }
        }

        // Overwritten with the argument, possibly null, so a date from an earlier dialog is never
        // reused.
        this.bestBeforeDate = bestBeforeDate;
        if (bestBeforeDate != null){
            etExpireDate.setText(ValueHelper.formatDate(bestBeforeDate, ErpService.getInstance().getSession().getTimeZone()));
            this.bestBeforeDate = bestBeforeDate;
        }

        etExpireDate.setOnClickListener(v -> {
            showSetDateDialog(localDate -> {
                if (localDate == null) return;

                final TimeZone userTimeZone = ErpService.getInstance().getSession().getTimeZone();
                final ZoneId zoneForUser = userTimeZone.toZoneId();
                // The picked day is stored as 23:59:59 in the session's zone, so the lot stays
                // valid through the whole chosen day.
                this.bestBeforeDate = Date.from(localDate.atTime(23,59,59).atZone(zoneForUser).toInstant());


                etExpireDate.setText(ValueHelper.formatDate(this.bestBeforeDate, userTimeZone));
            });
        });

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // An empty lot name shows a wrong-scan message and applies nothing; the date sent may
            // be null when none was picked.
            if (!ValueHelper.isEmpty(etLot.getText())) {
                mPresenter.applyManualLot(etLot.getText().toString(), null, this.bestBeforeDate);
            } else {
                showWrongScan(R.string.correct_data);
            }
        });

        // The shown dialog is kept so the text watcher below can reach its OK button.
        AlertDialog dialog = builder.show();

        // The expiry field appears only when both the preference and the presenter's lot
        // expiration setting allow it.
        if (ErpPreference.expireDateEnable(mActivity)
                && mPresenter.isUseLotExpirationDate()
        ) {

            expireDateLayout.setVisibility(View.VISIBLE);

            etExpireDate.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Disables and fades OK while the date text is empty; this runs only when that
                    // text changes.
                    if (s.toString().isEmpty()){
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.2f);
                    }else{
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
     * Opens a date picker set to today in the session's zone and reports the chosen day to the
     * consumer. The picker counts months from zero, so March goes in as 2 and a picked 2 comes
     * back as 3.
     */
    private void showSetDateDialog(Consumer<LocalDate> consumer) {
        final TimeZone userTimeZone = ErpService.getInstance().getSession().getTimeZone();
        final ZoneId zoneForUser = userTimeZone.toZoneId();
        LocalDate currentDate = LocalDate.now(zoneForUser);
        final int year = currentDate.getYear();
        final int month = currentDate.getMonthValue();
        final int day = currentDate.getDayOfMonth();

        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year1, month1, dayOfMonth) ->
                consumer.accept(LocalDate.of(year1, month1 + 1, dayOfMonth));

        DatePickerDialog dialog = new DatePickerDialog(mActivity, onDateSetListener,
                year, month - 1, day);

        // Start of today in the user's zone is the minimum, so earlier days can't be picked.
        final long minDate = currentDate.atStartOfDay(zoneForUser).toInstant().toEpochMilli();
        dialog.getDatePicker().setMinDate(minDate);
        dialog.show();
    }

    @Override
    public void setLotSettings(boolean isShowCreateLotButton) {
        // Rewires the lot pick the same way as initFields; the create-lot callback exists only
        // when the flag is true.
        productButton.setManualSearchListenerLot(record -> {
            if (mPresenter.applyLot(new StockProductionLot(record))){
                expectedBarcodeScan();
            }
        }, isShowCreateLotButton ? lot -> showInputLotDialog(lot, null) : null);
    }

    @Override
    public boolean resetScanSearchResult(String scanResult) {
        return mInvNumPad.resetScanSearchResult(scanResult);
    }

    @Override
    public boolean isIncrementByScanningLot() {
        // Returns false once the fragment is detached, since the preference needs a context.
        Context context = getContext();
        return context != null && ErpPreference.isIncrementByScanningLot(context);
    }

    @Override
    public void setInitialLocations(List<ErpIdPair> locations) {
        // Passes the location pairs to the source button as its starting items.
        locationButton.setInitialStockPickingItems(locations);
    }
}
