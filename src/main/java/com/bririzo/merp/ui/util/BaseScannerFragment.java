/*
 * Turns input from a hardware scanner, the camera or an RFID reader into searches for ERP records,
 * and hands the matches to subclasses through processScanResult and the GS1/HIBC hooks. A scan
 * flows from onScan through classifyScanDrop to handleScannedCode. That method tries a local
 * snapshot, then command barcodes, then picks search profiles (soft-scan, GS1, HIBC or the
 * screen's mProfiles) and runs an ItemSearchTask whose result goes to dispatchPlainSearchResult or
 * to a wrapper hook. A subclass must call setSearchProfile before ordinary scans are accepted, and
 * mSearchTask is the shared in-flight marker that rejects new scans until the task ends or onStop
 * cancels it. The nested GS1BarcodeWrapper and GS1BarcodeResult pair each decoded GS1 application
 * identifier with the record found for it.
 */
package com.bririzo.merp.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.datalogic.device.info.SYSTEM;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.rfid.RfidDelegate;
import com.bririzo.merp.ui.rfid.handler.RfidHandler;
import com.bririzo.merp.ui.rfid.handler.RfidListener;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResultKt;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.HIBCValidator;
import com.bririzo.merp.ui.scan.LotOfProduct;
import com.bririzo.merp.ui.scan.ProfileResolver;
import com.bririzo.merp.ui.scan.gs1.Gs1PackagedProductCount;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.scan.util.ItemSearchTask.SearchResult;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.analytics.ScanInput;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.BarcodeRule;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductUoM;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult;
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult;
import com.bririzo.merp.ui.warehouse.model.ScanSearchResultKt;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.SnapshotScanShortCircuit;
import com.bririzo.merp.ui.warehouse.util.CameraPermissionProvider;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.VibrationUtil;
import com.bririzo.merp.ui.warehouse.views.CameraScannerComponent;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.RfidTagData;
import com.bririzo.merp.util.UserStatisticPrefKt;
import com.bririzo.merp.util.ValueHelper;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the hardware-scanner, soft-scan, RFID and camera-permission callbacks so that every
 * input source ends in the same onScan path. Subclasses must supply the three-argument
 * processScanResult; the other hooks in this class default to doing nothing or returning false,
 * which leaves the base behaviour unchanged.
 */
public abstract class BaseScannerFragment extends NewBaseFragment implements
        MerpEMDKHandle.HandleListener,
        SoftScannerListener,
        RfidListener,
        CameraPermissionProvider {

    /**
     * Request codes tag each search profile and come back as the requestCode argument of
     * processScanResult, so a subclass can tell which field a found record belongs to;
     * getRecordNames, processScanRecordResult and GS1BarcodeResult also branch on these values.
     */
    public static final int REQUEST_CODE_SCAN_PRODUCT = 10;
    public static final int REQUEST_CODE_SCAN_SOURCE_LOCATION = 11;
    public static final int REQUEST_CODE_SCAN_DEST_LOCATION = 12;
    public static final int REQUEST_CODE_SCAN_PRODUCT_OWNER = 14;
    public static final int REQUEST_CODE_SCAN_SOURCE_PACKAGE = 15;
    public static final int REQUEST_CODE_SCAN_DESTINATION_PACKAGE = 16;
    public static final int REQUEST_CODE_SCAN_PACKAGING_TYPE = 18;
    public static final int REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15 = 181;
    public static final int REQUEST_CODE_SCAN_LOT = 19;
    public static final int REQUEST_CODE_SCAN_STOCK_PICKING = 20;
    public static final int REQUEST_CODE_SCAN_MANUFACTURING_ORDER = 21;
    /**
     * Request code of the camera scanner activity; onActivityResult turns its SCAN_RESULT extra
     * into an ordinary onScan call instead of a record result.
     */
    protected static final int REQUEST_CODE_SCAN = 25;
    /**
     * Intent extra read in the default branch of onActivityResult as a serializable ErpRecord
     * chosen on another screen.
     */
    public static final String RESULT_EXTRA_FOUND_RECORD = "com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD";
    public static final String TEST_SCAN_ACTION = "com.bririzo.merp.test.SCAN";
    public static final String TEST_SCAN_EXTRA_CODE = "code";

    /**
     * Profiles are built once in initSearchProfile. Later code finds them in mProfiles by equals,
     * so a subclass must pass these same instances to setSearchProfile for the GS1, location and
     * package branches to recognise them.
     */
    public ItemSearchTask.SearchProfile mProductProfile;
    protected ItemSearchTask.SearchProfile mProductWeightProfile;
    protected ItemSearchTask.SearchProfile mSourceProfile;
    /**
     * Active profiles of the screen, set by setSearchProfile; while null or empty,
     * classifyScanDrop rejects scans with NO_PROFILES and tryResolveScanLocally does nothing.
     */
    protected ItemSearchTask.SearchProfile[] mProfiles;
    protected ItemSearchTask.SearchProfile mSourcePackageProfile;
    protected ItemSearchTask.SearchProfile mDestinationPackageProfile;
    protected ItemSearchTask.SearchProfile mDestinationProfile;
    protected ItemSearchTask.SearchProfile mPackagingTypeProfile;
    protected ItemSearchTask.SearchProfile mPackagingTypeOdoo15Profile;
    protected ItemSearchTask.SearchProfile mProductOwnerProfile;
    protected ItemSearchTask.SearchProfile mStockPickingProfile;
    protected ItemSearchTask.SearchProfile mStockPickingProfileByName;
    protected ItemSearchTask.SearchProfile mLotProfile;
    protected ItemSearchTask.SearchProfile mManufacturingOrderProfile;
    /**
     * Non-null while a search runs. It is cleared in onPostExecute, onCancelled and onStop, and a
     * finished task compares itself with this field to detect that it has been replaced.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    /**
     * Counted as busy together with mSearchTask in classifyScanDrop and isSearchInFlight; while
     * set, handleRfidTagData discards whole tag batches.
     */
    protected boolean isSearchThreadBusy;
    /**
     * Host activity, set in onAttach; the cast there requires the host to be an ErpBaseActivity.
     */
    public ErpBaseActivity mActivity;
    /**
     * One-shot profiles from launchSoftScan: handleScannedCode uses them for the next search and
     * then sets the field back to null.
     */
    private ItemSearchTask.SearchProfile[] mSoftSearchProfile;
    protected Snackbar mSnackbar;
    /**
     * Null while RFID input is used instead of a barcode scanner; getScanInput relies on that to
     * report RFID.
     */
    private Scanner mScanner;
    private ImageButton btnScan;
    @Nullable
    private ScanInput cameraScanInput = null;
    private BroadcastReceiver mTestScanReceiver;
    /**
     * Passed to every ItemSearchTask; onCreate clears it when the server is not V11 or higher, and
     * setNameSearch can change it.
     */
    private boolean mIsNameSearch = true;
    /**
     * Feedback flags are reloaded from preferences in onStart, so these initial values apply only
     * before the first start.
     */
    private boolean isSoundMode = false;
    private boolean isVibrationMode = false;
    private boolean isScannedMoreThanPlannedSoundMode = false;
    private boolean isScannedMoreThanPlannedVibrationMode = false;
    private boolean isExpectedBarcodeSoundMode = false;
    private boolean isExpectedBarcodeVibrationMode = false;
    private boolean isFocusSoundMode = false;
    private boolean isFocusVibrationMode = false;
    private SearchView searchView;
    /**
     * Weight barcode rules are checked only for codes of exactly this many characters, in
     * handleScannedCode and in tryResolveScanLocally.
     */
    private static final int EAN_13_LENGTH = 13;

    @Nullable
    private Runnable actionRequiresCameraPermission;

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the activity result API requires. The pending action is cleared before it runs, so it runs
     * at most once; when permission is denied it is dropped without running.
     */
    private final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                Runnable action = actionRequiresCameraPermission;
                if (action != null) {
                    actionRequiresCameraPermission = null;
                    if (isGranted) {
                        action.run();
                    }
                }
            });

    /**
     * Receives this fragment as both arguments; attach and detach are driven by onCreate and
     * switchScannerAndRfid.
     */
    private final RfidDelegate rfidDelegate = new RfidDelegate(this, this);

    /**
     * Per-screen short-circuit that can resolve a scan from a local snapshot
     * before dispatching it to the search service. Installed via
     * {@link #setSnapshotScanShortCircuit}; the default no-op instance leaves
     * the scanner flow unchanged.
     */
    @NonNull
    protected SnapshotScanShortCircuit snapshotScanShortCircuit = SnapshotScanShortCircuit.DISABLED;

    /**
     * onAttach has already set mActivity, which initSearchProfile and disableScanner need. Exactly
     * one input source is set up: the RFID delegate with the scanner plugin switched off, or a
     * scanner object that then receives the fragment's lifecycle calls.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ErpService.getInstance().isV11AndHigher()) {
            mIsNameSearch = false;
        }
        initSearchProfile();
        if (isRfidEnabled()) {
            rfidDelegate.attach();
            disableScanner();
        } else {
            mScanner = createScanner();
            mScanner.onCreate();
        }
    }

    /**
     * Swaps input sources at runtime. The old scanner is paused only when the fragment is resumed,
     * so onPause stays paired with an earlier onResume. The new scanner replays onCreate,
     * onViewCreated and onResume up to the fragment's current state; without those replays it
     * would never see the view or start reading.
     */
    protected void switchScannerAndRfid(boolean isUseRfid) {
        if (isUseRfid) {
            if (mScanner != null) {
                if (isResumed()) {
                    mScanner.onPause();
                }
                mScanner.onDestroy();
                mScanner = null;
            }
            rfidDelegate.attach();
            disableScanner();
        } else {
            rfidDelegate.detach();
            enableScanner();
            mScanner = createScanner();
            mScanner.onCreate();
            View view = getView();
            if (view != null) mScanner.onViewCreated(view);
            if (isResumed()) mScanner.onResume();
        }
    }

    /**
     * Scanner choice in order of priority: the external-scanner preference first (it also hides
     * the soft keyboard), then EMDK support, then the SKU scanner, then a non-null
     * SYSTEM.BARCODE_SCANNER_TYPE, and the plain Scanner as fallback.
     */
    private Scanner createScanner() {
        if (ErpPreference.getBarcodeScanMode(getActivity())) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            return new ExternalScanner(this);
        } else {
            if (MerpEMDKProvider.isEMDKSupported()) {
                return new EMDKScanner(this);
            } else if (DeviceUtil.isSKUScannerEnabled()) {
                return new N2SScanner(this);
            } else if (SYSTEM.BARCODE_SCANNER_TYPE != null) {
                return new DatalogicScanner(this);
            } else {
                return new Scanner(this);
            }
        }
    }

    /**
     * Called by the RFID handler. Tags with an empty id are skipped, and the whole batch is
     * discarded while isSearchThreadBusy is set. The result is posted to the UI thread because
     * onRfidResult leads into onScan and UI work.
     */
    @Override
    public void handleRfidTagData(List<RfidTagData> list) {
        if (isSearchThreadBusy) return;
        List<String> barcodes = new ArrayList<>();
        for (RfidTagData tag : list) {
            String tagId = tag.getTag();
            if (ValueHelper.isEmpty(tagId)) continue;
            barcodes.add(tagId);
        }
        mActivity.runOnUiThread(() -> onRfidResult(barcodes));
    }

    /**
     * Broadcasts ENABLE_PLUGIN for the scanner input plugin, the reverse of disableScanner; both
     * use the same command identifier and need an attached mActivity.
     */
    protected void enableScanner() {
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "ENABLE_PLUGIN");
        i.putExtra("SEND_RESULT", "false");
        i.putExtra("COMMAND_IDENTIFIER", "RFID_DATAWEDGE_DISABLE_SCANNER");
        mActivity.sendBroadcast(i);
    }

    /**
     * Screens that read RFID tags override this to take their input from the RFID reader.
     */
    protected boolean isRfidEnabled() {
        return false;
    }

    /**
     * Switches the barcode plugin off so that the trigger feeds the RFID reader; onDestroy and
     * switchScannerAndRfid switch it back on.
     */
    protected void disableScanner() {
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "DISABLE_PLUGIN");
        i.putExtra("SEND_RESULT", "false");
        i.putExtra("COMMAND_IDENTIFIER", "RFID_DATAWEDGE_DISABLE_SCANNER");
        mActivity.sendBroadcast(i);
    }

    /**
     * Default behaviour sends only the first tag of a batch to onScan; screens that handle several
     * tags at once override this.
     */
    protected void onRfidResult(List<String> codes) {
        if (!ValueHelper.isEmpty(codes)) onScan(codes.get(0));
    }

    @Override
    public void handleTagRelativeDistance(short value) {
    }

    /**
     * Trigger presses go to the delegate, which decides whether to start or stop reading.
     */
    @Override
    public void handleTriggerPress(boolean pressed) {
        rfidDelegate.onTrigger(pressed);
    }

    /**
     * Non-null after the delegate was attached; onDestroy uses that to switch the barcode plugin
     * back on.
     */
    protected RfidHandler getRFIDHandler() {
        return rfidDelegate.getRfidHandler();
    }

    /**
     * Builds every profile from the warehouse config of the host activity. Product search uses the
     * multi-barcode settings when that preference is on. mProductWeightProfile shares the product
     * request code but passes true as an extra flag, so its results arrive as
     * REQUEST_CODE_SCAN_PRODUCT.
     */
    private void initSearchProfile() {
        FragmentActivity activity = getActivity();
        IWarehouseConfig config = Config.Warehouse.configFactory.config(activity);
        BarcodeSettings settings = config.getWarehouseProductSettings();
        if (ErpPreference.isMultipeBarcodes(mActivity)) {
            settings = config.getWarehouseProductMultiSettings();
        }
        mProductProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PRODUCT, "product.product", ProductVariant.getFields(), settings);
        mProductWeightProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PRODUCT, "product.product", ProductVariant.getFields(), config.getWarehouseProductWeightSettings(), true);
        mSourceProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_SOURCE_LOCATION, "stock.location", StockLocation.getFields(), config.getWarehouseSourceSettings());
        mDestinationProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_DEST_LOCATION, "stock.location", StockLocation.getFields(), config.getWarehouseDestinationSettings());
        mDestinationPackageProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_DESTINATION_PACKAGE, StockQuantPackage.getModel(), StockQuantPackage.getFields(), config.getPackageSettings());
        mSourcePackageProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_SOURCE_PACKAGE, StockQuantPackage.getModel(), StockQuantPackage.getFields(), config.getPackageSettings());
        mLotProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_LOT, StockProductionLot.getModel(), StockProductionLot.getFields(), config.getLotSettings());
        mPackagingTypeOdoo15Profile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15, "stock.package.type",
                ProductPackaging.getFields("stock.package.type"), config.getWarehousePackagingTypeOdoo15Settings());
        // Servers at SaaS 18.2 or higher search packaging types in product.uom; older ones search
        // product.packaging. Both keep REQUEST_CODE_SCAN_PACKAGING_TYPE, so subclasses see the
        // same request code either way.
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            mPackagingTypeProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PACKAGING_TYPE, "product.uom",
                    ProductUoM.getFields("product.uom"), config.getWarehousePackagingTypeSettingsOdoo18SaaS());
        } else {
            mPackagingTypeProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PACKAGING_TYPE, "product.packaging",
                    ProductPackaging.getFields("product.packaging"), config.getWarehousePackagingTypeSettings());
        }
        mProductOwnerProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PRODUCT_OWNER, "res.partner", Customer.getFields(), config.getInventoryProductOwnerSettings());
        mStockPickingProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_STOCK_PICKING, "stock.picking", StockPicking.getFields(), config.getWaveStockPickingSettings());
        mStockPickingProfileByName = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_STOCK_PICKING, "stock.picking", StockPicking.getFields(), config.getWaveStockPickingByNameSettings());
        mManufacturingOrderProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_MANUFACTURING_ORDER, "mrp.production", MrpProducation.getFields(), config.getManufacturingOrderSettings());
    }

    /**
     * The scanner receives the view only if it exists at this point; a scanner created later in
     * switchScannerAndRfid gets the view there. btnScan being non-null hides the camera menu item
     * in onPrepareOptionsMenu.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mScanner != null) {
            mScanner.onViewCreated(view);
        }
        btnScan = view.findViewById(R.id.btn_scan);
    }

    /**
     * Success feedback is sound only, and only when activate_sound is on; no vibration is played
     * here.
     */
    public void successScan() {
        if (isSoundMode) {
            playSound(R.raw.scan_pip);
        }
    }

    public void wrongScan() {
        if (isVibrationMode) {
            VibrationUtil.wrongBarcodeVibration(requireContext());
        }
        if (isSoundMode) {
            playSound(R.raw.wrong_scan);
        }
    }

    /**
     * Falls back to the expected-barcode signal when the more-than-planned one is off. With both
     * sound preferences off nothing is played, and the same holds for vibration.
     */
    public void scannedMoreThanPlanned() {
        if (isScannedMoreThanPlannedVibrationMode) {
            VibrationUtil.scannedMoreThanPlannedVibration(requireContext());
        } else if (isExpectedBarcodeVibrationMode) {
            VibrationUtil.expectedBarcodeVibration(requireContext());
        }
        if (isScannedMoreThanPlannedSoundMode) {
            playSound(R.raw.scanned_more_than_planned_sound);
        } else if (isExpectedBarcodeSoundMode) {
            playSound(R.raw.expected_barcode_sound);
        }
    }

    /**
     * The two flags let callers suppress sound or vibration for one call; each signal also needs
     * its preference to be on.
     */
    public void expectedBarcodeScan(boolean allowExpectedBarcodeSound, boolean shouldVibrate) {
        if (shouldVibrate) {
            if (isExpectedBarcodeVibrationMode) {
                VibrationUtil.expectedBarcodeVibration(requireContext());
            }
        }
        if (allowExpectedBarcodeSound) {
            if (isExpectedBarcodeSoundMode) {
                playSound(R.raw.expected_barcode_sound);
            }
        }
    }

    public void expectedBarcodeScan() {
        expectedBarcodeScan(true, true);
    }

    public void moreThanPlannedScan() {
        scannedMoreThanPlanned();
    }

    public void focusSoundAndVibration() {
        if (isFocusVibrationMode) {
            VibrationUtil.focusVibration(requireContext());
        }
        if (isFocusSoundMode) {
            playSound(R.raw.focus);
        }
    }

    /**
     * A new MediaPlayer is created for each sound and released in its completion listener, so
     * overlapping sounds do not share a player. Nothing plays once the fragment is detached and
     * has no context.
     */
    private void playSound(int soundId) {
        Context context = getContext();
        if (context != null) {
            MediaPlayer mp = MediaPlayer.create(context, soundId);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Runs before onCreate in the fragment lifecycle, so mActivity is set when onCreate builds the
     * profiles.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ErpBaseActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScanner != null) mScanner.onPause();
    }

    /**
     * Cancelling the task and clearing mSearchTask here means onCancelled sees a different
     * mSearchTask and only hides its progress dialog, and a result that is still delivered finds
     * mSearchTask no longer equal to itself and is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    /**
     * The title is rewritten on each resume unless shouldRewriteTitle returns false. prefetch runs
     * on every resume so that a freshly installed short-circuit can load its snapshot.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateActionBar();
        if (mScanner != null) {
            mScanner.onResume();
        }
        snapshotScanShortCircuit.prefetch();
    }

    /**
     * Preferences are read on every start, so changes made in settings apply when the operator
     * returns. Defaults: general sound and vibration off; more-than-planned, expected-barcode and
     * focus sounds on; their vibrations off.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        isSoundMode = pref.getBoolean("activate_sound", false);
        isVibrationMode = pref.getBoolean("activate_vibration", false);
        isScannedMoreThanPlannedSoundMode = pref.getBoolean("activate_scanned_more_than_planned_sound", true);
        isScannedMoreThanPlannedVibrationMode = pref.getBoolean("activate_scanned_more_than_planned_vibration", false);
        isExpectedBarcodeSoundMode = pref.getBoolean("activate_expected_barcode_sound", true);
        isExpectedBarcodeVibrationMode = pref.getBoolean("activate_expected_barcode_vibration", false);
        isFocusSoundMode = pref.getBoolean("activate_focus_sound", true);
        isFocusVibrationMode = pref.getBoolean("activate_focus_vibration", false);
    }

    /**
     * The short-circuit is disposed before the scanner is destroyed. A non-null RFID handler shows
     * the plugin may have been switched off, so it is switched back on for other screens.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        snapshotScanShortCircuit.dispose();
        if (mScanner != null) mScanner.onDestroy();
        if (getRFIDHandler() != null) {
            enableScanner();
        }
    }

    /**
     * True while a previous search is still running.
     */
    public boolean isSearchInFlight() {
        return mSearchTask != null || isSearchThreadBusy;
    }

    /**
     * Returns null when a scan should proceed, or the matching
     * {@link ScanDropReason} when it should be discarded.
     * The {@link ScanDropReason#DETACHED} case means there is no UI to report
     * to; the caller returns silently without any side effect.
     */
    @Nullable
    protected ScanDropReason classifyScanDrop() {
        // Checks run in a fixed order, so a detached fragment is reported as DETACHED even when it
        // has no profiles or a search is running. Example: profiles set and mSearchTask non-null
        // gives BUSY_PREVIOUS_SEARCH; profiles set and nothing running gives null.
        if (!isAttachedToActivity()) {
            return ScanDropReason.DETACHED;
        }
        if (mProfiles == null || mProfiles.length == 0) {
            return ScanDropReason.NO_PROFILES;
        }
        boolean busy = mSearchTask != null || isSearchThreadBusy;
        return busy ? ScanDropReason.BUSY_PREVIOUS_SEARCH : null;
    }

    /**
     * Whether the fragment still has a host activity.
     */
    protected boolean isAttachedToActivity() {
        return getActivity() != null;
    }

    /**
     * Reports a dropped scan to the operator and to analytics; drops of a
     * detached fragment are ignored silently.
     */
    protected void onScanIgnored(@NonNull ScanDropReason reason) {
        if (reason == ScanDropReason.DETACHED) return;
        notifyScanIgnored(reason);
        // The analytics event carries the enum name of the reason and the simple class name of the
        // screen from reasonProperties.
        AmplitudeAnalytics.INSTANCE.track("scan_dropped", reasonProperties(reason));
    }

    /**
     * UI half of {@link #onScanIgnored(ScanDropReason)} — the wrong-scan
     * signal and toast that tell the operator their scan was rejected.
     */
    protected void notifyScanIgnored(@NonNull ScanDropReason reason) {
        // Only NO_PROFILES and BUSY_PREVIOUS_SEARCH produce a toast and wrong-scan feedback; the
        // default branch returns, so DETACHED and any other reason show nothing.
        if (!isAttachedToActivity()) return;
        int msgResId;
        switch (reason) {
            case NO_PROFILES:
                msgResId = R.string.toast_scan_dropped_no_profiles;
                break;
            case BUSY_PREVIOUS_SEARCH:
                msgResId = R.string.toast_scan_dropped_busy;
                break;
            default:
                return;
        }
        requireActivity().runOnUiThread(() -> {
            DialogUtil.showWrongToast(mActivity, msgResId);
            wrongScan();
        });
    }

    private Map<String, Object> reasonProperties(@NonNull ScanDropReason reason) {
        Map<String, Object> props = new HashMap<>();
        props.put("reason", reason.name());
        props.put("screen", screenName());
        return props;
    }

    /**
     * Handle barecode scan event (got directly from scanner or built by app in result of launching barcode search)
     *
     * @param code barcode id
     */
    @Override
    public void onScan(String code) {
        // Workstation codes are matched on the raw code before any cleanup. They are counted as
        // scans but skip the drop checks and the search entirely.
        if (BarcodeUtil.applyWorkstationIfMatched(mActivity, code)) {
            trackScan();
            return;
        }
        // Removes the leading "]C1" prefix once, so the GS1 parser and the server see only the
        // data.
        if (code.startsWith("]C1")) {
            code = code.replaceFirst("]C1", "");
        }
        if(code.endsWith("\u001D")){
            code = code.substring(0, code.lastIndexOf("\u001D"));
        }
        // Dropped scans are reported and not counted; only scans that pass are tracked before the
        // search starts.
        ScanDropReason dropReason = classifyScanDrop();
        if (dropReason != null) {
            onScanIgnored(dropReason);
            return;
        }
        trackScan();
        String finalCode = code;
        // The search and its dialogs run on the UI thread whichever thread delivered the scan;
        // requireActivity throws if the fragment detached after the check above.
        requireActivity().runOnUiThread(() -> handleScannedCode(finalCode));
    }

    /**
     * Increments the user's scan statistic and sends a scan event tagged with the screen name.
     */
    private void trackScan() {
        UserStatisticPrefKt.incrementScan(mActivity);
        Map<String, Object> properties = new HashMap<>();
        properties.put("screen", screenName());
        AmplitudeAnalytics.INSTANCE.track("scan", properties);
    }

    /**
     * Example: a fragment class com.example.PickFragment gives "PickFragment"; an anonymous
     * subclass gives a name ending in "$" and a number.
     */
    private String screenName() {
        String fullName = getClass().getName();
        return fullName.substring(fullName.lastIndexOf('.') + 1);
    }

    private void updateActionBar() {
        if (!shouldRewriteTitle()) {
            return;
        }
        mActivity.setActionBarTitle(getActionBarTitle());
    }

    protected String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Replaces the whole profile set. Calling it with no arguments gives an empty array, so later
     * scans are dropped with NO_PROFILES.
     */
    public void setSearchProfile(ItemSearchTask.SearchProfile... profiles) {
        mProfiles = profiles;
    }

    /**
     * Check for network availability and notify user in case of absence
     *
     * @param context
     * @param notAvailableResId error text of not available resource
     * @return true if network is working
     */
    public boolean isNetworkAvailable(Context context, int notAvailableResId) {
        // Shows the given message as a short toast when the network is down, so callers can simply
        // return on false.
        if (!LoadHelper.isNetworkAvailable(context)) {
            Toast.makeText(context, notAvailableResId, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * All three conditions must hold: the GS1 preference on, at least one element string parsed,
     * and more than 14 characters. A 14-digit code is therefore never treated as GS1.
     */
    public boolean isGS1Barcode(String barcode) {
        return ErpPreference.isGS1Enable(requireActivity()) && !ElementStrings.parse(barcode).isEmpty() && barcode.length() > 14;
    }

    /**
     * Returns false without parsing while the HIBC preference is off.
     */
    protected boolean isHIBCBarcode(String barcode) {
        return ErpPreference.isHIBCEnable(mActivity)
                ? HIBCValidator.INSTANCE.isHIBCBarcode(barcode)
                : false;
    }

    /**
     * Returns true even when mActivity is null, so the main-menu command barcode is consumed and
     * not searched.
     */
    protected boolean handleMainMenuAction() {
        if(mActivity != null){
            Intent intent = new Intent(mActivity, WarehouseHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Fallback for keys that neither the RFID delegate nor the scanner consumed; the default
     * reports the key as unhandled.
     */
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        return false;
    }

    protected void handleScannedCode(String rawBarcode) {

        // Try to resolve the scan from the local snapshot first; soft-scan
        // profiles, GS1/HIBC and weight barcodes always go through the
        // search service.
        String barcode = rawBarcode.trim();
        // The local check runs before the network check, so a barcode found in the snapshot
        // resolves while offline.
        if (tryResolveScanLocally(barcode)) return;

        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }

        // Each command barcode has a variant with and without a dot. It is consumed only when its
        // handler returns true; otherwise the text falls through and is searched like an ordinary
        // barcode.
        if ((barcode.equals("O-BTN.validate") || barcode.equals("O-BTNvalidate")) && handleValidateAction()) {
            return;
        }

        if ((barcode.equals("O-BTN.cancel") || barcode.equals("O-BTNcancel") || barcode.equals("O-CMD.cancel") || barcode.equals("O-CMDcancel")) && handleCancelAction()) {
            return;
        }

        if ((barcode.equals("O-BTN.pack") || barcode.equals("O-BTNpack")) && handlePutInPackAction()) {
            return;
        }

        if ((barcode.equals("O-CMD.MAIN-MENU") || barcode.equals("O-CMDMAIN-MENU")) && handleMainMenuAction()) {
            return;
        }

        if ((barcode.equals("O-CMD.DISCARD") || barcode.equals("O-CMDDISCARD")) && handleDiscardAction()) {
            return;
        }

        // Profile choice in order of priority: pending soft-scan profiles, then GS1, then HIBC,
        // then the screen's mProfiles. Soft-scan profiles win even when the code also parses as
        // GS1, but isGS1 stays true and still selects GS1 result handling.
        boolean isGS1 = isGS1Barcode(barcode);
        boolean isHIBC = isHIBCBarcode(barcode);
        ItemSearchTask.SearchProfile[] searchProfiles = mSoftSearchProfile;
        if (searchProfiles != null) {
            // Profiles requested by a soft scan are used for this search only
            mSoftSearchProfile = null;
        } else if (isGS1) {
            ElementStrings.ParseResult parseResult = ElementStrings.parse(barcode);
            List<ItemSearchTask.SearchProfile> profileList = new ArrayList<>();
            // Package profiles are added only if the screen already uses them, so an SSCC on a
            // screen without package fields adds no package search.
            if (parseResult.contains(ApplicationIdentifier.SSCC)) {
                Optional<ItemSearchTask.SearchProfile> sourcePackage = Stream.of(mProfiles)
                        .filter(val -> val.equals(mSourcePackageProfile))
                        .findFirst();
                Optional<ItemSearchTask.SearchProfile> destPackage = Stream.of(mProfiles)
                        .filter(val -> val.equals(mDestinationPackageProfile))
                        .findFirst();
                if (sourcePackage.isPresent()) {
                    profileList.add(mSourcePackageProfile);
                }
                if (destPackage.isPresent()) {
                    profileList.add(mDestinationPackageProfile);
                }
            }
            // Example: a GTIN on a screen whose mProfiles contain mProductProfile searches both
            // the product and the packaging type profile; without the product profile the GTIN
            // adds nothing.
            if (parseResult.contains(ApplicationIdentifier.GTIN) ||
                    parseResult.contains(ApplicationIdentifier.CONTAINED_GTIN)) {
                Optional<ItemSearchTask.SearchProfile> product = Stream.of(mProfiles)
                        .filter(val -> val.equals(mProductProfile))
                        .findFirst();
                if (product.isPresent()) {
                    profileList.add(mProductProfile);
                    profileList.add(mPackagingTypeProfile);
                }
            }
            // For a lot or serial with a product code, the lot search is narrowed to lots of that
            // product. With a barcode_ids field the domain becomes ["|", product_id.barcode_ids =
            // X, product_id.barcode = X, ...existing domain]. Without that field it becomes
            // [product_id.barcode = X, ...]. The new BarcodeSettings go into a copy of mLotProfile,
            // so mLotProfile itself keeps its settings for later scans. When there is no product
            // code, the lot profile is added with its settings unchanged.
            if (parseResult.contains(ApplicationIdentifier.BATCH_OR_LOT_NUMBER) ||
                    parseResult.contains(ApplicationIdentifier.SERIAL_NUMBER)) {
                GS1BarcodeWrapper wrapper = new GS1BarcodeWrapper(parseResult);
                ItemSearchTask.SearchProfile lotProfile = mLotProfile;
                if (wrapper.getProductField() != null) {
                    List<Object> domain = new ArrayList<>();
                    if (FieldsProvider.getInstance().isContainsField("product.product", "barcode_ids")) {
                        domain.add("|");
                        domain.add(OEDomain.eq("product_id.barcode_ids", wrapper.getProductField()));
                    }
                    domain.add(OEDomain.eq("product_id.barcode", wrapper.getProductField()));
                    if (mLotProfile.scannerSettings != null){
                        final ArrayList<Object> scannerSettingsDomain = mLotProfile.scannerSettings.getDomain();
                        if (!ValueHelper.isEmpty(scannerSettingsDomain)){
                            domain.addAll(scannerSettingsDomain);
                        }
                    }
                    lotProfile = new ItemSearchTask.SearchProfile(
                            mLotProfile.code,
                            mLotProfile.modelName,
                            mLotProfile.mFields,
                            new BarcodeSettings("name", domain.toArray())
                    );
                }
                // The lot profile is added whether or not the screen listed mLotProfile in
                // mProfiles.
                profileList.add(lotProfile);
            }
            // The owner profile is also added without checking mProfiles.
            if (parseResult.contains(ApplicationIdentifier.CONSIGNMENT_NUMBER)) {
                profileList.add(mProductOwnerProfile);
            }
            searchProfiles = profileList.toArray(new ItemSearchTask.SearchProfile[0]);
            // When no identifier mapped to a profile and the text contains a space, the scan is
            // handled as a plain barcode with the screen's profiles and plain result dispatch.
            if (ValueHelper.isEmpty(searchProfiles) && barcode.contains(" ")) {
                isGS1 = false;
                searchProfiles = mProfiles;
            }
        } else if (isHIBC) {
            // HIBC searches the product profile plus, when a lot is parsed, a copy of the lot
            // profile whose settings carry only "name", so the lot domain of mLotProfile is not
            // applied. A parse failure falls back to the screen's profiles.
            try {
                HIBCBarcodeParseResult result = HIBCValidator.INSTANCE.parseHIBCBarcode(rawBarcode);
                List<ItemSearchTask.SearchProfile> profileList = new ArrayList<>();
                profileList.add(mProductProfile);
                if (HIBCBarcodeParseResultKt.getLot(result) != null) {
                    ItemSearchTask.SearchProfile clonedLot = new ItemSearchTask.SearchProfile(
                            mLotProfile.code,
                            mLotProfile.modelName,
                            mLotProfile.mFields,
                            new BarcodeSettings("name")
                    );
                    profileList.add(clonedLot);
                }
                searchProfiles = profileList.toArray(new ItemSearchTask.SearchProfile[0]);
            } catch (Exception e) {
                searchProfiles = mProfiles;
            }
        } else {
            searchProfiles = mProfiles;
        }

        // Weight handling needs exactly 13 characters, a matching barcode rule, and a
        // product.product profile among the chosen ones. mProductWeightProfile is then appended to
        // the end of a new array, leaving the source array unchanged.
        if (barcode.length() == EAN_13_LENGTH && isCodeMatchesWeightBarcodeRule(barcode)){
            Optional<ItemSearchTask.SearchProfile> productProfileOpt = Stream.of(Arrays.asList(searchProfiles))
                    .findIndexed((idx, item) -> "product.product".equals(item.modelName))
                    .map(IntPair::getSecond);
            if (productProfileOpt.orElse(null) != null){
                ArrayList<ItemSearchTask.SearchProfile> searchProfileArrayList = new ArrayList<>(Arrays.asList(searchProfiles));
                searchProfileArrayList.add(mProductWeightProfile);
                searchProfiles = searchProfileArrayList.toArray(new ItemSearchTask.SearchProfile[0]);
            }
        }

        boolean finalIsGS = isGS1;
        boolean finalIsHIBC = isHIBC;
        // The dialog is hidden in both onPostExecute and onCancelled, so it stays up only while
        // the task runs.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);

        // HIBC searches resolve profiles through LotOfProduct; every other search passes the
        // profiles as they are.
        ProfileResolver profileResolver = isHIBC
            ? LotOfProduct.INSTANCE  // Pass LotOfProduct object
            : ProfileResolver.AS_IS;

        // The new task is stored before execute, so any scan arriving meanwhile is dropped as
        // BUSY_PREVIOUS_SEARCH.
        mSearchTask = new ItemSearchTask(mActivity, barcode, mIsNameSearch, finalIsGS, isHIBC, profileResolver
                ,searchProfiles) {
            @Override
            protected void onPostExecute(SearchResult searchResult) {
                DialogUtil.hideDialog(dialog);
                // A task that is no longer mSearchTask was cancelled in onStop or replaced, so its
                // result is ignored after hiding its dialog.
                if (mSearchTask != this) {
                    return;
                }
                mSearchTask = null;

                ErpError error = getError();
                // An expired session ends here with no feedback; the error is not passed to the
                // subclass.
                if (error != null && error.isSessionExpired()) {
                    return;
                }

                if (searchResult != null) {
                    if (finalIsGS) {
                        // The wrapper is built from a fresh parse of the trimmed barcode, matching
                        // the parse used to choose the profiles.
                        GS1BarcodeWrapper wrapper = new GS1BarcodeWrapper(ElementStrings.parse(barcode), searchResult);
                        processGS1BarcodeResult(barcode, wrapper);
                    } else if (finalIsHIBC){
                        try {
                            // The HIBC code is parsed again from the trimmed barcode; if that
                            // fails the operator sees the exception message as a wrong scan and no
                            // hook is called.
                            HIBCBarcodeParseResult result = HIBCValidator.INSTANCE.parseHIBCBarcode(barcode);
                            HIBCBarcodeWrapper wrapper = new HIBCBarcodeWrapper(result, searchResult);
                            processHIBCBarcodeResult(barcode, wrapper);
                        } catch (Exception e) {
                            showWrongScan(e.getMessage());
                            return;
                        }
                    } else {
                        dispatchPlainSearchResult(barcode, searchResult);
                    }
                } else {
                    // A null search result is reported as "nothing found" with request code 0 and
                    // a null record.
                    processScanResult(barcode, 0, null);
                }
            }

            @Override
            protected void onCancelled() {
                DialogUtil.hideDialog(dialog);
                if (mSearchTask != this) {
                    return;
                }
                mSearchTask = null;
            }
        }.execute();
    }

    /**
     * For each rule whose pattern contains a dot, the part that ValueHelper.substringBefore
     * returns for the first dot is used as a prefix; the code matches when it starts with any
     * non-empty prefix. Rules without a dot are ignored, and an empty rule list gives false.
     */
    private boolean isCodeMatchesWeightBarcodeRule(String code) {
        final List<BarcodeRule> barcodeRules = ErpPreference.getBarcodeRules(mActivity);
        if (ValueHelper.isEmpty(barcodeRules)) {
            return false;
        } else {
            return Stream.of(barcodeRules)
                    .filter(it -> !ValueHelper.isEmpty(it.getPattern()) && it.getPattern().contains("."))
                    .map(it -> ValueHelper.substringBefore(it.getPattern(), "."))
                    .filter(it -> !ValueHelper.isEmpty(it))
                    .anyMatch(it -> code.startsWith(it));
        }
    }

    /**
     * Hook for HIBC results; the default ignores them, so a screen that enables HIBC must override
     * it to react.
     */
    protected void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper wrapper) {
    }

    /**
     * Hook for GS1 results from both the search task and the camera listener; the default ignores
     * them.
     */
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper wrapper) {
    }

    /**
     * Handle scan result (got directly or back from search intent)
     * @param barcode original barcode
     * @param requestCode request code initially represented for result
     * @param result record found (null if not found)
     */
    protected abstract void processScanResult(String barcode, int requestCode, ErpRecord result);

    /**
     * Called first for results that carry a weight; returning false makes
     * dispatchPlainSearchResult fall back to the three-argument version, which is what this
     * default does.
     */
    protected boolean processScanResult(String barcode, int requestCode, ErpRecord record, Float weight) {
        return false;
    }

    protected void setNameSearch(boolean isNameSearch){
        this.mIsNameSearch = isNameSearch;
    }

    /**
     * Handle action of main action button (later should be moved to floating button)
     * @return true if action was recognized and processed
     */
    protected boolean handleValidateAction() {
        return false;
    }

    /**
     * Handle action of cancel validation
     * @return true if action was recognized and processed
     */
    protected boolean handleCancelAction() {
        return false;
    }

    /**
     * Handle action of put in package action
     * @return true if action was recognized and processed
     */
    protected boolean handlePutInPackAction() {
        return false;
    }

    protected boolean handleDiscardAction() {
        return false;
    }

    /**
     * Builds the labels of the choice dialog in the same order as the records, so the chosen index
     * maps straight back. Lots add the product name on a second line, packages add a formatted
     * location line, and on V15 or higher products add their company. Example: lot "L1" of product
     * "P" gives "L1\nP".
     */
    private <T extends ErpRecord> List<String> getRecordNames(List<T> records, int requestCode) {
        List<String> recordNames = new ArrayList<>();
        for (T record : records) {
            String recordName = record.getDisplayName().trim();
            if (requestCode == REQUEST_CODE_SCAN_LOT && record.getErpIdPair("product_id") != null) {
                recordName = record.getDisplayName().trim() + "\n" + record.getErpIdPair("product_id").getValue();
            }
            if ((requestCode == REQUEST_CODE_SCAN_SOURCE_PACKAGE || requestCode == REQUEST_CODE_SCAN_DESTINATION_PACKAGE) && record.getErpIdPair("location_id") != null) {
                recordName = recordName + "\n" + getString(R.string.location_format, record.getErpIdPair("location_id").getValue());
            }
            if (requestCode == REQUEST_CODE_SCAN_PRODUCT && ErpService.getInstance().isV15AndHigher()) {
                ErpIdPair companyField = record.getErpIdPair("company_id");
                if (!ValueHelper.isEmpty(companyField)) {
                    recordName = recordName + "\n" + companyField.getValue();
                }
            }
            recordNames.add(recordName);
        }
        return recordNames;
    }

    /**
     * Skips the same cases that need the search service in handleScannedCode: pending soft-scan
     * profiles, GS1, HIBC and weight codes. It returns true only when the short-circuit produced a
     * result, which then takes the same dispatch path as a server result.
     */
    private boolean tryResolveScanLocally(@NonNull String barcode) {
        if (!snapshotScanShortCircuit.isActive()) return false;
        if (mSoftSearchProfile != null) return false;
        if (isGS1Barcode(barcode) || isHIBCBarcode(barcode)) return false;
        if (barcode.length() == EAN_13_LENGTH && isCodeMatchesWeightBarcodeRule(barcode)) {
            return false;
        }
        if (mProfiles == null || mProfiles.length == 0) return false;
        SearchResult result = snapshotScanShortCircuit.resolve(barcode, java.util.Arrays.asList(mProfiles));
        if (result == null) return false;

        dispatchPlainSearchResult(barcode, result);
        return true;
    }

    /**
     * The filter hook runs only for more than one record. After filtering, two or more records
     * open a choice dialog, one record is passed on at once, and none reports not-found with the
     * result's request code.
     */
    private void dispatchPlainSearchResult(String barcode, SearchResult searchResult) {
        List<ErpRecord> records = searchResult.records;
        if (records.size() > 1) {
            records = filterMultipleScanResults(barcode, searchResult.code, records);
        }
        final List<ErpRecord> finalRecords = records;
        Consumer<Integer> callback = idx -> {
            // With a weight, the weight-aware overload gets the first chance and the plain
            // overload runs only if it returns false.
            if (searchResult.weight != null) {
                if (!processScanResult(barcode, searchResult.code, finalRecords.get(idx), searchResult.weight)) {
                    processScanResult(barcode, searchResult.code, finalRecords.get(idx));
                }
            } else {
                processScanResult(barcode, searchResult.code, finalRecords.get(idx));
            }
        };

        if (finalRecords.size() > 1) {
            buildChooseRecordDialog(getRecordNames(finalRecords, searchResult.code), barcode, callback);
        } else if (finalRecords.size() == 1) {
            callback.accept(0);
        } else {
            processScanResult(barcode, searchResult.code, null);
        }
    }

    /**
     * Allow adjust scan result list before it will be shown to user
     * to choose specific record from the list
     * @param barcode barcode being search
     * @param code result target
     * @param records returned records
     * @return filtered records
     */
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(String barcode, int code, List<T> records) {
        return records;
    }

    /**
     * The dialog title includes the searched code, and dismissing the dialog does nothing, so no
     * result is processed.
     */
    private void buildChooseRecordDialog(List<String> recordNames,
                                         String code,
                                         Consumer<Integer> callback) {
        DialogUtil.showChooseOneDialog(mActivity, getString(R.string.format_found_records_for_search, code),
                recordNames,
                callback,
                () -> {
                });
    }

    /**
     * Stores the profiles before triggering the scanner, so the next handled scan uses them once;
     * with no scanner (RFID mode) they wait for the next scan from any source.
     */
    @Override
    public void launchSoftScan(ItemSearchTask.SearchProfile... profiles) {
        mSoftSearchProfile = profiles;
        if (mScanner != null) mScanner.launchSoftScan();
    }

    /**
     * An expanded search view takes the keys so typing is not read as scans. Otherwise the RFID
     * delegate, then the scanner, then the numpad hook get the event, and the first one that
     * returns true stops the chain.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (searchView != null && !searchView.isIconified()) {
            return false;
        }

        if (rfidDelegate.dispatchKeyEvent(event)) {
            return true;
        }

        if (mScanner != null && mScanner.dispatchKeyEvent(event)) {
            return true;
        }

        return handleNumPadKeyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.operations_scan, menu);
        MenuItem actionItem = menu.findItem(R.id.action_search);
        if (actionItem != null) {
            // Kept so dispatchKeyEvent can tell whether the search view is expanded.
            searchView = (SearchView) actionItem.getActionView();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.id_menu_scan);

        // The camera menu item shows only when the layout has no btn_scan and the device has no
        // hardware scanner.
        if (item != null) {
            if (btnScan == null) {
                item.setVisible(!DeviceUtil.isHaveScanner(mActivity));
            } else
                item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.id_menu_scan) {
            scanWithCamera();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK with data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("SCAN_RESULT");
            String format = data.getStringExtra("SCAN_RESULT_FORMAT");

            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    if (result == null) return;
                    // For camera scans the "]C1" prefix is stripped only when the format is
                    // CODE_128; the source is marked as camera before onScan so getScanInput
                    // reports it.
                    if (format != null && format.equals(BarcodeFormat.CODE_128.name()) && result.startsWith("]C1")) {
                        result = result.replaceFirst("]C1", "");
                    }
                    markCameraScanInput();
                    onScan(result);
                    break;
                default:
                    // Other request codes come from record search screens; the result is processed
                    // when there is either a non-empty text or a selected record, and the record
                    // may be null.
                    ErpRecord selected = (ErpRecord) data.getSerializableExtra(RESULT_EXTRA_FOUND_RECORD);
                    if (!ValueHelper.isEmpty(result) || selected != null) {
                        processScanResult(result, requestCode, selected);
                    }
                    break;
            }

        }
    }

    /**
     * Only the latest snackbar is tracked, because each show method overwrites mSnackbar.
     */
    public void dismissSnackbar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    public void showConfirmSnackbar(int message) {
        this.showConfirmSnackbar(getString(message));
    }

    /**
     * Show a snackbar with Ok button
     * @param confirmMessage Text to show
     */
    public void showConfirmSnackbar(String confirmMessage) {
        this.showConfirmSnackbar(confirmMessage, 3);
    }

    /**
     * Show a snackbar with Ok button
     * @param confirmMessage Text to show
     * @param maxLines max lines that text can occupy
     */
    public void showConfirmSnackbar(String confirmMessage, int maxLines) {
        // setDuration(5000) replaces the LENGTH_INDEFINITE value, so the snackbar hides after five
        // seconds; the OK action only logs, and tapping it dismisses the snackbar.
        mSnackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content), confirmMessage, Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000) //5 seconds
                .setTextMaxLines(maxLines)
                .setTextColor(Color.WHITE)
                .setAction(R.string.ok, view -> {
                    Logger.d("mERP", "ok action on confirm");
                });
        mSnackbar.show();
    }

    /**
     * Show a message with undo action
     * @param undoMessage Text to show
     */
    public void showConfirmSnackbar(String undoMessage, Runnable undoAction) {
        // The undo action runs only if the operator taps it within the five seconds.
        mSnackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content), undoMessage, Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000) //5 seconds
                .setTextColor(Color.WHITE)
                .setAction(R.string.undo, view -> undoAction.run());
        mSnackbar.show();
    }

    public void showSnackbar(int confirmMessage) {
        this.showSnackbar(getString(confirmMessage));
    }

    /**
     * Show a message without action
     * @param message Text to show
     */
    public void showSnackbar(String message) {
        mSnackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000) //5 seconds
                .setTextColor(Color.WHITE);
        mSnackbar.show();
    }

    public void showWrongScan(int msgId) {
        this.showWrongScan(getString(msgId));
    }

    /**
     * Plays the wrong-scan sound or vibration and then shows the toast.
     */
    public void showWrongScan(String message) {
        wrongScan();
        DialogUtil.showWrongToast(mActivity, message);
    }

    /**
     * The camera activity is started through the host activity with REQUEST_CODE_SCAN, the code
     * that onActivityResult treats as a camera scan.
     */
    protected void scanWithCamera() {
        Events.eventScanning("scan_toolbar");
        mActivity.startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
    }

    /**
     * Subclasses return false to keep the title they set themselves; onResume then skips
     * updateActionBar.
     */
    public boolean shouldRewriteTitle() {
        return true;
    }

    public boolean isSoundMode() {
        return isSoundMode;
    }

    public boolean isVibrationMode() {
        return isVibrationMode;
    }

    public boolean isScannedMoreThanPlannedSoundMode() {
        return isScannedMoreThanPlannedSoundMode;
    }

    public boolean isScannedMoreThanPlannedVibrationMode() {
        return isScannedMoreThanPlannedVibrationMode;
    }

    public boolean isExpectedBarcodeSoundMode() {
        return isExpectedBarcodeSoundMode;
    }

    public boolean isExpectedBarcodeVibrationMode() {
        return isExpectedBarcodeVibrationMode;
    }

    /**
     * Every callback marks the input as camera first. Plain codes go through onScan with its drop
     * checks, while results already searched by the component go straight to the hooks without the
     * busy or profile checks.
     */
    protected CameraScannerComponent.ScanListener getCameraScannerComponentScanListener() {
        return new CameraScannerComponent.ScanListener() {
            @Override
            public void onScan(@NonNull String barcode) {
                markCameraScanInput();
                BaseScannerFragment.this.onScan(barcode);
            }

            @Override
            public void onScanSearchResult(@NonNull String barcode, @NonNull ScanSearchResult scanSearchResult) {
                markCameraScanInput();
                // A GS1 result from the camera is wrapped with the parse result the component
                // supplies, not a new parse.
                if (scanSearchResult instanceof ScanSearchResult.GS1) {
                    ScanSearchResult.GS1 gs1 = (ScanSearchResult.GS1) scanSearchResult;
                    SearchResult searchResult = ScanSearchResultKt.toSearchResult(gs1);
                    GS1BarcodeWrapper gs1Wrapper = new GS1BarcodeWrapper(gs1.getParseResult(), searchResult);
                    processGS1BarcodeResult(barcode, gs1Wrapper);
                } else if (scanSearchResult instanceof ScanSearchResult.RecordResults) {
                    ScanSearchResult.RecordResults recordResults = (ScanSearchResult.RecordResults) scanSearchResult;
                    // Without a screen filter, the first entry of the results map is taken, so the
                    // choice depends on the map's iteration order.
                    ExpectedScanSearchResultFilter expectedScanSearchResultFilter = getExpectedScanSearchResultFilter();
                    ScanRecordResult scanRecordResult;

                    if (expectedScanSearchResultFilter != null) {
                        scanRecordResult = expectedScanSearchResultFilter.filterRecordResults(barcode, recordResults);
                    } else {
                        if (!recordResults.getResults().isEmpty()) {
                            scanRecordResult = recordResults.getResults().values().iterator().next();
                        } else {
                            scanRecordResult = null;
                        }
                    }

                    if (scanRecordResult != null) {
                        processScanRecordResult(barcode, scanRecordResult);
                    } else {
                        // A null record result, including an empty results map, becomes a
                        // wrong-scan toast that names the barcode.
                        showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
                    }
                }
            }

            // An empty camera search ends like a server search with no result: request code 0 and
            // a null record.
            @Override
            public void onScanSearchResultEmpty(@NonNull String barcode) {
                markCameraScanInput();
                processScanResult(barcode, 0, null);
            }
        };
    }

    @Nullable
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        return null;
    }

    /**
     * Maps each record type to a request code. Location and package results pick the destination
     * code only when the matching destination profile is among mProfiles, and the source code
     * otherwise. Multi-record types go through processMultipleScanResults, single-record types
     * straight to processScanResult. Types not listed here are ignored.
     */
    protected void processScanRecordResult(@NonNull String barcode, @NonNull ScanRecordResult scanRecordResult) {
        if (scanRecordResult instanceof ScanRecordResult.Location) {
            ScanRecordResult.Location value = (ScanRecordResult.Location) scanRecordResult;

            boolean isDestinationProfile = mProfiles != null && Arrays.stream(mProfiles).anyMatch(it -> it.equals(mDestinationProfile));
            processMultipleScanResults(
                    barcode,
                    isDestinationProfile ? REQUEST_CODE_SCAN_DEST_LOCATION : REQUEST_CODE_SCAN_SOURCE_LOCATION,
                    new ArrayList<>(value.getRecords().values())
            );
        } else if (scanRecordResult instanceof ScanRecordResult.Product) {
            ScanRecordResult.Product value = (ScanRecordResult.Product) scanRecordResult;
            processMultipleScanResults(barcode, REQUEST_CODE_SCAN_PRODUCT, new ArrayList<>(value.getRecords().values()));
        } else if (scanRecordResult instanceof ScanRecordResult.Package) {
            ScanRecordResult.Package value = (ScanRecordResult.Package) scanRecordResult;

            boolean isDestinationProfile = mProfiles != null && Arrays.stream(mProfiles).anyMatch(it -> it.equals(mDestinationPackageProfile));
            processScanResult(
                    barcode,
                    isDestinationProfile ? REQUEST_CODE_SCAN_DESTINATION_PACKAGE : REQUEST_CODE_SCAN_SOURCE_PACKAGE,
                    value.getRecord()
            );
        } else if (scanRecordResult instanceof ScanRecordResult.Lot) {
            ScanRecordResult.Lot value = (ScanRecordResult.Lot) scanRecordResult;
            processMultipleScanResults(barcode, REQUEST_CODE_SCAN_LOT, new ArrayList<>(value.getRecords().values()));
        } else if (scanRecordResult instanceof ScanRecordResult.Owner) {
            ScanRecordResult.Owner value = (ScanRecordResult.Owner) scanRecordResult;
            processScanResult(barcode, REQUEST_CODE_SCAN_PRODUCT_OWNER, value.getRecord());
        } else if (scanRecordResult instanceof ScanRecordResult.Packaging) {
            ScanRecordResult.Packaging value = (ScanRecordResult.Packaging) scanRecordResult;
            processScanResult(barcode, REQUEST_CODE_SCAN_PACKAGING_TYPE, value.getRecord());
        } else if (scanRecordResult instanceof ScanRecordResult.PackageType) {
            ScanRecordResult.PackageType value = (ScanRecordResult.PackageType) scanRecordResult;
            processMultipleScanResults(barcode, REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15, new ArrayList<>(value.getRecords().values()));
        }
    }

    /**
     * An empty list returns silently with no not-found report. After filtering, more than one
     * record opens the choice dialog; exactly one is passed on. A filter that returns an empty
     * list makes records.get(0) throw.
     */
    protected void processMultipleScanResults(@NonNull String barcode, int profileCode, @NonNull List<ErpRecord> records) {
        if (ValueHelper.isEmpty(records)) return;
        if (records.size() > 1) {
            records = filterMultipleScanResults(barcode, profileCode, records);
        }

        if (records.size() > 1) {
            final List<ErpRecord> finalRecords = records;
            buildChooseRecordDialog(
                    getRecordNames(finalRecords, profileCode),
                    barcode,
                    idx -> {
                        // Guards the dialog index against the list size before reading the record.
                        if (idx < finalRecords.size()) {
                            processScanResult(barcode, profileCode, finalRecords.get(idx));
                        }
                    }
            );
        } else {
            processScanResult(barcode, profileCode, records.get(0));
        }
    }

    /**
     * Does nothing when the fragment has no context. The action runs at once unless the permission
     * is reported as denied; otherwise it waits for the launcher's callback.
     */
    @Override
    public void requestCameraPermissionForAction(@NonNull Runnable actionRequiresCameraPermission) {
        Context context = getContext();
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager
                    .PERMISSION_DENIED) {
                actionRequiresCameraPermission.run();
            } else {
                this.actionRequiresCameraPermission = actionRequiresCameraPermission;
                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    public void connected() {
        // Do nothing
    }

    @Override
    public void disconnected() {
        // Do nothing
    }

    protected void markCameraScanInput() {
        cameraScanInput = ScanInput.CAMERA;
    }

    /**
     * Each call consumes the camera marker, so a camera scan is reported once and the next call
     * falls back to RFID or HID depending on whether a scanner exists.
     */
    @NonNull
    public ScanInput getScanInput() {
        ScanInput result = cameraScanInput;
        if (result == null) {
            if (mScanner == null) {
                // The scanner is null for e.g. RFID scanning
                result = ScanInput.RFID;
            } else {
                // The scanner exists which means we are scanning with a HID device
                result = ScanInput.HID;
            }
        }
        cameraScanInput = null;
        return result;
    }


    /**
     * Installs a per-screen short-circuit for snapshot-backed scanning.
     * {@link #onResume} then triggers its {@code prefetch}. Passing null
     * restores the default no-op instance.
     */
    protected void setSnapshotScanShortCircuit(@Nullable SnapshotScanShortCircuit snapshotScanShortCircuit) {
        // The current instance is disposed before being replaced, so a screen that installs a new
        // short-circuit releases the old one; calling this again with the same instance disposes
        // it and then keeps it.
        this.snapshotScanShortCircuit.dispose();
        this.snapshotScanShortCircuit = snapshotScanShortCircuit != null
                ? snapshotScanShortCircuit
                : SnapshotScanShortCircuit.DISABLED;
    }

    /**
     * Wrapper for GS1 barcode data received from
     * {@link com.bririzo.merp.ui.scan.util.ItemSearchTask}
     */
    public static class GS1BarcodeWrapper {
        // Full GS1 parse result of the scanned code
        public ElementStrings.ParseResult parseResult;
        // List of found results
        public List<GS1BarcodeResult> gs1Results;

        /**
         * Converts each GS1 search result into a GS1BarcodeResult, then asks
         * Gs1PackagedProductCount for a synthesized count entry. getProduct must run after the
         * list is filled, since it searches that list. A count entry, when present, is appended as
         * a result with no record.
         */
        public GS1BarcodeWrapper(ElementStrings.ParseResult parseResult, SearchResult searchResult) {
            this.parseResult = parseResult;
            this.gs1Results = new ArrayList<>();
            for (SearchResult result : searchResult.gs1Results) {
                gs1Results.add(new GS1BarcodeResult(result, parseResult));
            }

            Gs1PackagedProductCount gs1PackagedProductCount = Gs1PackagedProductCount.of(this.parseResult, getProduct(), this.gs1Results);
            if (gs1PackagedProductCount != null) {
                gs1Results.add(new GS1BarcodeResult(gs1PackagedProductCount.getAi().getKey(), gs1PackagedProductCount.getCount(), gs1PackagedProductCount.getTotal()));
            }
        }

        /**
         * Wrapper with no search results, used in handleScannedCode only to read field values such
         * as the product code.
         */
        public GS1BarcodeWrapper(ElementStrings.ParseResult parseResult) {
            this.parseResult = parseResult;
            this.gs1Results = new ArrayList<>();
        }

        /**
         * Linear search that returns the first entry whose appId equals the identifier key, or
         * null.
         */
        public GS1BarcodeResult getResultByKey(ApplicationIdentifier appId) {
            for (GS1BarcodeResult gs1BarcodeResult : gs1Results) {
                if (appId.getKey().equals(gs1BarcodeResult.appId)) {
                    return gs1BarcodeResult;
                }
            }
            return null;
        }

        /**
         * Prefers the GTIN entry and otherwise uses the contained GTIN entry. The entry counts as
         * a product only when found by the product profile, so a GTIN matched as a packaging type
         * gives null here.
         */
        public GS1BarcodeResult getProduct() {
            ApplicationIdentifier gtinApp = getResultByKey(ApplicationIdentifier.GTIN) != null
                ? ApplicationIdentifier.GTIN
                : ApplicationIdentifier.CONTAINED_GTIN;
            GS1BarcodeResult product = getResultByKey(gtinApp);
            return product != null && product.requestCode == REQUEST_CODE_SCAN_PRODUCT
                    ? product
                    : null;
        }

        /**
         * Reads the raw GTIN text from the parse, falling back to the contained GTIN, whether or
         * not a record was found; handleScannedCode uses it to narrow the lot search.
         */
        public String getProductField() {
            ApplicationIdentifier app = parseResult.getString(ApplicationIdentifier.GTIN) != null
                    ? ApplicationIdentifier.GTIN
                    : ApplicationIdentifier.CONTAINED_GTIN;
            return parseResult.getString(app);
        }

        /**
         * A GTIN entry counts as packaging only when its request code is
         * REQUEST_CODE_SCAN_PACKAGING_TYPE; an entry found by the separate packaging type profile
         * code does not match.
         */
        public GS1BarcodeResult getPackaging() {
            return getResultByKey(ApplicationIdentifier.GTIN) != null
                    && getResultByKey(ApplicationIdentifier.GTIN).requestCode == REQUEST_CODE_SCAN_PACKAGING_TYPE
                    ? getResultByKey(ApplicationIdentifier.GTIN)
                    : null;
        }

        public GS1BarcodeResult getOwner() {
            return getResultByKey(ApplicationIdentifier.CONSIGNMENT_NUMBER);
        }

        public GS1BarcodeResult getLot() {
            return getResultByKey(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
        }

        public GS1BarcodeResult getSerialNumber() {
            return getResultByKey(ApplicationIdentifier.SERIAL_NUMBER);
        }

        public String getSerialNumberField() {
            return parseResult.getString(ApplicationIdentifier.SERIAL_NUMBER.getKey());
        }

        public String getPackageField() {
            return parseResult.getString(ApplicationIdentifier.SSCC.getKey());
        }

        /**
         * Looks the lot up by its key string first and by the identifier itself second.
         */
        public String getLotField() {
            return parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER.getKey()) != null
                    ? parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER.getKey())
                    : parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
        }

        /**
         * Uses the expiration date when present and falls back to the sell-by date; null when
         * neither was parsed.
         */
        public Date getExpirationDate() {
            Date expirationDate = parseResult.getDate(ApplicationIdentifier.EXPIRATION_DATE) != null
                    ? parseResult.getDate(ApplicationIdentifier.EXPIRATION_DATE)
                    : parseResult.getDate(ApplicationIdentifier.SELL_BY_DATE);
            return expirationDate;
        }

        public GS1BarcodeResult getPackage() {
            return getResultByKey(ApplicationIdentifier.SSCC);
        }

        public Date getBestBeforeDate() {
            return parseResult.getDate(ApplicationIdentifier.BEST_BEFORE_DATE);
        }

        /**
         * Prefers the count-of-trade-items entry over the variable count entry; null when neither
         * exists.
         */
        public GS1BarcodeResult getQty() {
            ApplicationIdentifier qty = getResultByKey(ApplicationIdentifier.COUNT_OF_TRADE_ITEMS) != null
                    ? ApplicationIdentifier.COUNT_OF_TRADE_ITEMS
                    : ApplicationIdentifier.VARIABLE_COUNT;
            GS1BarcodeResult result = getResultByKey(qty);
            if (result == null) {
                return null;
            }

            return result;
        }

        /**
         * Returns the first measure in list order that parsed as a decimal, so net weight in
         * kilograms wins over lengths, volumes and imperial units when several are present. Null
         * when none is present.
         */
        public BigDecimal getWeight() {
            List<ApplicationIdentifier> properties = Arrays.asList(
                    ApplicationIdentifier.ITEM_NET_WEIGHT_KG,
                    ApplicationIdentifier.ITEM_LENGTH_METRES,
                    ApplicationIdentifier.ITEM_WIDTH_METRES,
                    ApplicationIdentifier.ITEM_HEIGHT_METRES,
                    ApplicationIdentifier.ITEM_NET_VOLUME_LITRES,
                    ApplicationIdentifier.ITEM_NET_VOLUME_CUBIC_METRES,
                    ApplicationIdentifier.ITEM_NET_WEIGHT_POUNDS,
                    ApplicationIdentifier.ITEM_LENGTH_INCHES,
                    ApplicationIdentifier.ITEM_LENGTH_FEET,
                    ApplicationIdentifier.ITEM_LENGTH_YARDS,
                    ApplicationIdentifier.ITEM_WIDTH_INCHES,
                    ApplicationIdentifier.ITEM_WIDTH_FEET,
                    ApplicationIdentifier.ITEM_WIDTH_YARDS,
                    ApplicationIdentifier.ITEM_HEIGHT_INCHES,
                    ApplicationIdentifier.ITEM_HEIGHT_FEET,
                    ApplicationIdentifier.ITEM_HEIGHT_YARDS
            );
            for (ApplicationIdentifier property : properties) {
                if (parseResult.getDecimal(property) != null) {
                    return parseResult.getDecimal(property);
                }
            }

            return null;
        }
    }


    /**
     * Single GS1 barcode application identifier found in scanned code
     * provide as much info as possible or keep raw barcode if nothing found
     * in ERP
     */
    public static class GS1BarcodeResult {
        // Application ID code
        public String appId;
        // Record found in system
        public ErpRecord record;
        // Request code of the search profile
        public int requestCode;
        // Barcode value of the application identifier
        public String barcode;

        /**
         * Quantity, set only by the three-argument constructor; results built from a search keep
         * 0.
         */
        public float qty;

        /**
         * Builds a synthesized entry with no record; requestCode stays 0, so it never matches a
         * profile code.
         */
        public GS1BarcodeResult(String appId, String barcode, float qty) {
            this.appId = appId;
            this.barcode = barcode;
            this.qty = qty;
        }

        public GS1BarcodeResult(SearchResult searchResult, ElementStrings.ParseResult parseResult) {
            // A partial parse leaves appId and barcode null, and so does a model name not listed
            // below; such an entry can never be found by getResultByKey.
            if (!parseResult.isPartial()){
                switch (searchResult.modelName){
                    case "product.product":
                    case "product.packaging":
                    case "product.uom":
                        this.appId = ApplicationIdentifier.GTIN.getKey();
                        this.barcode = parseResult.getString(ApplicationIdentifier.GTIN) != null
                                ? parseResult.getString(ApplicationIdentifier.GTIN)
                                : parseResult.getString(ApplicationIdentifier.CONTAINED_GTIN);
                        break;
                    case "stock.quant.package":
                    case "stock.package":
                        this.appId = ApplicationIdentifier.SSCC.getKey();
                        this.barcode = parseResult.getString(ApplicationIdentifier.SSCC);
                        break;
                    case "res.partner":
                        this.appId = ApplicationIdentifier.CONSIGNMENT_NUMBER.getKey();
                        this.barcode = parseResult.getString(ApplicationIdentifier.CONSIGNMENT_NUMBER);
                        break;
                    case "stock.production.lot":
                    case "stock.lot":
                        // A lot record is keyed by the serial number when the code has one, and by
                        // the batch or lot number otherwise.
                        if (parseResult.contains(ApplicationIdentifier.SERIAL_NUMBER)) {
                            this.appId = ApplicationIdentifier.SERIAL_NUMBER.getKey();
                            this.barcode = parseResult.getString(ApplicationIdentifier.SERIAL_NUMBER);
                        } else {
                            this.appId = ApplicationIdentifier.BATCH_OR_LOT_NUMBER.getKey();
                            this.barcode = parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
                        }
                        break;
                }
            }
            // Only the first record is kept, so the search result must hold at least one record;
            // get(0) throws on an empty list.
            this.record = searchResult.records.get(0);
            this.requestCode = searchResult.code;
        }
    }
}
