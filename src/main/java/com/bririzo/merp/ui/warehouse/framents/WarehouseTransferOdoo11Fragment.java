/*
 * Drives the screen for one warehouse transfer line: the operator scans or picks a source
 * location, product, lot or serial, packages and a destination, enters a quantity on the numeric
 * pad, and confirms. The fragment mostly renders state and forwards input. onViewCreated
 * subscribes to many WarehouseTransferViewModel flows (button states, loading, one-shot screen
 * actions) and redraws the source, product, destination and numpad widgets from each value, while
 * taps, scans and dialog results go back into the view model. Scans enter through onScan, which
 * rebuilds the ordered search profiles from the current confirmation state before the base scanner
 * runs. GS1 and HIBC codes are handled in stages through the gs1EventHandler and hibcEventHandler
 * continuations, which the view model triggers by screen action once a product is applied.
 * finishTransfer packs the outcome into a result intent and then either finishes the activity or
 * hands control to the picking-details view model.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.scan.util.DateUtilsKt;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.ScanDropReason;
import com.bririzo.merp.ui.util.UndoSnackbarKt;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.AttachmentsActivity;
import com.bririzo.merp.ui.warehouse.ColliDetailsActivity;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ConfirmButtonState;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.CustomerButtonState;
import com.bririzo.merp.ui.warehouse.model.DestinationContainerButtonState;
import com.bririzo.merp.ui.warehouse.model.DestinationLocationButtonState;
import com.bririzo.merp.ui.warehouse.model.DestinationPackageButtonState;
import com.bririzo.merp.ui.warehouse.model.LogNoteData;
import com.bririzo.merp.ui.warehouse.model.LotButtonState;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PackOperationDataState;
import com.bririzo.merp.ui.warehouse.model.PackagingInfoState;
import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData;
import com.bririzo.merp.ui.warehouse.model.ProductButtonState;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult;
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult;
import com.bririzo.merp.ui.warehouse.model.SerialButtonState;
import com.bririzo.merp.ui.warehouse.model.SourceLocationButtonState;
import com.bririzo.merp.ui.warehouse.model.SourcePackageButtonState;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.TransferData;
import com.bririzo.merp.ui.warehouse.model.TransferProductData;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.HardwareScanShortCircuits;
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.WarehouseTransferScanContext;
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGates;
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeLineTally;
import com.bririzo.merp.ui.warehouse.util.DateExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.ViewModelKey;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.viewmodels.InitialItemsData;
import com.bririzo.merp.ui.warehouse.viewmodels.MarkAsReceivedState;
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel;
import com.bririzo.merp.ui.warehouse.viewmodels.TypeOfPackage;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferScreenAction;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.CameraScannerComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.FlowUtilsKt;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.LoadingState;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.PrintUtils;
import com.bririzo.merp.util.StartTransferEvent;
import com.bririzo.merp.util.StartTransferEventKt;
import com.bririzo.merp.util.UiState;
import com.bririzo.merp.util.UserStatisticPrefKt;
import com.bririzo.merp.util.ValueHelper;
import com.google.android.material.textfield.TextInputLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowKt;
import static com.bririzo.merp.util.ValueHelper.convertUoM;
import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.getStringBeautyFormat;
import static com.bririzo.merp.util.ValueHelper.isEmpty;




/**
 * Builds on the base scanner fragment, which routes barcodes into onScan, handleScannedCode and
 * the processScanResult overloads below, and implements the numpad count callback so that every
 * quantity edit reaches countChanged.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    /**
     * Logging tag; logTransferProductData writes under the same literal value.
     */
    public static final String TAG = "WarehouseTransferScreen";

    /**
     * Boolean field names stored on pack-operation records: the serial chooser and the scrap
     * handler read "need_matching" and "confirm_lot" as literals equal to these values.
     */
    public static final String NEED_MATCH = "need_matching";
    public static final String CONFIRM_LOT = "confirm_lot";
    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";
    public static final String SN_EXPIRATION_DATE = "sn_expiration_date";
    public static final String CLUSTER_PICKING_WAS_CREATED = "cluster picking was created";
    public static final String INCREMENTED_BY_PACKAGE = "INCREMENTED_BY_PACKAGE";

    /**
     * Result-intent keys for the caller of this screen; finishTransfer writes them as string
     * literals with identical text, so a change to a value here must also be made there.
     */
    public static final String EXTRA_UNDO_ITEM = "WarehouseTransferFragment.EXTRA_UNDO_ITEM";
    public static final String EXTRA_PRODUCT = "WarehouseTransferFragment.EXTRA_PRODUCT";
    public static final String EXTRA_PACKAGE_LEVEL_ID = "WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID";
    public static final String EXTRA_DONE_QTY = "WarehouseTransferFragment.EXTRA_DONE_QTY";
    public static final String EXTRA_PICKING_WAS_CHANGED = "WarehouseTransferFragment.PICKING_WAS_CHANGED";
    public static final String EXTRA_PICKING = "WarehouseTransferFragment.EXTRA_PICKING";
    public static final String EXTRA_PACK_OPERATION_ID = "WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID";
    public static final String EXTRA_DEST_LOCATION_ID = "WarehouseTransferFragment.EXTRA_DEST_LOCATION_ID";
    public static final String EXTRA_PACK_OPERATION_IDS = "WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS";
    public static final String EXTRA_COLLECTED_SN_IDS = "WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS";
    public static final String EXTRA_NUMPAD_CAMERA_WAS_VISIBLE = "WarehouseTransferFragment.EXTRA_NUMPAD_CAMERA_WAS_VISIBLE";

    public static final String IS_SCRAPPED = "WarehouseTransferFragment.IS_SCRAPPED";
    public static final String EXTRA_ITEM_WAS_SKIPPED = "WarehouseTransferFragment.ITEM_WAS_SKIPPED";
    public static final String IS_LAST_LINE = "WarehouseTransferFragment.IS_LAST_LINE";
    public static final String IS_SOLO_TRANSFER = "WarehouseTransferFragment.IS_SOLO_TRANSFER";
    public static final String IS_SCAN_DESTINATION_ONCE_RESULT = "WarehouseTransferFragment.IS_SCAN_DESTINATION_ONCE_RESULT";

    /**
     * Key under which onSaveInstanceState stores the numpad quantity, written there as the same
     * literal.
     */
    private static final String EXTRA_QTY = "WarehouseTransferFragment.EXTRA_QTY";

    /**
     * Event codes carried by AcceptGs1Event screen actions; the lot/serial continuation installed
     * in processGS1BarcodeResult has branches for 1 (lot or serial, then quantity and packages)
     * and 3 (lot or serial only), and none for 2.
     */
    public static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    public static final int GS1_FINISH_HANDLE_LOT = 2;
    public static final int GS1_FINISH_HANDLE_PACKAGING = 3;

    /**
     * The HIBC continuation only reacts to event 3, which is the same number as
     * GS1_FINISH_HANDLE_PACKAGING.
     */
    public static final int HIBC_FINISH_HANDLE_PRODUCT = 3;

    /**
     * Request codes for activities this screen starts for a result; onActivityResult branches on
     * them before falling back to the base scanner's own scan codes.
     */
    private static final int REQUEST_CODE_FORECASTED_REPORT = 26;
    private static final int REQUEST_CODE_PACKAGE_MANAGEMENT = 23;
    private static final int REQUEST_CODE_COLLI_DETAILS = 24;


    /**
     * Set only by undoSkippedItem and sent in the result intent, so the caller can tell that the
     * previous skip was undone rather than a line completed.
     */
    private boolean undoItem = false;

    /**
     * Last lot-entry dialog shown by enterLotDialog; handleScannedCode drops a new serial scan
     * while it is showing so a second dialog is not stacked on it.
     */
    private AlertDialog lotDialog;
    /**
     * Open change-lot confirmation or null; handleValidateAction and handleCancelAction click its
     * buttons instead of the screen's own confirm while it is set.
     */
    private AlertDialog changeLotDialog;

    /**
     * Continuations for the second stage of a GS1 or HIBC scan. Each new code of that kind resets
     * its handler to a no-op, then installs the lot/serial handler when a product or packaging is
     * applied; onScreenAction runs it when the view model emits AcceptGs1Event or AcceptHIBCEvent.
     * A manual product pick also resets both.
     */
    private Consumer<Integer> gs1EventHandler = integer -> { };
    private Consumer<Integer> hibcEventHandler = integer -> { };

    /**
     * Activity-scoped, so other fragments of the same activity share this instance; it is assigned
     * in onViewCreated, and analyticsEvent is the only method that tolerates it still being null.
     */
    private WarehouseTransferViewModel viewModel;

    /**
     * Confirm button inside the numpad; its click listener is replaced between the general confirm
     * flow set in initButtons and the tracking-products flow set by
     * setConfirmListenerForTrackingProducts.
     */
    private Button btnConfirm;
    private TextView mInfoLabel;
    private TextView mPackagingLabel;

    /**
     * Loading indicator, null while nothing loads; onLoadingState updates its message in place
     * when it already exists instead of stacking a second one.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onResume and read in onPause to measure how long the screen stayed in front.
     */
    private Long startTime;
    private FragmentPickingTransferOdoo11Binding binding;

    /**
     * Null when the screen is opened for a wave (the args carry a wave id); every use is guarded,
     * so wave transfers skip the picking-details reload, return and continue paths.
     */
    private StockPickingDetailsViewModel stockPickingDetailsViewModel;

    @Override
    protected String getActionBarTitle() {
        StockPicking picking = viewModel.getPickingValue();
        String title = "";
        if(picking != null) {
            title = picking.getReference();
        }

        if(ValueHelper.isEmpty(title)) {
            title = getString(R.string.dots);
        }

        if(viewModel.isBlindBatch() && picking != null && viewModel.isClusterPickingCreated()) {
            if(viewModel.getProductData() == null) {
                title = getString(R.string.title_picking_waves_button);
            } else {
                title = picking.getReference();
            }
        }
        if(viewModel.getScreenArgs().getWaveId() != null && picking != null && viewModel.getScreenArgs().isGroupLine()) {
            title = getString(R.string.dots);
        }
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so fields such as the GS1/HIBC
        // continuations, the dialog references and startTime survive a rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Create fragment result listener
        mActivity.getSupportFragmentManager().setFragmentResultListener(
                IS_SCAN_DESTINATION_ONCE_RESULT,
                WarehouseTransferOdoo11Fragment.this,
                (requestKey, result) -> {
                    // A result without a location is ignored, leaving the screen as it was.
                    ErpRecord location = (ErpRecord) result.getSerializable("ScanDestinationLocationOnceFragment.ARG_ON_FRAGMENT_RESULT_KEY_LOCATION");
                    if (location != null) {
                        // When the destination may be changed, the scanned location replaces it
                        // and the operator stays on the line; otherwise the location is only shown
                        // as a toast and the line is closed as skipped.
                        if(viewModel.isAllowChangeOfDestination()) {
                            viewModel.updateDestinationLocation(location);
                        } else {
                            viewModel.showToast(location.getDisplayName());
                            finishTransfer(true);
                        }
                    }
                }
        );
    }

    /**
     * Opens a unit-of-measure picker, choosing the query by server version; nothing happens when
     * the pack operation has no unit. On older servers the picker is limited to the pack operation
     * unit's category and the current quantity is converted into the new unit, for example 2 of a
     * 12-unit pack become 24 units. On newer servers the picker lists the product's units plus the
     * pack operation's own unit, and the view model applies the chosen id itself; with no product
     * units no dialog opens.
     */
    private void loadUnitsOfMeasure() {
        UnitOfMeasure packOperationUom = viewModel.getPackOperationUom();
        if (packOperationUom != null) {
            if(!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                Object[] domain = {OEDomain.eq("category_id", packOperationUom.getCategoryId().getKey())};
                ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), domain)
                        .setSinglePickerListener(uom -> {
                            analyticsEvent("uom_selected");

                            UnitOfMeasure previousUom = viewModel.getCurrentUom();
                            UnitOfMeasure newUom = new UnitOfMeasure(uom);
                            viewModel.updateCurrentUom(newUom);

                            // Converts from the unit in effect before the change, which is why
                            // previousUom is read before updateCurrentUom; setInitialNumPadValue
                            // leaves the numpad alone when the quantity came from a GS1 or HIBC
                            // code.
                            setInitialNumPadValue(ValueHelper.convertUoM(previousUom, newUom, viewModel.getCurrentQuantity()));

                        }).show(mActivity.getSupportFragmentManager(), "Dialog");
            } else {
                List<Integer> productUomIds = viewModel.getProductUomIds();
                if(!ValueHelper.isEmpty(productUomIds)) {
                    // The set removes the pack operation's unit when it already appears among the
                    // product's units, so the id filter holds each id once.
                    Set<Integer> categoryUomIds = new HashSet<>(productUomIds);
                    categoryUomIds.add(packOperationUom.getId().intValue());
                    Object[] domain = {OEDomain.in("id", categoryUomIds.toArray())};
                    ModelPickerDialogFragment fragment = ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), domain);
                    fragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
                        @Override
                        public void pickedSingleModel(ErpIdPair data) {
                            // A dismissed or empty pick applies nothing.
                            if(!ValueHelper.isEmpty(data)) {
                                viewModel.applyUnitOfMeasure(data.getKey());
                            }
                        }
                    });
                    fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
                }
            }
        }
    }

    /**
     * Shows three quantities in a confirmation dialog. The format receives the scrapped, back and
     * done arguments in that order; the ShowInfoQtyDialog action passes on-hand, reserved and
     * initial demand into done, scrapped and back. Newlines become HTML line breaks for the dialog
     * message.
     */
    private void showInfoQtyDialog(String title, Float done, Float scrapped, Float back) {
        analyticsEvent("info_qty_dialog");
        String message = mActivity.getString(R.string.info_qty_format, String.valueOf(scrapped), String.valueOf(back), String.valueOf(done)).replaceAll("\n", "<br>");

        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .show();
    }

    /**
     * Rounds to the unit's number of decimals with HALF_UP, so repeated float additions do not
     * drift. Example with 3 digits: 1.23456 becomes 1.235, and 0.1 + 0.2 lands on 0.3 rather than
     * a float just above it.
     */
    private float scale(float value) {
        return BigDecimal.valueOf(value)
                .setScale(getCountOfDigits(), RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * Decimal count for rounding, taken from the pack operation's unit, with 3 when there is no
     * unit.
     */
    private int getCountOfDigits() {
        UnitOfMeasure packOperationUom = viewModel.getPackOperationUom();
        if(packOperationUom != null) {
            return packOperationUom.getCountOfDigits();
        }
        // Default used while no pack operation unit is known, for example on a new item before a
        // product is chosen.
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPickingTransferOdoo11Binding.inflate(inflater, container, false);
        btnConfirm = binding.numPad.findViewById(R.id.btn_confirm);
        mInfoLabel = binding.numPad.getInfoLabel();
        mPackagingLabel = binding.numPad.getPackagingLabel();
        binding.numPad.setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder.from(this));
        binding.numPad.setScanListener(getCameraScannerComponentScanListener());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(mActivity).get(WarehouseTransferViewModel.class);

        WarehouseTransferScreenArgs screenArgs = viewModel.getScreenArgs();
        // Outside waves the per-picking view model is looked up by picking id through the global
        // provider, so the same instance as the picking-details screen is shared and a transfer
        // started there reaches this screen.
        if(screenArgs.getWaveId() == null) {
            stockPickingDetailsViewModel = new GlobalViewModelProvider(StockPickingDetailsViewModel.getFactory(screenArgs.getStockPickingType(), screenArgs.getPicking()))
                    .get(new ViewModelKey<>(StockPickingDetailsViewModel.class, screenArgs.getPicking().getId()));

            // Make sure that current transfer will listen and reload when picking started somewhere else
            FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(stockPickingDetailsViewModel.getStartTransferEvent(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onStartTransferEvent);
        }

        // Uses the screen args, so it must run after the view model is obtained.
        setupSnapshotScanShortCircuit();
        if (screenArgs.getOpenNumpadCamera()) {
            binding.numPad.showCameraView();
        }

        // CREATED collectors stay active from view creation until the view is destroyed, so state
        // keeps updating while the screen is in the background; the team-mode session end waits
        // for STARTED and the product note for RESUMED.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPicking(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onPickingChanged);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getMarkAsReceivedState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onMarkAsReceivedState);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getInitialItems(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onInitialItemsData);

        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getTeamModeSessionEnds(), getViewLifecycleOwner(), Lifecycle.State.STARTED, viewModel::onBlindTeamPickingSessionEnds);

        // When a picking-details view model exists, its actions and loading states are merged with
        // this view model's, so dialogs, toasts and finishes requested by either are handled by
        // the same dispatcher.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(stockPickingDetailsViewModel != null ? FlowKt.merge(stockPickingDetailsViewModel.getWarehouseTransferScreenAction(), viewModel.getWarehouseTransferScreenAction()) : viewModel.getWarehouseTransferScreenAction(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onScreenAction);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(stockPickingDetailsViewModel != null ? FlowKt.merge(stockPickingDetailsViewModel.getLoadingState(), viewModel.getLoadingState()) : viewModel.getLoadingState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onLoadingState);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getTransferData(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onTransferData);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getSourceLocationButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshSourceLocationButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getProductButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshProductButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getLotButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshLotButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getSerialButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshSerialButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getDestinationLocationButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshDestinationLocation);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPackOperationDataState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshPackOperationData);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getDestinationPackageButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::updateDestinationPackageButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getDestinationContainerButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::updateDestinationContainerButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getCustomerButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshCustomerButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getConfirmButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshConfirmButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPackagingInfoState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::refreshPackagingInfo);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getSourcePackageButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::updateSourcePackageButton);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPackageLevel(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onStackPackageLevel);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPickingNoteUiData(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onPickingNote);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getProductNote(), getViewLifecycleOwner(), Lifecycle.State.RESUMED, this::onProductNote);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getWarehouse(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onUiState);
        // Kept collected for the life of the view. Each value is only logged.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getTransferProductData(), getViewLifecycleOwner(), Lifecycle.State.CREATED, WarehouseTransferOdoo11Fragment::logTransferProductData);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getScanSearchRecordsConfig(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onScanSearchRecordsConfig);
        // The filter comes from the view model and is also used by the camera scan listener to
        // pick one sub-result among product and packaging matches.
        binding.numPad.setExpectedScanRecordsFilter(getExpectedScanSearchResultFilter());

        // Starts the loads whose results come back through the flows subscribed above.
        loadWarehouse();

        // If the picking-details screen matched an operation from a scanned code, that product's
        // line is opened; the stored code is then cleared so it is not reopened on the next view
        // creation.
        if (stockPickingDetailsViewModel != null) {
            viewModel.openLineByProductIdIfNeeded(stockPickingDetailsViewModel.getProductIdFromMatchedOperation());
            stockPickingDetailsViewModel.setOpenItemByScannedCode(null);
        }

    }

    /**
     * Reloads this screen for a transfer started elsewhere: the new args are built from the event,
     * the numpad is zeroed so the previous line's count does not linger, the view model is reset,
     * listeners are rebuilt and the loads restart.
     */
    private void onStartTransferEvent(StartTransferEvent event) {
        WarehouseTransferScreenArgs args = StartTransferEventKt.toWarehouseTransferScreenArgs(event, true);
        viewModel.setScreenArgs(args);
        binding.numPad.setQty("0");
        viewModel.reset();
        initButtons();
        loadWarehouse();
    }

    private void onPickingChanged(StockPicking picking) {
        // The action-bar title depends on the picking, so it is recomputed on every picking
        // emission.
        mActivity.setActionBarTitle(getActionBarTitle());
        refreshUI();
    }

    private void onMarkAsReceivedState(MarkAsReceivedState markAsReceivedState) {
        // Only a successful mark-as-received shows feedback; every other state is ignored here.
        if (markAsReceivedState == MarkAsReceivedState.SUCCESS) {
            showConfirmSnackbar(R.string.message_state_changed);
        }
    }

    private void onInitialItemsData(InitialItemsData initialItemsData) {
        // A null value, emitted before anything is loaded, leaves the product suggestions
        // unchanged.
        if (initialItemsData != null) {
            binding.btnProduct.setInitialStockPickingItems(initialItemsData.getInitialStockPickingItems());
        }
    }

    private void onScreenAction(WarehouseTransferScreenAction screenAction) {
        // Dispatches one-shot commands from the view model or models. The chain is checked in
        // order and only the first matching type runs; an action of any other type is ignored.
        if (screenAction instanceof WarehouseTransferScreenAction.IncrementCount) {
            WarehouseTransferScreenAction.IncrementCount action = (WarehouseTransferScreenAction.IncrementCount) screenAction;
            incrementCount(action.getCount(), action.getPlayExpectedBarcodeSound());
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetInitialNumPadValue) {
            WarehouseTransferScreenAction.SetInitialNumPadValue action = (WarehouseTransferScreenAction.SetInitialNumPadValue) screenAction;
            binding.numPad.setInitialValue(action.getValue());

            // Runs after the numpad value is set because it compares the numpad quantity with the
            // available quantity, and it plays the over-plan feedback itself; the result only
            // decides which sound follows.
            boolean barcodeScannedMoreThanPlanned = checkScannedMoreThanPlanned();

            if (action.getPlayExpectedBarcodeSound()) {
                expectedBarcodeScanAfterScanMoreCheck(barcodeScannedMoreThanPlanned);
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetNumPadCount) {
            WarehouseTransferScreenAction.SetNumPadCount action = (WarehouseTransferScreenAction.SetNumPadCount) screenAction;
            binding.numPad.setCount(action.getCount());

            boolean barcodeScannedMoreThanPlanned = checkScannedMoreThanPlanned();

            if (action.getPlayExpectedBarcodeSound()) {
                expectedBarcodeScanAfterScanMoreCheck(barcodeScannedMoreThanPlanned);
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetNumPadQty) {
            WarehouseTransferScreenAction.SetNumPadQty action = (WarehouseTransferScreenAction.SetNumPadQty) screenAction;
            binding.numPad.setQty(action.getQty());
        } else if (screenAction instanceof WarehouseTransferScreenAction.AcceptGs1Event) {
            WarehouseTransferScreenAction.AcceptGs1Event action = (WarehouseTransferScreenAction.AcceptGs1Event) screenAction;
            gs1EventHandler.accept(action.getEvent());
        } else if (screenAction instanceof WarehouseTransferScreenAction.AcceptHIBCEvent) {
            WarehouseTransferScreenAction.AcceptHIBCEvent action = (WarehouseTransferScreenAction.AcceptHIBCEvent) screenAction;
            hibcEventHandler.accept(action.getEvent());
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetConfirmListenerForTrackingProducts) {
            setConfirmListenerForTrackingProducts();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ExpectedBarcodeScan) {
            expectedBarcodeScanAfterScanMoreCheck(checkScannedMoreThanPlanned());
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowChooseRecordDialog) {
            WarehouseTransferScreenAction.ShowChooseRecordDialog action = (WarehouseTransferScreenAction.ShowChooseRecordDialog) screenAction;

            Pair title = action.getTitle();
            // The title arrives as a pair of string resource id and format arguments and is
            // formatted here; a null pair shows the dialog without a title.
            showChooseRecordDialog(title != null ? getString((Integer) title.getFirst(), ((List) title.getSecond()).toArray()) : null, action.getNames(), (index) -> action.getOnSelect().invoke(index));
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowChooseOperationDialog) {
            WarehouseTransferScreenAction.ShowChooseOperationDialog action = (WarehouseTransferScreenAction.ShowChooseOperationDialog) screenAction;
            showChooseOperationDialog(action.getNames(), (index) -> action.getOnSelect().invoke(index));
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowConfirmSnackbar) {
            WarehouseTransferScreenAction.ShowConfirmSnackbar action = (WarehouseTransferScreenAction.ShowConfirmSnackbar) screenAction;
            showConfirmSnackbar(getString(action.getMessage(), action.getArgs().toArray()));
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetTitleLot) {
            WarehouseTransferScreenAction.SetTitleLot action = (WarehouseTransferScreenAction.SetTitleLot) screenAction;
            // Goes through getLotName, so the title gains the expiration and best-before lines
            // from the view model's current dates.
            binding.btnProduct.setTitleLot(getLotName(action.getLot()));
        } else if (screenAction instanceof WarehouseTransferScreenAction.CallConfirm) {
            // Runs whichever confirm listener is currently installed, the general flow or the
            // tracking-products flow.
            btnConfirm.callOnClick();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowConfirmDialog) {
            WarehouseTransferScreenAction.ShowConfirmDialog action = (WarehouseTransferScreenAction.ShowConfirmDialog) screenAction;

            Integer title = action.getTitle();
            Pair<Integer, List<Object>> message = action.getMessage();
            // The OK action is required and used without a null check, while the neutral and
            // negative buttons are only added when their pairs are present.
            Pair okAction = action.getOkAction();
            Pair neutralAction = action.getNeutralAction();
            Pair negativeAction = action.getNegativeAction();

            DialogUtil.DialogBuilder dialogBuilder = DialogUtil.confirmDialog(mActivity);

            if (title != null) {
                dialogBuilder.setTitle(title);
            }

            dialogBuilder.setMessage(getString(message.getFirst(), message.getSecond().toArray()));
            dialogBuilder.setOkAction((Integer) okAction.getFirst(), () -> ((Function0) okAction.getSecond()).invoke());

            if (neutralAction != null) {
                dialogBuilder.setNeutralAction((Integer) neutralAction.getFirst(), () -> ((Function0) neutralAction.getSecond()).invoke());
            }

            if (negativeAction != null) {
                dialogBuilder.setNegativeAction((Integer) negativeAction.getFirst(), () -> ((Function0) negativeAction.getSecond()).invoke());
            }

            dialogBuilder.show();
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishTransfer) {
            finishTransfer();
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishTransferWithSkip) {
            WarehouseTransferScreenAction.FinishTransferWithSkip action = (WarehouseTransferScreenAction.FinishTransferWithSkip) screenAction;
            // Finishes the line and reports whether it counted as skipped, which selects the
            // result code in finishTransfer.
            finishTransfer(action.isSkipped());
        } else if (screenAction instanceof WarehouseTransferScreenAction.LeaveLinePickedByOthers) {
            // The line was taken by someone else: it is closed as skipped, and the picking-details
            // screen reloads its operations so the change shows there.
            finishTransfer(true);

            if (stockPickingDetailsViewModel != null) {
                stockPickingDetailsViewModel.reloadPickingWithOperations(null);
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.ReturnToPickingList) {
            // The picking-details view model is told first, then this screen closes as skipped.
            if (stockPickingDetailsViewModel != null) {
                stockPickingDetailsViewModel.returnToPickingList();
            }

            finishTransfer(true);
        } else if (screenAction instanceof WarehouseTransferScreenAction.LogoutOnExpiredSession) {
            // Clears the stored session and logs out.
            LoadHelper.cleanSessionAndLogout(requireContext());
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowInfoQtyDialog) {
            WarehouseTransferScreenAction.ShowInfoQtyDialog action = (WarehouseTransferScreenAction.ShowInfoQtyDialog) screenAction;
            showInfoQtyDialog(
                    action.getDisplayName(),
                    action.getOnHand(),
                    action.getReservedQty(),
                    action.getInitialDemandUom()
            );
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowUndoSnackbar) {
            WarehouseTransferScreenAction.ShowUndoSnackbar action = (WarehouseTransferScreenAction.ShowUndoSnackbar) screenAction;
            // Runs in the view's lifecycle scope, so the undo snackbar and its timeout end when
            // the view is destroyed; it is anchored to the activity's content view.
            UndoSnackbarKt.undoSnackbar(
                    LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()),
                    requireActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    action.getMessageId(),
                    action.getOnTimeout(),
                    action.getOnUndo()
            );
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishActivity) {
            WarehouseTransferScreenAction.FinishActivity action = (WarehouseTransferScreenAction.FinishActivity) screenAction;

            // The activity result is only set when a code is given; the data intent is optional.
            Integer resultCode = action.getResult();
            Intent resultData = action.getData();

            if (resultCode != null) {
                if (resultData != null) {
                    mActivity.setResult(resultCode, resultData);
                } else {
                    mActivity.setResult(resultCode);
                }
            }

            mActivity.finish();
        } else if (screenAction instanceof WarehouseTransferScreenAction.FinishAfterPutInPack) {
            WarehouseTransferScreenAction.FinishAfterPutInPack action = (WarehouseTransferScreenAction.FinishAfterPutInPack) screenAction;

            // After put-in-pack, a transfer started from the picking-details screen continues
            // processing there; in any other case the activity simply closes.
            if (viewModel.getScreenArgs().getTransferStarted() && stockPickingDetailsViewModel != null) {
                stockPickingDetailsViewModel.continueTransferProcessing(requireContext(), action.getIntent());
            } else {
                mActivity.finish();
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowDialogChangeLot) {
            WarehouseTransferScreenAction.ShowDialogChangeLot action = (WarehouseTransferScreenAction.ShowDialogChangeLot) screenAction;

            dialogChangeLot(
                    action.getOldLot(),
                    action.getNewLot(),
                    () -> action.getOnConfirm().invoke(),
                    () -> action.getOnCancel().invoke()
            );
        } else if (screenAction instanceof WarehouseTransferScreenAction.SetDecimalEnable) {
            binding.numPad.setDecimalEnable();
        } else if (screenAction instanceof WarehouseTransferScreenAction.CheckGenerateLot) {
            // When expiration dates apply, the date is asked first and the lot check runs only
            // after a date is picked; without them the check runs at once.
            if (isUseExpirationDate()) {
                // Ask for the expiration date before checking lot generation
                this.showSetDateDialog(date -> {
                    viewModel.updateBestExpirationDate(date);
                    viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
                });
            } else {
                viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
            }
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowQualityChecksDialog) {
            analyticsEvent("show_qc_dialog");
            WarehouseTransferScreenAction.ShowQualityChecksDialog action = (WarehouseTransferScreenAction.ShowQualityChecksDialog) screenAction;

            // Quality checks run for this picking and the action's products; when they finish,
            // confirm is clicked again so the transfer resumes, while cancel and fail leave the
            // line open.
            QualityCheckDialog.newInstance(
                    Collections.singletonList(action.getPickingId()),
                    action.getProductIds(),
                    null,
                    false,
                    new QualityCheckDialog.Listener() {
                        @Override
                        public void onFinish() {
                            btnConfirm.callOnClick();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFail() {

                        }
                    }
            ).show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (screenAction instanceof WarehouseTransferScreenAction.ReturnToStockPickingDetails) {
            WarehouseTransferScreenAction.ReturnToStockPickingDetails action = (WarehouseTransferScreenAction.ReturnToStockPickingDetails) screenAction;

            FragmentActivity activity = requireActivity();

            // Navigate to picking if it is not active
            if (!StockPickingDetailsActivity.getActiveIds().contains(action.getStockPicking().getId())) {
                Intent intent = StockPickingDetailsActivity.newInstance(
                        activity,
                        action.getStockPickingType(),
                        action.getStockPicking()
                );
                startActivity(intent);
            }

            Integer activityResult = action.getActivityResult();

            if (activityResult != null) {
                activity.setResult(activityResult, action.getActivityResultData());
            }

            activity.finish();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowToast) {
            WarehouseTransferScreenAction.ShowToast action = (WarehouseTransferScreenAction.ShowToast) screenAction;

            // Formats the toast with the action's arguments, or with none when the list is empty.
            Toast.makeText(
                    requireContext(),
                    getString(
                            action.getResId(),
                            !ValueHelper.isEmpty(action.getArgs())
                                    ? action.getArgs().toArray()
                                    : new Object[0]
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        } else if (screenAction instanceof WarehouseTransferScreenAction.ShowWrongScan) {
            WarehouseTransferScreenAction.ShowWrongScan action = (WarehouseTransferScreenAction.ShowWrongScan) screenAction;
            List<Object> args = action.getArgs();
            showWrongScan(getString(action.getResId(), args != null ? args.toArray() : new Object[0]));
        } else if (screenAction instanceof WarehouseTransferScreenAction.ResetScanSearchResult) {
            WarehouseTransferScreenAction.ResetScanSearchResult action = (WarehouseTransferScreenAction.ResetScanSearchResult) screenAction;
            // Lets the numpad camera search for the same barcode again.
            binding.numPad.resetScanSearchResult(action.getBarcode());
        } else if (screenAction instanceof WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment) {
            WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment action = (WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment) screenAction;
            openMultiPackagesDialogFragment(action.getMultiPackageDialogData());
        } else if (screenAction instanceof WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages) {
            WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages action = (WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages) screenAction;

            FragmentActivity activity = requireActivity();

            // Navigate to picking if it is not active
            if (!StockPickingDetailsActivity.getActiveIds().contains(action.getStockPicking().getId())) {
                // Same flow as ReturnToStockPickingDetails, but the details screen is started with
                // an extra true flag for the multi-packages case.
                Intent intent = StockPickingDetailsActivity.newInstance(
                        activity,
                        action.getStockPickingType(),
                        action.getStockPicking(),
                        true
                );
                startActivity(intent);
            }

            Integer activityResult = action.getActivityResult();

            if (activityResult != null) {
                activity.setResult(activityResult, action.getActivityResultData());
            }

            activity.finish();
        }
    }

    private void onLoadingState(LoadingState loadingState) {
        // Translates loading states into the progress dialog. An error shows its message only when
        // a resource id is given, and always closes the dialog; Loading reuses an open dialog by
        // updating its message; NotLoading closes it. Resetting the field to null lets the next
        // Loading create a fresh dialog.
        if (loadingState instanceof LoadingState.Error) {
            LoadingState.Error action = (LoadingState.Error) loadingState;

            Integer resId = action.getResId();
            Object[] args = action.getArgs().toArray();

            if (resId != null) {
                showWrongScan(getString(resId, args));
            }

            DialogUtil.hideDialog(progressDialog);
            progressDialog = null;
        } else if (loadingState instanceof LoadingState.Loading) {
            LoadingState.Loading action = (LoadingState.Loading) loadingState;
            if (progressDialog != null) {
                DialogUtil.setMessage(progressDialog, getString(action.getResId()));
            } else {
                progressDialog = DialogUtil.showProgress(action.getResId(), requireContext());
            }
        } else if (loadingState instanceof LoadingState.NotLoading) {
            DialogUtil.hideDialog(progressDialog);
            progressDialog = null;
        }
    }

    private void onTransferData(TransferData transferData) {
        // Feeds the suggested destination, source and product lists to their buttons, skipping
        // lists that are null.
        if (transferData != null) {
            List<ErpIdPair> destination = transferData.getInitialStockPickingItemsDestination();
            List<ErpIdPair> source = transferData.getInitialStockPickingItemsSource();
            List<ErpIdPair> product = transferData.getInitialStockPickingItemsProduct();

            if (destination != null) {
                binding.btnDestination.setInitialStockPickingItems(destination);
            }
            if (source != null) {
                binding.btnSource.setInitialStockPickingItems(source);
            }
            if (product != null) {
                binding.btnProduct.setMInitialStockPickingItems(product);
            }
            // For an incoming picking with an assigned owner, the owner is loaded as the customer
            // only while no owner is set yet, so a later manual choice is not overwritten.
            if (viewModel.isIncomingType() && viewModel.getPickingValue() != null &&
                    viewModel.getPickingValue().getAssignOwner() != null && viewModel.getCurrentOwner() == null) {
                viewModel.loadCustomer(viewModel.getPickingValue().getAssignOwner().getKey());
            }
        }
        // Runs even for a null value, so the main layout becomes visible and the menu is rebuilt.
        refreshUI();
    }

    private void onStackPackageLevel(StockPackageLevel stockPackageLevel) {
        // A package level means the whole package moves: quantity is fixed at 1, typing is
        // disabled and confirm reads as moving a package. Without one the count resets to 0 and
        // input is enabled again.
        FragmentPickingTransferOdoo11Binding binding = this.binding;

        if (stockPackageLevel != null) {
            binding.numPad.setQty("1");
            binding.numPad.setEnableInput(false);
            binding.numPad.setConfirmTitle(R.string.move_package);
            mInfoLabel.setVisibility(View.GONE);
            binding.numPad.setQtyLabel(getString(R.string.package_qty));
        } else {
            binding.numPad.setCount(0L);
            binding.numPad.setEnableInput(true);
        }
    }

    private void onPickingNote(PickingNoteUiData pickingNoteUiData) {
        // Shows the picking note only when the state marks it visible.
        if (pickingNoteUiData.getVisible()) {
            binding.noteLayout.setVisibility(View.VISIBLE);
            binding.tvPickingNote.setText(pickingNoteUiData.getNote());
        } else {
            binding.noteLayout.setVisibility(View.GONE);
        }
    }

    private void onProductNote(PickingNoteUiData pickingNoteUiData) {
        // Same as the picking note for the product note; this flow is only collected while the
        // screen is resumed.
        if (pickingNoteUiData.getVisible()) {
            binding.productNoteLayout.setVisibility(View.VISIBLE);
            binding.tvProductNote.setText(pickingNoteUiData.getNote());
        } else {
            binding.productNoteLayout.setVisibility(View.GONE);
        }
    }

    private void onUiState(UiState uiState) {
        // Each successful warehouse load rebuilds all widget listeners; other states change
        // nothing here.
        if (uiState instanceof UiState.Success) {
            initButtons();
        }
    }

    /**
     * Only logs each emitted product data value.
     */
    static void logTransferProductData(TransferProductData transferProductData) {
        Logger.d("WarehouseTransferScreen", "transferProductData - " + transferProductData);
    }

    private void onScanSearchRecordsConfig(ScanSearchRecordsConfig config) {
        // Passes the camera search configuration from the view model to the numpad.
        binding.numPad.setScanSearchRecordsConfig(config);
    }

    // Build the offline hardware-scan short-circuits once the picking arguments are loaded.
    private void setupSnapshotScanShortCircuit() {
        WarehouseTransferScreenArgs args = viewModel.getScreenArgs();
        StockPicking picking = args.getPicking();
        // A picking without an id installs no short-circuit and no cache gate.
        if (picking == null || picking.getId() == null) {
            return;
        }
        Warehouse warehouse = args.getWarehouse();
        StockPickingZone zone = WHTransferSettings.getTypeOfWarehouseZone(warehouse, args.getStockPickingType());
        ErpId company = picking.getCompanyId() != null ? picking.getCompanyId().getKey() : null;
        ErpId wh = warehouse != null ? warehouse.getId() : null;
        // The product id is read lazily through this supplier each time it is needed, so it tracks
        // the line as it changes: the chosen product first, then the pack operation's product,
        // else null.
        WarehouseTransferScanContext transferScanContext = new WarehouseTransferScanContext(
                picking.getId(), zone, company, wh, () -> {
            ErpRecord product = viewModel.getProductData();
            if (product != null && product.getId() != null) return product.getId();
            PackOperation op = viewModel.getPackOperation();
            return op != null && op.getProduct() != null ? op.getProduct().getKey() : null;
        });

        setSnapshotScanShortCircuit(HardwareScanShortCircuits.forWarehouseTransfer(
                requireContext(), transferScanContext));
        // The scan cache gate is chosen by the warehouse zone of this picking type.
        binding.numPad.setScanCacheGate(ScanCacheGates.forZone(requireContext(), zone));
    }

    private void loadWarehouse() {
        // Starts the suggestion and warehouse loads whose results arrive through the flows
        // subscribed in onViewCreated.
        viewModel.loadInitialStockPickingItems();
        viewModel.loadWarehouse();

        List<ErpId> packOperationIdList = viewModel.getPackOperationIdsValue();
        // Refreshes at once only when this is not a new item and either the pack operation is
        // known or there are no pack operation ids to load; in the other cases the refresh waits
        // for the flows.
        if (!viewModel.getScreenArgs().isAddNewItem() && (viewModel.getPackOperation() != null || ValueHelper.isEmpty(packOperationIdList))) {
            initPackageInitialItems();
            refreshUI();
        }
    }

    private void initPackageInitialItems() {
        // For a package level, the suggestions are just that package's destination and source.
        if (viewModel.getPackageLevelValue() != null) {
            binding.btnDestination.setInitialStockPickingItems(Collections.singletonList(viewModel.getPackageLevelValue().getDestination()));
            binding.btnSource.setInitialStockPickingItems(Collections.singletonList(viewModel.getPackageLevelValue().getLocation()));
        }
    }

    private void skipTransfer() {
        // Skips the line. On the last line of a scan-destination-once flow, the destination screen
        // is shown if the destination must be confirmed or may be changed; otherwise, and on any
        // other line, the line closes as skipped at once. The destination screen answers through
        // the result listener set in onCreate.
        if (viewModel.isScanDestinationOnce() && viewModel.getScreenArgs().isLastLine()) {
            if (!viewModel.isConfirmDestinationLocation() && !viewModel.isAllowChangeOfDestination()) {
                finishTransfer(true);
            } else {
                // Falls back to the pack operation's destination when none was set, so this path
                // needs a pack operation.
                ErpRecord destination = viewModel.getDestinationLocation() != null ? viewModel.getDestinationLocation()
                        : new ErpRecord(viewModel.getPackOperation().getDestination());
                ScanDestinationLocationOnceFragment fragment = ScanDestinationLocationOnceFragment.Companion.newInstance(
                        destination, viewModel.getInitialDestinationValue(),
                        viewModel.isAllowChangeOfDestination(),
                        viewModel.getDomainForLocation());
                // The destination fragment is added over this one, which is hidden rather than
                // removed, so back returns here with its state; committing with state loss allowed
                // still works after the state is saved.
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                        .addToBackStack(null)
                        .hide(this)
                        .commitAllowingStateLoss();
            }
        } else {
            finishTransfer(true);
        }
    }

    private void finishTransfer() {
        // Finishes as completed, not skipped.
        finishTransfer(false);
    }

    private void finishTransfer(boolean skipped) {
        // Builds the result intent for the caller and then picks one exit path.
        // PICKING_WAS_CHANGED compares the id of the picking now held with the one the screen
        // started with. The line is reported as a pack operation id, or else as a package level
        // with its operation ids and the chosen destination. The same intent object is passed to
        // setResult, so the extras added after that call are still sent.
        StockPicking resultPicking = viewModel.getPickingValue();
        ErpId oldPickingId = resultPicking != null ? resultPicking.getId() : null;
        StockPicking startPicking = viewModel.getScreenArgs().getPicking();
        ErpId startPickingId = startPicking != null ? startPicking.getId() : null;

        Intent intent = new Intent();
        intent.putExtra("WarehouseTransferFragment.EXTRA_PICKING", resultPicking);
        intent.putExtra("WarehouseTransferFragment.IS_SOLO_TRANSFER", viewModel.getScreenArgs().isSoloTransfer());
        intent.putExtra("WarehouseTransferFragment.PICKING_WAS_CHANGED", !ValueHelper.eq(oldPickingId, startPickingId));
        intent.putExtra("WarehouseTransferFragment.ITEM_WAS_SKIPPED", skipped);
        intent.putExtra("WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED", viewModel.getNoteLayoutWasClosed());
        intent.putExtra("WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED", viewModel.getProductInfoLayoutWasClosed());
        intent.putExtra("WarehouseTransferFragment.EXTRA_UNDO_ITEM", undoItem);
        intent.putExtra("WarehouseTransferFragment.EXTRA_NUMPAD_CAMERA_WAS_VISIBLE", binding.numPad.cameraViewVisible());
        List<PackOperation> collectedSN = viewModel.getCollectedSerialNumber();
        // Sent as an ArrayList so the collection is serializable inside the intent.
        if (!ValueHelper.isEmpty(collectedSN)) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS",
                    new ArrayList<>(Stream.of(collectedSN).map(ErpRecord::getId).toList()));
        }

        PackOperation packOperation = viewModel.getPackOperation();
        if (packOperation != null) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID", packOperation.getId());
        } else {
            StockPackageLevel packageLevel = viewModel.getPackageLevelValue();
            if (packageLevel != null) {
                intent.putExtra("WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID", packageLevel.getId());
                List<PackOperation> packOperations = packageLevel.getPackOperationsForPackages();
                if (!ValueHelper.isEmpty(packOperations)) {
                    // Sent as a long array built from each operation's id.
                    intent.putExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS",
                            Stream.of(packOperations)
                                    .mapToLong(item -> item.getId().longValue())
                                    .toArray());
                }
            }
            ErpRecord destination = viewModel.getDestinationLocation();
            if (destination != null) {
                intent.putExtra("WarehouseTransferFragment.EXTRA_DEST_LOCATION_ID", new ErpIdPair(destination));
            }
        }

        ErpRecord product = viewModel.getProductData();
        // The product only goes back when the batch repeats products, so the caller can tell which
        // occurrence was handled.
        if (viewModel.getScreenArgs().getBatchHasRepeatedProducts() && product != null) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_PRODUCT", product);
        }
        if (viewModel.getScreenArgs().isLastLine()) {
            intent.putExtra("WarehouseTransferFragment.IS_LAST_LINE", true);
        }
        mActivity.setResult(skipped ? WarehouseService.CODE_ITEM_TRANSFER_SKIPPED : WarehouseService.CODE_ITEM_TRANSFER_COMPLETE, intent);
        if (viewModel.isSplittedValue()) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", true);
        }
        intent.putExtra("WarehouseTransferFragment.EXTRA_DONE_QTY", viewModel.getCurrentQuantity());
        intent.putExtra("WarehouseTransferFragment.IS_SCRAPPED", viewModel.isScrapped());

        // Exit order: put-in-pack runs first when pending, then the multi-package finish, then
        // continuing in the picking-details view model for a started transfer, and otherwise the
        // activity closes. The first two only apply when a picking is held.
        if (viewModel.getNeedPutInPackValue() && resultPicking != null) {
            viewModel.putInPackOnFinish(mActivity, intent);
        } else if  (viewModel.getNeedMultiPackages() && resultPicking != null) {
            // The multi-package path always flags the result as needing a split.
            intent.putExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", true);
            viewModel.finishAfterMultiplePackages(intent);
        } else if (viewModel.getScreenArgs().getTransferStarted() && stockPickingDetailsViewModel != null) {
            stockPickingDetailsViewModel.continueTransferProcessing(requireContext(), intent);
        } else {
            mActivity.finish();
        }
    }

    /**
     * Wires every widget's search profiles, manual pickers, domain suppliers and click listeners.
     * It runs after each successful warehouse load and on a transfer start event, so listeners are
     * replaced each time rather than kept from the previous line.
     */
    protected void initButtons() {
        TextView qtyLabel = binding.numPad.getQtyLabel();

        // Cluster picking relabels the destination as a box; with reusable packages the
        // destination location row is hidden and only the package row is used.
        if (viewModel.getScreenArgs().isClusterPicking()) {
            if (viewModel.useReusablePackages()) {
                binding.btnDestination.setVisibilityLocation(false);
                binding.btnDestination.setImageIndicatorPackage(false);
                binding.btnDestination.setTitleLabelPackage(R.string.cluster_box);
            } else {
                binding.btnDestination.setTitleLabel(getString(R.string.destination_box));
            }
        }

        if (viewModel.isInputZone()) {
            binding.btnSource.setVisibilityPackage(false);
        }

        viewModel.getScreenArgs().getStockPickingType();
        // Blind reception on incoming transfers from version 11 on hides the quantity, info and
        // packaging labels, so the expected quantities are not shown.
        if (StockPickingCode.INCOMING.equals(viewModel.getScreenArgs().getStockPickingType().getPickingTypeCode())
                && ErpService.getInstance().isV11AndHigher() && viewModel.isBlindReception()) {
            qtyLabel.setVisibility(View.GONE);
            mInfoLabel.setVisibility(View.GONE);
            mPackagingLabel.setVisibility(View.GONE);
        }

        //init product button
        binding.btnProduct.setSearchProfile(mPackagingTypeProfile, mPackagingTypeOdoo15Profile, mProductProfile, mLotProfile);
        binding.btnProduct.setManualSearchProfile(mProductProfile);
        binding.btnProduct.setSoftListener(this);
        // A manual product choice clears the GS1 quantity and both pending scan continuations, so
        // no leftover second stage from an earlier scan runs on this product.
        binding.btnProduct.setManualSearchListener(data -> {
            viewModel.setIsGS1QtyOrWeight(null);

            hibcEventHandler = aInt -> {
            };
            gs1EventHandler = aInt -> {
            };
            viewModel.applyProduct(data);
            analyticsEvent("manual_product");
        }, false);

        //init source button
        binding.btnSource.setSearchProfile(mSourceProfile);
        binding.btnSource.setSoftListener(this);
        // The source manual search is shown only if the source button is enabled at the moment the
        // buttons are wired.
        binding.btnSource.setManualSearchListenerWithVisibility(data -> {
            applySource(data);
            analyticsEvent("manual_source");
        }, binding.btnSource.isEnabled());
        binding.btnSource.setDomainSupplier(() -> viewModel.getDomainForSourceLocation());

        //init owner button
        binding.btnProduct.setSearchProfileOwner(mProductOwnerProfile);
        binding.btnProduct.setSoftListenerOwner(this);
        binding.btnProduct.setManualSearchListenerOwner(data -> {
            viewModel.updateCustomer(new Customer(data), true);
            expectedBarcodeScan();
            analyticsEvent("manual_owner");
        }, null, binding.btnProduct.isEnabledOwner());
        
        //init lot button
        binding.btnProduct.setSearchProfileLot(mLotProfile);
        binding.btnProduct.setSoftListenerLot(this);
        // Lot manual search applies through the change-lot check; the create option is offered
        // only when lot creation is allowed.
        binding
                .btnProduct
                .setManualSearchListenerLot(data -> {
                            confirmApplyProductLot(data);
                            analyticsEvent("manual_lot");
                        },
                        viewModel.isAllowLotCreate() ? this::inputNewLot : null);
        binding.btnProduct.setDomainSupplierLot(() -> viewModel.getDomainForManualLot());
        binding.btnProduct.setVisibilityLot(false);
        // These suppliers run when a lot search starts: lots are limited to the source location
        // only when that option is on and a source is set, and serial searches are limited to the
        // warehouse.
        binding.btnProduct.setSourceLocationForLot(() -> {
            if (viewModel.isShowOnlyLotsFromSourceLocation()) {
                ErpRecord sourceLocation = viewModel.getSourceLocation();
                if (sourceLocation != null) {
                    return sourceLocation.getId();
                }
            }
            return null;
        });
        binding.btnProduct.setLotWarehouseId(() -> {
            if (viewModel.isSerialTracking()) {
                Warehouse warehouse = viewModel.getWarehouseValue();
                if (warehouse != null) {
                    return warehouse.getId();
                }
            }
            return null;
        });

        //init destination button
        binding.btnDestination.setSearchProfile(mDestinationProfile);
        binding.btnDestination.setSoftListener(this);
        binding.btnDestination.setManualSearchListener(data -> {
            applyDestination(data);
            analyticsEvent("manual_dest");
        }, null, false, false, false, true, binding.btnDestination.isEnabled());

        //init source package button
        binding.btnSource.setSearchProfilePackage(mSourcePackageProfile);
        binding.btnSource.setSoftListenerPackage(this);
        binding.btnSource.setManualSearchListenerPackage(data -> {
            viewModel.applySourcePackage(data);
            analyticsEvent("manual_src_pack");
        }, viewModel.isAllowCreatePackage() ? name -> buildCreatePackageDialog(name, TypeOfPackage.SOURCE) : null);
        binding.btnSource.setDomainSupplierPackage(() -> viewModel.getDomainForSourcePackage());

        //init destination package button
        binding.btnDestination.setSearchProfilePackage(mDestinationPackageProfile);
        binding.btnDestination.setSoftListenerPackage(this);
        binding.btnDestination.setManualSearchListenerPackageIgnoringLocationType(data -> {
            viewModel.applyDestinationPackage(data);
            analyticsEvent("manual_dest_pack");
        }, viewModel.isAllowCreatePackage() ? name -> buildCreatePackageDialog(name, TypeOfPackage.DEST) : null);
        binding.btnDestination.setDomainSupplierPackage(() -> viewModel.getDomainForDestinationPackage());

        binding.btnDestination.setDomainSupplier(() -> viewModel.getDomainForLocation());
        binding.btnDestination.setDomainSupplierQuant(() -> viewModel.getDomainForQuantDestinationLocation());


        //init numpad
        binding.numPad.setCountChangedCallback(this);
        // Confirm starts disabled unless the screen was opened for a package level;
        // refreshConfirmButton enables it from state later.
        if (viewModel.getScreenArgs().getPackageLevel() == null) {
            binding.numPad.disableConfirm();
        }

        binding.numPad.setConfirmTitle(R.string.apply_quantity);

        // The unit picker hangs on the numpad's decimal key when that key is visible; otherwise,
        // for the listed zones and picking types, tapping the info label loads quants of the
        // location and tapping the quantity label opens the unit picker, and in other cases only
        // the quantity label opens it.
        Button btnLoadUom = binding.numPad.findViewById(R.id.pad_decimal);
        if (btnLoadUom != null && btnLoadUom.getVisibility() == View.VISIBLE) {
            btnLoadUom.setOnClickListener(v -> loadUnitsOfMeasure());
            btnLoadUom.setEnabled(true);
        } else if (viewModel.isInternalZone()
                || viewModel.isPickZone()
                || viewModel.isPackZone()
                || viewModel.isOutputZone()
                || viewModel.isInputZone()
                || viewModel.isIncomingType()
                || viewModel.isOutgoingType()
                || viewModel.isInternalType()) {
            mInfoLabel.setOnClickListener(v -> viewModel.loadQuantsFromLocation());
            qtyLabel.setOnClickListener( v -> {
                analyticsEvent("uom");
                loadUnitsOfMeasure();
            });
        } else {
            qtyLabel.setOnClickListener(v -> {
                analyticsEvent("uom");
                loadUnitsOfMeasure();
            });
        }

        // Confirm first runs the on-hand check. Then, when default lots apply to a lot-tracked
        // product outside the delivery step, lot creation is allowed and neither the scan nor the
        // current lot gave an expiration date, the date is asked before checkGenerateLot;
        // otherwise checkGenerateLot runs at once with the current confirm and lot-done flags.
        btnConfirm.setOnClickListener(v -> checkOnHandQuantityBeforeConfirm(() -> {
            final StockProductionLot lot = viewModel.getCurrentLot();
            if (viewModel.isApplyDefaultLots()
                    && viewModel.getBestExpirationDateValue() == null
                    && viewModel.isLotTracking()
                    && !viewModel.isDeliveryStep()
                    && viewModel.isAllowLotCreate()
                    && (lot == null || lot.getDateValue(StockProductionLot.getLifeExpirationDateField()) == null)) {
                showSetDateDialog(date -> {
                    viewModel.updateBestExpirationDate(date);
                    viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
                });
            } else {
                viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
            }
        }));

        // Tapping the lot opens the serial chooser for serial tracking. For lots it only acts when
        // the manual lot preference is on and the pack operation has a product whose lot is open
        // (default lots off, or no lot yet): a create-only setup opens the new-lot dialog,
        // otherwise the manual search button is clicked.
        binding.btnProduct.setOnClickListenerLot(v -> {
            if (viewModel.isSerialTracking()) {
                callChooiseSerial();
            } else {
                PackOperation packOperation = viewModel.getPackOperation();
                if (packOperation != null && packOperation.getProduct() != null && (!viewModel.isApplyDefaultLots() || packOperation.getLot() == null)) {
                    if (ErpPreference.getManualInputLot(mActivity)) {
                        if (!viewModel.isAllowUseExist() && viewModel.isAllowLotCreate()) {
                            inputNewLot(null);
                        } else {
                            binding.btnProduct.findViewById(R.id.manual_search_button_lot).callOnClick();
                        }
                    }
                }
            }
        });

        // When existing lots may not be used but new ones may, the manual button goes straight to
        // creating a lot.
        if (!viewModel.isAllowUseExist() && viewModel.isAllowLotCreate()) {
            binding.btnProduct.setManualClickListenerLot(v -> inputNewLot(null));
        }

        // A long press clears the chosen lot and returns true so the click listener does not also
        // fire.
        binding.btnProduct.setOnLongClickListenerLot(v -> {
            analyticsEvent("clear_lot_on_long_click");
            viewModel.updateErpLotPair(null);
            refreshUI();
            return true;
        });

        binding.ivCloseNote.setOnClickListener(v -> {
            analyticsEvent("close_note");
            viewModel.closeNote();
        });

        binding.ivCloseProductInfo.setOnClickListener(v -> {
            analyticsEvent("close_product_info");
            viewModel.closeProductInfo();
        });

        initProgressBarIndicator();
        initTeamModeLineCounter();

        // Offers undo for a skipped item; undo closes this screen with undoItem set.
        if (viewModel.getScreenArgs().getShowUndoSnackbar()) {
            showConfirmSnackbar("Product has been skipped", this::undoSkippedItem);
        }
    }

    private void initTeamModeLineCounter() {
        // Shows the team-mode line counter with my quantity, the team total and the demand; a null
        // tally hides it. Collected only while the view is started.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(
                viewModel.getTeamModeLineTally(),
                getViewLifecycleOwner(),
                Lifecycle.State.STARTED,
                (TeamModeLineTally tally) -> {
                    if (tally == null) {
                        binding.teamModeLineCounter.setVisibility(View.GONE);
                    } else {
                        binding.teamModeLineCounter.setText(
                                getString(
                                        R.string.team_mode_line_counter,
                                        ValueHelper.floatToString(tally.getMyQty()),
                                        ValueHelper.floatToString(tally.getTotalQty()),
                                        ValueHelper.floatToString(tally.getDemand())));
                        binding.teamModeLineCounter.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initProgressBarIndicator(){
        int toDo = 0;
        int done = 0;
        if (getActivity() instanceof WarehouseTransferActivity) {
            toDo = viewModel.getScreenArgs().getTodoQty();
            done = viewModel.getScreenArgs().getDoneQty();
        }
        if (toDo != 0) {
            binding.indicatorQty.setText(getString(R.string.format_done_to_do, done, toDo));
            binding.progressIndicator.setMax(toDo + done);
            binding.progressIndicator.setProgress(done);
            binding.progressIndicator.setVisibility(View.VISIBLE);
            binding.indicatorQty.setVisibility(View.VISIBLE);
        } else {
            binding.indicatorQty.setVisibility(View.GONE);
            binding.progressIndicator.setVisibility(View.GONE);
        }
    }

    private void undoSkippedItem() {
        // Marks the previous skip as undone and closes the line through the normal finish path.
        this.undoItem = true;
        finishTransfer();
        analyticsEvent("undo_item");
    }

    private void buildCreatePackageDialog(String name, TypeOfPackage type) {
        analyticsEvent("create_package_dialog");
        // Asks for a package name; confirming creates the package as source, destination or
        // container, depending on type.
        DialogUtil.showCreateNewItemDialog(mActivity, name)
                .setTitle(R.string.package_name)
                .setOkAction(value-> {
                    analyticsEvent("create_package_dialog_confirm");
                    viewModel.createNewPackage(value, type);
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        PackOperation po = viewModel.getPackOperation();
        StockQuantPackage dstPackage = viewModel.getDestinationPackage();
        if (dstPackage != null || (po != null && po.getDestinationPackage() != null)) {
            binding.btnDestination.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnDestination.setVisibilityPackage(binding.btnDestination.isEnabledPackage()
                    && viewModel.isPackageEnable());
        }
        StockQuantPackage srcPackage = viewModel.getSourcePackage();
        if (srcPackage != null || (po != null && po.getSourcePackage() != null)) {
            binding.btnSource.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else if (viewModel.getPackageLevelValue() != null) {
            binding.btnSource.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnSource.setVisibilityPackage(binding.btnSource.isEnabledPackage()
                    && viewModel.isPackageEnable());
        }
        binding.btnProduct.setVisibilityOwner(viewModel.isOwnerEnable());
        // From version 14 on, when the picking's priority equals NORMAL, the subtitle shows the
        // priority label in the red text colour; otherwise the subtitle is cleared. The subtitle
        // is posted to the view so it runs after the current frame.
        if (viewModel.getPickingValue() != null && ErpService.getInstance().isV14AndHigher()
                && viewModel.getPickingValue().getPriority().equals(StockPicking.Priority.NORMAL)) {
            requireView().post(() -> {
                // The colour is converted to an ARGB hex string, for example "ffcc0000", and the
                // first two characters are dropped to leave "cc0000" for the HTML colour
                // attribute.
                String hexColor = Integer.toHexString(this.getResources().getColor(R.color.red_text));
                // drop the alpha channel from the ARGB hex value
                if (!ValueHelper.isEmpty(hexColor) && hexColor.length() > 2) {
                    hexColor = hexColor.substring(2);
                }
                String sub = getString(R.string.urgent_color_format,
                            hexColor,
                            getString(viewModel.getPickingValue().getPriority().getResource()));
                mActivity.setActionBarSubTitle(Html.fromHtml(sub));
            });
        } else {
            mActivity.setActionBarSubTitle("");
        }
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Elapsed real time is unaffected by clock changes, so the duration is the real time on
        // screen.
        long duration = SystemClock.elapsedRealtime() - startTime;
        WarehouseTransferScreenArgs args = viewModel.getScreenArgs();
        // The statistics key is chosen with cluster picking first, then picking wave, then
        // receiving wave, and otherwise the default; the duration is added to that key and tracked
        // as an analytics event.
        String screen = "UserStatisticPref.WO_TIME";
        if (args.isClusterPicking()) {
            screen = "UserStatisticPref.CP_TIME";
        }
        else if (args.isPickingWave()) {
            screen = "UserStatisticPref.WP_TIME";
        } else if (args.isReceivingWave()) {
            screen = "UserStatisticPref.BP_TIME";
        }
        UserStatisticPrefKt.incrementTime(requireActivity(), screen, duration);
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("duration_ms", duration);
        props.put("screen", screen);
        AmplitudeAnalytics.INSTANCE.track("menu_time", props);
    }

    /**
     * Creates a new lot with no action name and the given text as suggestion.
     */
    private boolean inputNewLot(String text) {
        return inputNewLot(null, text);
    }

    /**
     * Returns false only when no product is chosen, after showing an error; otherwise it returns
     * true once a path is started, even when a dialog is still open. Paths in order:
     * expiration-dated products get the full lot dialog; a lot that needs no confirmation is
     * created at once; with expiry dates enabled the full dialog is shown; otherwise a simple name
     * dialog is shown, and an empty name only shows a snackbar.
     */
    private boolean inputNewLot(String actionName, String suggestedLot) {
        if (viewModel.getProductData() == null) {
            showWrongScan(R.string.scan_product_first);
            return false;
        }
        if (isUseExpirationDate()) {
            enterLotDialog(actionName, suggestedLot);
            return true;
        }
        if (!viewModel.needsNewLotConfirmation(suggestedLot)) {
            analyticsEvent("create_new_lot");
            viewModel.generateLot(actionName, suggestedLot);
            return true;
        }
        if (ErpPreference.expireDateEnable(requireContext())) {
            enterLotDialog(actionName, suggestedLot);
            return true;
        }
        analyticsEvent("create_new_lot_dialog");
        DialogUtil.showCreateNewItemDialog(mActivity, suggestedLot)
                .setTitle(viewModel.isLotTracking()? R.string.enter_lot_data : R.string.enter_sn_data)
                .setOkAction(value -> {
                    if (!ValueHelper.isEmpty(value)) {
                        analyticsEvent("create_new_lot");
                        viewModel.generateLot(actionName, value);
                    } else {
                        showConfirmSnackbar(R.string.correct_data);
                    }
                }).show();
        return true;

    }

    private boolean isUseExpirationDate() {
        // Dates are used only when the expiry preference is on and a product is chosen; on version
        // 14 the product's own flag decides, on other versions lot tracking does.
        ErpRecord productData = viewModel.getProductData();
        if (!ErpPreference.expireDateEnable(requireContext()) || productData == null) {
            return false;
        } else {
            if (ErpService.getInstance().isV14()) {
                return productData.getBooleanValue("use_expiration_date");
            } else {
                return viewModel.isLotTracking();
            }
        }
    }

    /**
     * Builds the lot or serial entry dialog with an optional expiration date. The date lives in an
     * AtomicReference because the lambdas need an effectively final holder they can update. With
     * dates in use, OK stays disabled until both the name and the date fields are filled.
     */
    private void enterLotDialog(String actionName, String suggestedLot) {
        analyticsEvent("enter_lot_dialog");
        AlertDialog dialog;
        AtomicReference<Date> date = new AtomicReference<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_lot_item_dialog, null);
        builder.setView(contentView);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextInputLayout lotLayout = contentView.findViewById(R.id.lot_layout);
        EditText etLot = contentView.findViewById(R.id.et_lot);
        EditText etExpire = contentView.findViewById(R.id.et_expire_date);
        TextInputLayout expireDateLayout = contentView.findViewById(R.id.expire_date_layout);
        // Outside version 14 the date field is labelled as end of life.
        if (!ErpService.getInstance().isV14()) {
            expireDateLayout.setHint(getString(R.string.end_of_life_date));
        }

        if (viewModel.isLotTracking()) {
            tvTitle.setText(R.string.insert_new_lot_number);
            lotLayout.setHint(R.string.lot_number);
        } else {
            tvTitle.setText(R.string.enter_sn_data);
            lotLayout.setHint(R.string.serial_number_label);
        }

        Date expireDate = viewModel.getBestExpirationDateValue();
        etExpire.setOnClickListener(v -> {
            mActivity.hideKeyboard(v);
            showSetDateDialog(cal -> {
                date.set(cal);
                if (date.get() != null) applyDateTranslation(etExpire, date.get());
            });
        });

        // A scanned suggestion fills the name field; if the scan was GS1 or HIBC and already gave
        // an expiration date, the lot is created straight away and no dialog is shown.
        if (suggestedLot != null && !suggestedLot.isEmpty()) {
            etLot.setText(suggestedLot);
            // the scanned code already carries an expiration date, so no dialog is needed
            if ((viewModel.isGS1Code() || viewModel.isHIBCCode()) && expireDate != null) {
                viewModel.generateLot(actionName, suggestedLot);
                return;
            }
        }

        builder.setPositiveButton(R.string.ok, (d, which)->{
            if (!ValueHelper.isEmpty(etLot.getText())) {
                // The stored date is null when no date was picked or dates are not used.
                viewModel.updateBestExpirationDate(date.get());
                viewModel.generateLot(actionName, etLot.getText().toString());
                analyticsEvent("create_new_lot_with_expiration");
            } else {
                showWrongScan(R.string.input_lot);
            }
        });
        dialog = builder.show();
        lotDialog = dialog;

        if (isUseExpirationDate()) {
            setEnableButtonPositive(dialog, false);
        }

        etLot.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name disables OK; with dates in use both fields must be filled;
                // otherwise any name enables it.
                if (s.toString().isEmpty()) {
                    setEnableButtonPositive(dialog, false);
                } else if (isUseExpirationDate()) {
                    setEnableButtonPositive(dialog,
                            !ValueHelper.isEmpty(etLot.getText())
                                    && !etExpire.getText().toString().isEmpty());
                } else {
                    if (!ValueHelper.isEmpty(etLot.getText())) {
                        setEnableButtonPositive(dialog, true);
                    }
                }
            }
        });

        if (isUseExpirationDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            etExpire.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().isEmpty()) {
                        setEnableButtonPositive(dialog, false);
                    } else if (!etLot.getText().toString().isEmpty()) {
                        setEnableButtonPositive(dialog, true);
                    }
                }
            });

            // The default date is now plus the product's expiration days. The multiplication is
            // done in long: 30 days is 2,592,000,000 ms, which is above the int maximum of
            // 2,147,483,647, so in int any value from 25 days up would overflow.
            if (viewModel.getProductData() != null) {
                ProductVariant variant = new ProductVariant(viewModel.getProductData());
                int daysExpiration = variant.getExpirationTime();
                if (daysExpiration > 0) {
                    Calendar calendar = Calendar.getInstance();
                    long current = calendar.getTime().getTime();
                    // days to milliseconds
                    long offsetMs = (long) daysExpiration * 86400000L;
                    Date bestExpirationDate = new Date(current + offsetMs);
                    calendar.setTime(bestExpirationDate);
                    applyDateTranslation(etExpire, calendar.getTime());
                    date.set(bestExpirationDate);
                }
            } else {
                etExpire.setText("");
            }
        } else {
            expireDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A disabled OK is also faded to 20% opacity so its state is visible.
     */
    private void setEnableButtonPositive(AlertDialog dialog, boolean enable) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(enable ? 1 : 0.2f);
    }

    private void applyDateTranslation(TextView target, Date date) {
        // The translation may return a string or a date; any other type leaves the field
        // unchanged.
        Object result = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME,
                ErpService.getInstance().getSession().getTimeZone());
        if (result instanceof String) {
            target.setText((String) result);
        } else if (result instanceof Date) {
            Date displayedDate = (Date) result;
            target.setText(ValueHelper.formatDate(displayedDate, ErpService.getInstance().getSession().getTimeZone()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_COLLI_DETAILS && resultCode == Activity.RESULT_OK) {
            viewModel.reloadPicking();
        } else if (data != null && resultCode == Activity.RESULT_OK) {
            ErpRecord record = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");
            if (requestCode == REQUEST_CODE_PACKAGE_MANAGEMENT) {
                viewModel.updatePackOperation((PackOperation) data.getSerializableExtra("PackagesTransferActivity.RESULT_PACK_OPERATION"));
                refreshUI();
            } else if (requestCode == REQUEST_CODE_SCAN) {
                onScan(data.getStringExtra("SCAN_RESULT"));
            } else if (requestCode == REQUEST_CODE_FORECASTED_REPORT) {
                viewModel.reloadPicking();
                viewModel.reservationInfoOpened();
            } else {

                // Remaining codes are camera searches: a product search that finds a lot applies
                // the lot's product, and location searches go through the same source and
                // destination rules as hardware scans.
                switch (requestCode) {
                    case REQUEST_CODE_SCAN_PRODUCT:
                        // a found lot record is resolved to its product
                        if (record.contains("product_id")) {
                            StockProductionLot lot = new StockProductionLot(record);
                            if (!ValueHelper.isEmpty(lot.getProduct())) {
                                viewModel.applyProduct(lot.getProduct().getKey());
                            }
                        } else {
                            viewModel.applyProduct(record);
                        }
                        break;
                    case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                        analyticsEvent("scan_camera_src_location");
                        applySource(record);
                        break;
                    case REQUEST_CODE_SCAN_DEST_LOCATION:
                        analyticsEvent("scan_camera_dest_location");
                        applyDestination(record);

                        break;
                }
            }
        }
    }

    private void setConfirmListenerForTrackingProducts() {
        // Replaces the confirm listener for tracked products; for a new item the click does
        // nothing, otherwise the on-hand check runs before the tracked transfer.
        btnConfirm.setOnClickListener((v) -> {
            if (!viewModel.getScreenArgs().isAddNewItem()) {
                checkOnHandQuantityBeforeConfirm(()->viewModel.performTransferForTrackingProducts(requireActivity()));
            }
        });
    }

    /**
     * Runs the given action directly unless moving unavailable quantity is allowed, the on-hand
     * quantity is known and the entered quantity exceeds it; then a warning asks first, and cancel
     * does nothing. Example: 12 entered with 10 on hand shows 12, 10 and a difference of -2.
     */
    private void checkOnHandQuantityBeforeConfirm(Runnable onFacedProblem) {
        analyticsEvent("check_on_hand_qty_before_confirm");
        if (!viewModel.isAllowMoveUnavailableQuantity() || viewModel.getQtyOnHandInLocation() == null) {
            onFacedProblem.run();
        } else if (viewModel.getCurrentQuantity() > viewModel.getQtyOnHandInLocation()) {
            String currentQty = ValueHelper.getStringBeautyFormat(viewModel.getCurrentQuantity());
            String qtyOnHand = ValueHelper.getStringBeautyFormat(viewModel.getQtyOnHandInLocation());
            String difQty = ValueHelper.getStringBeautyFormat(viewModel.getQtyOnHandInLocation() - viewModel.getCurrentQuantity());
            String message = getString(R.string.not_enough_quantity_in_location_format, currentQty, qtyOnHand, difQty);
            showNotEnoughQtyInLocationDialog(getString(R.string.warning), message, onFacedProblem, ()->{
                });
        } else {
            onFacedProblem.run();
        }
    }

    private void showNotEnoughQtyInLocationDialog(String title, String message, Runnable onConfirm, Runnable onCancel) {
        analyticsEvent("show_not_enough_qty_in_location_dialog");
        // Reuses the change-lot layout for its title and message views.
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.change_lot_dialog, null);
        TextView tvTitle = contentView.findViewById(R.id.title);
        TextView tvMessage = contentView.findViewById(R.id.message);

        tvTitle.setText(title);
        tvMessage.setText(message);

        new AlertDialog.Builder(requireContext())
                .setView(contentView)
                .setPositiveButton(R.string.confirm, (d, w) -> {
                    analyticsEvent("show_not_enough_qty_in_location_dialog_confirm");
                    onConfirm.run();
                }).setNegativeButton(R.string.cancel, (d, w) -> onCancel.run()).show();
    }

    protected void applyDestination(ErpRecord record) {
        // Destination input is ignored while the destination button is disabled.
        if (binding.btnDestination.isEnabled()) {
            viewModel.applyDestination(record, binding.btnProduct.isDoneLot());
        }
    }

    protected void applySource(ErpRecord record) {
        // Once a source is set and confirmed, or the source button is disabled, a scanned location
        // counts as the destination; with reusable packages such a scan is ignored.
        if (!binding.btnSource.isEnabled() || (viewModel.getSourceLocation() != null
                && viewModel.getConfirmStateValue().getSrcLocationWasConfirmed())) {
            if (!viewModel.useReusablePackages()) {
                applyDestination(record);
            }
        } else {
            viewModel.applySource(record);
        }
    }

    private void applySourcePackage(ErpRecord record) {
        // Decides whether a scanned package is the source or the destination. With packages
        // enabled, it is the source while no confirmed source exists. In the input zone it is the
        // destination. Elsewhere it is the source while the source package is unconfirmed, while a
        // source container waits for confirmation, or while there is no pack operation on an
        // existing line; in every other case it is the destination.
        if (viewModel.isPackageEnable()
                && (viewModel.getSourceLocation() == null && binding.btnSource.isEnabled() || !viewModel.getConfirmStateValue().getSrcLocationWasConfirmed())) {
            viewModel.applySourcePackage(record);
        } else if (viewModel.isPackageEnable() || viewModel.useReusablePackages()) {
            if (viewModel.isInputZone()) {
                viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
            } else if (viewModel.getConfirmStateValue().getSrcPackageWasConfirmed() || viewModel.getSourcePackage() == null) {
                if ((!viewModel.getConfirmStateValue().getSrcContainerWasConfirmed() && viewModel.getSourceContainer() != null)
                        || (viewModel.getPackOperation() == null && !viewModel.getScreenArgs().isAddNewItem())) {
                    viewModel.applySourcePackage(record);
                } else {
                    viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
                }
            } else {
                viewModel.applySourcePackage(record);
            }
        } else {
            viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
        }
    }

    private void dialogChangeLot(String currentLot, String newLot, Runnable callback) {
        // Confirmation with a no-op cancel.
        dialogChangeLot(currentLot, newLot, callback, ()->{});
    }

    /**
     * Asks before replacing the current lot. The field is cleared on confirm, cancel and dismiss;
     * the dismiss check compares with the stored dialog so a newer dialog's reference is not
     * cleared. Keys pressed while it is open go through the fragment's key handling, so the
     * hardware validate and cancel actions reach its buttons.
     */
    private void dialogChangeLot(String currentLot, String newLot, Runnable confirmCallback, Runnable cancelCallback) {
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.change_lot_dialog, null);
        TextView tvMessage = contentView.findViewById(R.id.message);
        tvMessage.setText(getString(R.string.change_lot_mess, currentLot, newLot));
        analyticsEvent("change_lot_dialog");
        changeLotDialog = new AlertDialog.Builder(requireContext())
                .setView(contentView)
                .setPositiveButton(R.string.confirm, (d, w)-> {
                    analyticsEvent("change_lot_dialog_confirm");
                    changeLotDialog = null;
                    confirmCallback.run();
                }).setNegativeButton(R.string.cancel, (d, w)-> {
                    changeLotDialog = null;
                    cancelCallback.run();
                }).setOnDismissListener(d -> {
                    if (changeLotDialog == d) {
                        changeLotDialog = null;
                    }
                }).show();
       changeLotDialog.setOnKeyListener((dialog, keyCode, event) -> dispatchKeyEvent(event));
    }

    /**
     * Applies a scanned or picked lot after a series of guards, each of which returns after an
     * error: the lot row must be visible or tracking options enabled; a lot-tracked line that
     * cannot change lots rejects a lot other than its own; a serial line rejects a serial not
     * among the collected ones; a lot from another company than the picking is rejected. Then the
     * lot is applied at once or after the change-lot confirmation.
     */
    private void applyLot(StockProductionLot lot, String barcode, String originalBarcode, boolean manualInput) {
        if (binding.btnProduct.getVisibilityLot() == View.VISIBLE || viewModel.isTrackingOptionsEnable()) {
            PackOperation packOperation = viewModel.getPackOperation();
            if (packOperation != null && !viewModel.isChangeLots()) {
                if (packOperation.isLotTracking()) {
                    ErpIdPair currentLot = packOperation.getLot();
                    if (!isEmpty(currentLot) && !eq(currentLot, lot.getId())) {
                        if (!isEmpty(originalBarcode)) {
                            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, originalBarcode));
                        }
                        return;
                    }
                } else if (packOperation.isSerialTracking()) {
                    List<PackOperation> packOperations = viewModel.getCollectedSerialNumber();
                    if (!isEmpty(packOperations) && packOperations.stream()
                            .noneMatch(operation -> {
                                ErpIdPair lotId = operation.getLot();
                                return !isEmpty(lotId) && eq(lotId, lot.getId());
                            })) {
                        if (!isEmpty(originalBarcode)) {
                            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, originalBarcode));
                        }
                        return;
                    }
                }
            }

            ErpIdPair receiptCompanyId = viewModel.getPickingValue() != null ? viewModel.getPickingValue().getCompanyId() : null;
            ErpIdPair lotCompanyId = lot.getCompanyId();
            if (!isEmpty(receiptCompanyId) && !isEmpty(lotCompanyId) && !eq(receiptCompanyId.getKey(), lotCompanyId.getKey())) {
                String lotCompanyName = lotCompanyId.getValue();
                String receiptCompanyName = receiptCompanyId.getValue();

                showWrongScan(getString(R.string.lot_from_company_cannot_be_used_for_transfer_company, lotCompanyName, receiptCompanyName));
                return;
            }

            // Applies the lot when its product matches the chosen one or either is unknown; for
            // another product it tries to create a lot or serial from the barcode with the lot
            // name as suggestion. The flag says whether it runs after a change-lot confirmation.
            Consumer<Boolean> proceedProductCheck = isLot -> {
                ErpRecord productData = viewModel.getProductData();
                if (productData == null || lot.getProduct() == null || eq(productData, lot.getProduct())) {
                    viewModel.applyProductLot(lot, manualInput);
                } else {
                    if (!eq(productData, lot.getProduct())) {
                        if (tryCreateLotSerial(originalBarcode, lot.getName())) {
                            if (!isLot && manualInput) {
                                expectedBarcodeScan();
                            }
                        }
                    } else {
                        showWrongScan(getString(R.string.lot_not_found_for_product, barcode));
                    }
                }
            };

            ErpIdPair lotPair = viewModel.getErpLotPair();
            // No lot yet, the same lot again, or a product that is not lot-tracked needs no
            // confirmation.
            if (isEmpty(lotPair) || eq(lotPair.getKey(), lot.getId()) || !viewModel.isLotTracking()) {
                proceedProductCheck.accept(false);
                return;
            }

            if (manualInput) {
                expectedBarcodeScan();
            }

            dialogChangeLot(lotPair.getValue(), lot.getName(),
                    () -> proceedProductCheck.accept(true));
        }
    }

    private void applyLot(StockProductionLot lot, String barcode, String originalBarcode) {
        applyLot(lot, barcode, originalBarcode, true);
    }

    /**
     * Same no-confirmation rule as applyLot, comparing by lot id; otherwise the change-lot dialog
     * asks first.
     */
    private void confirmApplyProductLot(ErpRecord record, boolean manualInput) {
        ErpIdPair lotPair = viewModel.getErpLotPair();
        if (isEmpty(lotPair) || eq(record.getId(), lotPair.getKey()) || !viewModel.isLotTracking()) {
            viewModel.applyProductLot(record, manualInput);
            return;
        }
        dialogChangeLot(lotPair.getValue(), record.getName(),
                () -> viewModel.applyProductLot(record, manualInput));
    }

    private void confirmApplyProductLot(ErpRecord record) {
        confirmApplyProductLot(record, true);
    }

    private void showChooseOperationDialog(List<String> lots, Consumer<Integer> callback) {
        // Single-choice list that closes on tap outside and has no negative button.
        DialogUtil.showChooseRecordDialog(this.mActivity, lots, callback)
                .setCancelable(true)
                .setCancelableOnTouchOutside(true)
                .hideNegativeBtn()
                .show();
    }   

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same text as EXTRA_QTY.
        outState.putFloat("WarehouseTransferFragment.EXTRA_QTY", viewModel.getCurrentQuantity());
    }

    /**
     * Shows the main layout on first refresh and rebuilds the options menu, whose items are
     * computed in onPrepareOptionsMenu.
     */
    protected synchronized void refreshUI() {
        if (binding.mainLayout.getVisibility() != View.VISIBLE) {
            binding.mainLayout.setVisibility(View.VISIBLE);
        }

        mActivity.supportInvalidateOptionsMenu();
    }

    private void refreshPackagingInfo(PackagingInfoState state) {
        // Shows the quantity expressed in packages. From version 19, a packaging unit that differs
        // from the line's unit divides by the unit's factor: 24 with a factor of 12 shows 2.
        // Otherwise a product packaging divides by its quantity per package: 30 with 6 per package
        // shows 5. Blind reception sets the text but leaves the label hidden.
        PackOperation packOperation = state.getPackOperation();
        ProductPackaging packaging = state.getProductPackaging();
        UnitOfMeasure packagingUoM = state.getPackagingUoM();

        if (ErpService.getInstance().isV19andHigher() && packagingUoM != null && packOperation != null
                && !eq(packOperation.getUnitOfMeasure(), packagingUoM.getId())) {
            String packagingString = getString(R.string.divided_by_x,
                    getStringBeautyFormat(packOperation.getProductQTY() / packagingUoM.getRelativeFactor()),
                    packagingUoM.getDisplayName());
            binding.numPad.setPackagingLabelText(packagingString);
            if (!state.isBlindReception()) {
                mPackagingLabel.setVisibility(View.VISIBLE);
            }
        } else if (packaging != null && packOperation != null) {
            String packagingString = getString(R.string.divided_by_x,
                    getStringBeautyFormat(packOperation.getProductQTY() / packaging.getQuantityByPackage()),
                    packaging.getDisplayName());
            binding.numPad.setPackagingLabelText(packagingString);
            if (!state.isBlindReception()) {
                mPackagingLabel.setVisibility(View.VISIBLE);
            }
        } else {
            mPackagingLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the quantity label from the pack operation. Serial lines get the tracking-products
     * confirm listener. With available counts shown, the available and demand quantities are
     * converted to the current unit first; without them only the unit name is shown. With neither
     * a pack operation nor a package level the label is cleared.
     */
    private void refreshPackOperationData(PackOperationDataState state) {
        PackOperation packOperation = state.getPackOperation();
        UnitOfMeasure currentUoM = state.getCurrentUom();
        UnitOfMeasure packOperationUoM = state.getPackOperationUom();

        if (packOperation != null) {
            if (state.isSerialTracking()) {
                setConfirmListenerForTrackingProducts();
            }

            if (state.isShowAvailableCount()) {
                float availableQty = state.getAvailableQty();
                float demandQty = state.getInitialDemandUom();
                float qty = state.getCurrentQty();

                if (currentUoM != null) {
                    availableQty = convertUoM(packOperationUoM, currentUoM, availableQty);
                    demandQty = convertUoM(packOperationUoM, currentUoM, demandQty);
                }

                int textColor;
                // Colour rule against the available quantity, for example 10: 4 is yellow, 10 is
                // green, and 0 or 12 is red.
                if (qty > 0 && qty < availableQty) {
                    textColor = R.color.yellow;
                } else if (qty == availableQty) {
                    textColor = R.color.green;
                } else {
                    textColor = R.color.red;
                }

                boolean isCanChangeUoms = state.isInputZone() || state.isInternalZone() || state.isPickZone() || state.isPackZone() || state.isOutputZone()
                        || viewModel.isIncomingType() || viewModel.isOutgoingType() || viewModel.isInternalType();

                // The info circle turns orange with orange text when available and demand differ,
                // and uses the theme's main text colour otherwise.
                if (isCanChangeUoms && mInfoLabel.getBackground() != null) {
                    int circle;
                    int infoTextColor;
                    if (availableQty != demandQty) {
                        circle = R.drawable.circle_info_orange;
                        infoTextColor = ContextCompat.getColor(mActivity, R.color.orange);
                    } else {
                        circle = R.drawable.circle_info;
                        TypedValue typedValue = new TypedValue();
                        mActivity.getTheme().resolveAttribute(R.attr.textColorMain, typedValue, true);
                        infoTextColor = typedValue.data;
                    }
                    Drawable icon = ContextCompat.getDrawable(mActivity, circle);
                    mInfoLabel.setBackground(icon);
                    mInfoLabel.setTextColor(infoTextColor);
                    if (!state.isBlindReception()) {
                        mInfoLabel.setVisibility(View.VISIBLE);
                    }
                }

                int color = getResources().getColor(textColor);

                DecimalFormat format;
                // Decimal units show up to five decimals; whole units round down, so 7.9 shows as
                // 7.
                if (state.isDecimalEnabled()) {
                    format = new DecimalFormat("#,###,###.#####");
                    binding.numPad.setDecimalEnable();
                } else {
                    format = new DecimalFormat("#,###,###,###");
                    format.setRoundingMode(RoundingMode.DOWN);
                }
                String infoLabelText = format.format(availableQty);
                String productUoMName = currentUoM != null
                        ? currentUoM.getDisplayName()
                        : packOperation.getUnitOfMeasure() != null ? packOperation.getUnitOfMeasure().getValue() : "Unit(s)";

                // The colour's hex with the alpha pair removed goes into the HTML label; receipts
                // and picks use different formats.
                String qtyLabelText = state.isInputZone()
                        ? getString(R.string.format_qty_receipt, Integer.toHexString(color).substring(2), infoLabelText, productUoMName)
                        : getString(R.string.format_qty_pick, Integer.toHexString(color).substring(2), infoLabelText, productUoMName);
                binding.numPad.setQtyLabel(Html.fromHtml(qtyLabelText));

            } else {
                binding.numPad.setQtyLabel(Html.fromHtml(
                        currentUoM != null
                                ? currentUoM.getDisplayName()
                                : packOperation.getUnitOfMeasure() != null ? packOperation.getUnitOfMeasure().getValue() : "Unit(s)"
                ));
            }
        } else if (state.getPackageLevel() == null) {
            mInfoLabel.setVisibility(View.GONE);
            binding.numPad.setQtyLabel("");
        }
    }

    /**
     * Redraws the source package row. The manual search is re-registered with the current create
     * permission. The row is enabled while there is no line yet, or while the package is
     * unconfirmed; after confirmation it stays enabled only when no source location is set and the
     * line is not a package level. When a package is known the row follows the tracking
     * preference.
     */
    private void updateSourcePackageButton(SourcePackageButtonState state) {
        StockQuantPackage sourcePackage = state.getSourcePackage();
        PackOperation packOperation = state.getPackOperation();
        StockPackageLevel packageLevel = state.getPackageLevel();
        ErpRecord srcLocation = state.getSourceLocation();
        boolean allowCreatePackage = state.isAllowCreatePackage();
        boolean srcPackageWasConfirmed = state.getSrcPackageWasConfirmed();
        boolean packageEnable = state.isPackageEnable();

        binding.btnSource.setManualSearchListenerPackage(record -> {
            viewModel.applySourcePackage(record);
            analyticsEvent("manual_src_pack");
        }, allowCreatePackage
                ? packageName -> buildCreatePackageDialog(packageName, TypeOfPackage.SOURCE)
                : null);
        binding.btnSource.resetPackage();
        if (sourcePackage != null) {
            binding.btnSource.setTitlePackage(StockQuantPackage.formatPackageChain(sourcePackage.getDisplayName()), srcPackageWasConfirmed);
        }
        if (packOperation == null && packageLevel == null) {
            binding.btnSource.setEnabledPackage(true);
        } else {
            if (!srcPackageWasConfirmed)
                binding.btnSource.setEnabledPackage(true);
            else {
                if (packageLevel != null) {
                    binding.btnSource.setEnabledPackage(false);
                } else {
                    binding.btnSource.setEnabledPackage(srcLocation == null);
                }
            }
        }
        if (sourcePackage != null || (packOperation != null && packOperation.getSourcePackage() != null) || packageLevel != null) {
            binding.btnSource.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnSource.setVisibilityPackage(binding.btnSource.isEnabledPackage()
                    && packageEnable);
        }

        updateSourceContainerRow(state);
    }

    private void updateSourceContainerRow(SourcePackageButtonState state) {
        // The container row shows only when a container exists, containers are supported and
        // package tracking is on; while it shows, the package manual search is hidden so the
        // container is handled first.
        StockQuantPackage sourceContainer = state.getSourceContainer();
        boolean isVisible = sourceContainer != null
                && viewModel.isSourceContainerSupported()
                && ErpPreference.isTrackingPackage(mActivity);

        binding.btnSource.resetContainer();
        binding.btnSource.setVisibilityContainer(isVisible);
        if (!isVisible) {
            return;
        }
        boolean containerConfirmed = state.getSrcContainerWasConfirmed();
        binding.btnSource.setTitleContainer(sourceContainer.getDisplayName(), containerConfirmed);
        binding.btnSource.setManualClickListenerContainer(v -> showSourceContainerDialog());
        binding.btnSource.setEnabledContainer(true);
        binding.btnSource.setManualSearchContainerVisibility(!containerConfirmed);
        binding.btnSource.setManualSearchPackageVisibility(View.GONE);
    }

    private void showSourceContainerDialog() {
        // Suggests the current container, if any, and applies the chosen record as source
        // container.
        StockQuantPackage currentPack = viewModel.getSourceContainer();
        List<ErpIdPair> locationsRes = currentPack != null
                ? Collections.singletonList(new ErpIdPair(currentPack))
                : null;
        ModelPickerDialogFragment.newInstance(StockQuantPackage.getModel())
                .setSinglePickerListener(record ->
                        viewModel.applySourceContainer(record))
                .setDomain(viewModel.getDomainForSourcePackage())
                .setStockPickingItems(locationsRes).show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Redraws the destination package row. A known package with a container gets no manual edit; a
     * confirmed package opens the clear/delete dialog; an unconfirmed one keeps the search. The
     * row is enabled only with a line (or a new item with a product) and a confirmed source
     * location.
     */
    private void updateDestinationPackageButton(DestinationPackageButtonState state) {
        StockQuantPackage destinationPackage = state.getDestinationPackage();
        PackOperation packOperation = state.getPackOperation();
        ErpRecord srcLocation = state.getSourceLocation();
        ErpRecord product = state.getProductData();
        boolean destPackageConfirmed = state.getDestPackageWasConfirmed();
        boolean allowCreatePackage = state.isAllowCreatePackage();
        boolean confirmDestinationPackage = state.isConfirmDestinationPackage();
        boolean packageEnable = state.isPackageEnable();
        boolean addNewItem = state.isAddNewItem();

        boolean srcLocationWasConfirmed = state.getSrcLocationWasConfirmed();

        StockQuantPackage destinationContainer = state.getDestinationContainer();
        boolean hasContainer = destinationContainer != null
                && viewModel.isDestinationContainerSupported()
                && ErpPreference.isTrackingPackage(mActivity);

        if (destinationPackage != null) {
            if (hasContainer) {
                binding.btnDestination.setManualClickListenerPackage(null);
                binding.btnDestination.setSoftListenerPackage(null);
            } else if (destPackageConfirmed) {
                binding.btnDestination.setManualClickListenerPackage(v -> showEditDestPackageDialog());
                binding.btnDestination.setSoftListenerPackage(v -> showEditDestPackageDialog());
            } else {
                binding.btnDestination.setManualSearchListenerPackage(record -> {
                    viewModel.applyDestinationPackage(record);
                    analyticsEvent("manual_dest_pack");
                }, allowCreatePackage
                        ? packageName -> buildCreatePackageDialog(packageName, TypeOfPackage.DEST)
                        : null);
                binding.btnDestination.setSoftListenerPackage(this);
            }
            binding.btnDestination.setTitlePackage(StockQuantPackage.formatPackageChain(destinationPackage.getDisplayName()), destPackageConfirmed);
        } else {

            binding.btnDestination.setManualSearchListenerPackageIgnoringLocationType(record -> {
                viewModel.applyDestinationPackage(record);
                analyticsEvent("manual_dest_pack");
            }, allowCreatePackage
                    ? packageName -> buildCreatePackageDialog(packageName, TypeOfPackage.DEST)
                    : null);
            binding.btnDestination.setSoftListenerPackage(this);
            binding.btnDestination.resetPackage();

            if (confirmDestinationPackage) {
                binding.btnDestination.setImageIndicatorPackage(false);
            }
        }
        binding.btnDestination.setEnabledPackage((packOperation != null || (addNewItem && product != null))
                && srcLocation != null
                && srcLocationWasConfirmed);

        if (destinationPackage != null || (packOperation != null && packOperation.getDestinationPackage() != null)) {
            binding.btnDestination.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnDestination.setVisibilityPackage(binding.btnDestination.isEnabledPackage()
                    && packageEnable);
        }

        if (hasContainer) {
            binding.btnDestination.setManualSearchPackageVisibility(View.GONE);
        }

        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * The destination container row shows under the same three conditions as the source one;
     * tapping a confirmed container opens the clear/delete dialog, an unconfirmed one opens the
     * picker in update mode.
     */
    private void updateDestinationContainerButton(DestinationContainerButtonState state) {
        StockQuantPackage destinationContainer = state.getDestinationContainer();
        boolean isVisible = destinationContainer != null
                && viewModel.isDestinationContainerSupported()
                && ErpPreference.isTrackingPackage(mActivity);

        binding.btnDestination.resetContainer();
        binding.btnDestination.setVisibilityContainer(isVisible);
        if (!isVisible) {
            return;
        }
        boolean containerConfirmed = state.getDestContainerWasConfirmed();
        binding.btnDestination.setTitleContainer(destinationContainer.getDisplayName(), containerConfirmed);
        binding.btnDestination.setManualClickListenerContainer(containerConfirmed
                ? v -> showEditDestContainerDialog()
                : v -> showDestinationContainerDialog(true));
        binding.btnDestination.setEnabledContainer(true);
        binding.btnDestination.setManualSearchContainerVisibility(true);
    }

    private void showEditDestContainerDialog() {
        // OK clears the container, the negative button deletes it and the neutral button cancels.
        StockQuantPackage destContainer = viewModel.getDestinationContainer();
        if (destContainer == null) {
            return;
        }

        analyticsEvent("manage_dest_container_dialog");
        DialogUtil.confirmDialog(mActivity)
                .setTitle(getString(R.string.manage_package, destContainer.getName()))
                .setMessage(R.string.manage_package_message)
                .setOkAction(R.string.title_clear, () -> {
                    analyticsEvent("manage_dest_container_dialog_clear");
                    viewModel.clearDestinationContainer();
                })
                .setNegativeAction(R.string.delete, () -> {
                    analyticsEvent("manage_dest_container_dialog_delete");
                    viewModel.deleteDestinationContainer();
                })
                .setNeutralAction(R.string.cancel, () -> {
                })
                .show();
    }

    /**
     * True updates the current container, as from the container row; false applies a new one, as
     * from the add-to-container menu. Creation is offered only when package creation is allowed,
     * and the current container is always suggested.
     */
    private void showDestinationContainerDialog(boolean final_dest_package) {
        StockQuantPackage destPackage = viewModel.getDestinationContainer();
        List<ErpIdPair> suggestedIds = destPackage != null
                ? Collections.singletonList(new ErpIdPair(destPackage))
                : null;
        TypeOfPackage typeOfPackage = final_dest_package ? TypeOfPackage.DEST_CONTAINER_UPDATE : TypeOfPackage.DEST_CONTAINER;

        ModelPickerDialogFragment.newInstance(true, StockQuantPackage.getModel())
                .setSinglePickerListener(final_dest_package
                        ? viewModel::updateDestinationContainer
                        : viewModel::applyDestinationContainer)
                .setDomain(viewModel.getDomainForDestinationContainer())
                .setOnCreateClickConsumer(viewModel.isAllowCreatePackage() ? (arg) -> buildCreatePackageDialog(arg, typeOfPackage) : null)
                .setStockPickingItems(suggestedIds)
                .setAlwaysShowSuggestedItems(true)
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    private void showEditDestPackageDialog() {
        // Same three-way dialog for the destination package; clearing also refreshes the screen.
        StockQuantPackage destPackage = viewModel.getDestinationPackage();
        if (destPackage != null) {
            analyticsEvent("manage_dest_package_dialog");
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(getString(R.string.manage_package, destPackage.getName()))
                    .setMessage(R.string.manage_package_message)
                    .setOkAction(R.string.title_clear, () -> {
                        analyticsEvent("manage_dest_package_dialog_clear");
                        viewModel.updateDestinationPackage(null);
                        refreshUI();
                    })
                    .setNegativeAction(R.string.delete, () -> {
                        analyticsEvent("manage_dest_package_dialog_delete");
                        viewModel.deletePackage();
                    })
                    .setNeutralAction(R.string.cancel, () -> {
                    })
                    .show();
        }
    }

    private void refreshCustomerButton(CustomerButtonState state) {
        // The owner row shows for a known owner or one on the pack operation according to the
        // owner tracking preference, else by state; it is editable only when the customer field is
        // enabled and a product is chosen.
        PackOperation packOperation = state.getPackOperation();
        Customer customer = state.getCustomer();
        binding.btnProduct.resetOwner();
        if (customer != null) {
            binding.btnProduct.setTitleOwner(customer.getDisplayName());
            binding.btnProduct.setVisibilityOwner(ErpPreference.isTrackingOwner(mActivity));
        } else {
            if (packOperation != null && packOperation.getOwner() != null) {
                binding.btnProduct.setVisibilityOwner(ErpPreference.isTrackingOwner(mActivity));
            } else {
                binding.btnProduct.setVisibilityOwner(state.isOwnerEnable());
            }
        }
        binding.btnProduct.setEnabledOwner(state.getEnableCustomerField() && state.getProductData() != null);
    }

    /**
     * Redraws the source button. A set location shows its title and enabled state. On a reset, the
     * package row's enabled and visible flags are read before reset and restored after it, so the
     * package row keeps its state; a location shown unconfirmed only when source confirmation is
     * required, and no location disables the button.
     */
    private void refreshSourceLocationButton(SourceLocationButtonState state) {
        boolean visibilityPackage = false;
        binding.btnSource.setDomainSupplier(() -> viewModel.getDomainForSourceLocation());
        if (state instanceof SourceLocationButtonState.SourceLocationWasSet) {
            SourceLocationButtonState.SourceLocationWasSet sourceLocationWasSet =
                    (SourceLocationButtonState.SourceLocationWasSet) state;
            binding.btnSource.setTitle(sourceLocationWasSet.getTitle(), sourceLocationWasSet.getDone());
            binding.btnSource.setEnabled(sourceLocationWasSet.getEnabled());
            if (sourceLocationWasSet.getSetEnabledPackageOnly()) {
                binding.btnSource.setEnabledPackageOnly(true);
            }
        } else if (state instanceof SourceLocationButtonState.NeedReset) {
            SourceLocationButtonState.NeedReset needReset =
                    (SourceLocationButtonState.NeedReset) state;

            ErpRecord location = needReset.getLocation();
            boolean confirmSourceLocation = needReset.isConfirmSourceLocation();
            boolean enabledPackage = binding.btnSource.isEnabledPackage();
            visibilityPackage = binding.btnSource.getVisibilityPackage() == View.VISIBLE;
            binding.btnSource.reset();
            if (location != null) {
                if (confirmSourceLocation) {
                    binding.btnSource.setTitle(location.getDisplayName(), false);
                }
            } else {
                binding.btnSource.setEnabled(false);
            }

            if (enabledPackage) {
                binding.btnSource.setEnabledPackage(enabledPackage);
            }

            if (visibilityPackage) {
                binding.btnSource.setVisibilityPackage(true);
            }
        }
    }

    /**
     * Redraws the destination button: a set destination shows its title with its confirmed flag; a
     * reset shows the location unconfirmed when confirmation is required. A box prompt may replace
     * the title, and the button is enabled only with a source location.
     */
    private void refreshDestinationLocation(DestinationLocationButtonState state) {
        binding.btnDestination.setVisibility(state.getVisible());
        if (state instanceof DestinationLocationButtonState.DestinationWasSetButton) {
            DestinationLocationButtonState.DestinationWasSetButton destinationWasSetButton =
                    (DestinationLocationButtonState.DestinationWasSetButton) state;
            ErpRecord destinationLocation = destinationWasSetButton.getDestinationLocation();
            boolean confirmDest = destinationWasSetButton.getDestLocationWasConfirmed();

            binding.btnDestination.setTitle(destinationLocation.getDisplayName(), confirmDest);
        } else if (state instanceof DestinationLocationButtonState.NeedReset) {
            DestinationLocationButtonState.NeedReset needReset =
                    (DestinationLocationButtonState.NeedReset) state;

            ErpRecord location = needReset.getLocation();
            boolean confirmDestination = needReset.isConfirmDestinationLocation();
            binding.btnDestination.reset();
            if (location != null && confirmDestination) {
                binding.btnDestination.setTitle(location.getDisplayName(), false);
            }
        }

        if (state.isNeedScanBox()) {
            binding.btnDestination.setTitle(getString(R.string.scan_box), false);
        }

        ErpRecord sourceLocation = state.getSourceLocation();
        boolean enabled = state.getEnabled();
        binding.btnDestination.setEnabled(sourceLocation != null && enabled);
    }

    private void refreshProductButton(ProductButtonState state) {
        // A package level hides the product and lot rows; a set product shows its title and icon
        // and the lot row when lot-tracked; a reset shows the product unconfirmed only when
        // product confirmation is required.
        if (state instanceof ProductButtonState.PackageLevel) {
            binding.btnProduct.reset(getString(R.string.title_item_product_or_lot));
            binding.btnProduct.setEnabled(false);
            binding.btnProduct.setVisibility(View.GONE);
            binding.btnProduct.setEnabledLot(false);
            binding.btnProduct.setVisibilityLot(false);
        } else if (state instanceof ProductButtonState.ProductDataWasSet) {
            ProductButtonState.ProductDataWasSet productDataWasSet =
                    (ProductButtonState.ProductDataWasSet) state;
            ErpRecord productData = productDataWasSet.getProductData();
            boolean isLotTracking = productDataWasSet.isLotTracking();
            binding.btnProduct.setVisibility(View.VISIBLE);

            binding.btnProduct.setTitle(productData.getDisplayName());
            if (isLotTracking) {
                binding.btnProduct.setVisibilityLot(true);
            }
            setProductIcon(productData);
        } else if (state instanceof ProductButtonState.NeedReset) {
            ProductButtonState.NeedReset needReset =
                    (ProductButtonState.NeedReset) state;

            ErpRecord product = needReset.getProduct();
            boolean confirmProduct = needReset.isConfirmProduct();

            binding.btnProduct.reset(getString(R.string.title_item_product_or_lot));
            binding.btnProduct.setVisibility(View.VISIBLE);
            if (product != null && confirmProduct) {
                binding.btnProduct.setTitle(product.getDisplayName(), false);
                setProductIcon(product);
            }
        }
    }

    /**
     * Redraws the lot row from the lot state, from merely enabling it to prompting for a lot scan
     * with the numpad zeroed.
     */
    private void refreshLotButton(LotButtonState state) {
        if (state instanceof LotButtonState.LotEnabled) {
            binding.btnProduct.setEnabledLot(true);
        } else if (state instanceof LotButtonState.NeedScanLot) {
            binding.numPad.setQty("0");
            binding.btnProduct.setEnabledLot(true);
            binding.btnProduct.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
        } else if (state instanceof LotButtonState.PackOperationAndLotTracking) {
            LotButtonState.PackOperationAndLotTracking lotButtonState =
                    (LotButtonState.PackOperationAndLotTracking) state;
            PackOperation packOperation = lotButtonState.getPackOperation();
            StockProductionLot currentLot = lotButtonState.getCurrentLot();
            Date bestBeforeDate = lotButtonState.getBestBeforeDate();
            Date bestExpirationDate = lotButtonState.getBestExpirationDate();
            ErpIdPair erpLotPair = lotButtonState.getErpLotPair();
            boolean sourceLocationWasChanged = lotButtonState.getSourceLocationWasChanged();
            boolean allowLotCreate = lotButtonState.isAllowLotCreate();
            boolean applyDefaultLots = lotButtonState.isApplyDefaultLots();
            boolean trackingOptionsEnable = lotButtonState.isTrackingOptionsEnable();
            boolean lotConfirmed = lotButtonState.isLotConfirmed();
            boolean changeLots = lotButtonState.isChangeLots();

            if (trackingOptionsEnable) {
                binding.btnProduct.setVisibilityLot(true);
            }

            // The pack operation's lot is shown confirmed only when default lots apply.
            if (packOperation.getLot() != null
                    && packOperation.getLot().getValue() != null) {
                if (!applyDefaultLots) {
                    binding.btnProduct.setTitleLot(getLotName(packOperation.getLot().getValue(), currentLot, bestExpirationDate, bestBeforeDate), false);
                } else {
                    binding.btnProduct.setTitleLot(getLotName(packOperation.getLot().getValue(), currentLot, bestExpirationDate, bestBeforeDate));
                }
            }

            if (!applyDefaultLots) {
                binding.btnProduct.setEnabledLot(true);
            }

            // A lot name without a lot record is shown as is; with neither, the hint shows the
            // default lot when it applies and a scan prompt otherwise.
            if (!ValueHelper.isEmpty(packOperation.getLotName()) && packOperation.getLot() == null) {
                String lotName = getLotName(packOperation.getLotName(), currentLot, bestExpirationDate, bestBeforeDate);
                binding.btnProduct.setTitleLot(lotName);
            // check default lot tracking, should be set Scan Lot instead name of LOT
            } else if (packOperation.getLot() == null) {
                setLotHint(applyDefaultLots && allowLotCreate && !sourceLocationWasChanged);
            }

            // A lot chosen in this session overrides the title shown above.
            if (!ValueHelper.isEmpty(erpLotPair)) {
                String lotName = getLotName(erpLotPair.getValue(), currentLot, bestExpirationDate, bestBeforeDate);
                setLotValue(lotName, lotConfirmed);
            }

            // Manual lot search is offered only when lots may be changed and the row is enabled.
            boolean searchVisible = changeLots && binding.btnProduct.isEnabledLot();
            binding.btnProduct.setManualSearchLotVisibility(searchVisible);

        } else if (state instanceof LotButtonState.ProductDataAndLotTracking) {
            LotButtonState.ProductDataAndLotTracking productDataAndLotTrackingState =
                    (LotButtonState.ProductDataAndLotTracking) state;

            ErpIdPair erpLotPair = productDataAndLotTrackingState.getErpLotPair();
            StockProductionLot currentLot = productDataAndLotTrackingState.getCurrentLot();
            Date bestBeforeDate = productDataAndLotTrackingState.getBestBeforeDate();
            Date bestExpirationDate = productDataAndLotTrackingState.getBestExpirationDate();
            boolean allowLotCreate = productDataAndLotTrackingState.isAllowLotCreate();
            boolean applyDefaultLots = productDataAndLotTrackingState.isApplyDefaultLots();
            boolean sourceLocationWasChanged = productDataAndLotTrackingState.getSourceLocationWasChanged();
            boolean confirmLot = productDataAndLotTrackingState.isLotConfirmed();

            binding.btnProduct.setVisibilityLot(true);
            setLotHint(applyDefaultLots && allowLotCreate && !sourceLocationWasChanged);

            if (!ValueHelper.isEmpty(erpLotPair)) {
                String lotName = getLotName(erpLotPair.getValue(), currentLot, bestExpirationDate, bestBeforeDate);
                setLotValue(lotName, confirmLot);
            }

        } else if (state instanceof LotButtonState.LotInvisible) {
            binding.btnProduct.setVisibilityLot(false);
        }
    }

    /**
     * Redraws the serial row. The title is marked done when the processed serials equal the
     * available quantity, for example 3 of 3; with default lots it lists all serials, or a
     * default-applied text when there are none.
     */
    private void refreshSerialButton(SerialButtonState state) {
        if (state instanceof SerialButtonState.LotEnabled) {
            binding.btnProduct.resetLot();
            binding.btnProduct.setEnabledLot(true);
        } else if (state instanceof SerialButtonState.NeedScanSerial) {
            binding.btnProduct.setVisibilityLot(true);
            binding.btnProduct.setEnabledLot(true);
            binding.btnProduct.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
            binding.numPad.setQty("0");
        } else if (state instanceof SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged) {
            SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged serialState =
                    (SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged) state;
            List<PackOperation> collectedSerialNumber = serialState.getCollectedSerialNumber();
            String allSerialNumberString = serialState.getAllSerialNumberString();
            String processedSerialNumberString = serialState.getProcessedSerialNumberString();

            binding.btnProduct.setVisibilityLot(true);
            binding.btnProduct.setEnabledLot(true);
            if (ValueHelper.isEmpty(collectedSerialNumber)) {
                if (!ValueHelper.isEmpty(allSerialNumberString)) {
                    binding.btnProduct.setTitleLot(allSerialNumberString);
                } else {
                    binding.btnProduct.setTitleLot(getString(R.string.serial_applied_default));
                }
            } else {
                binding.btnProduct.setTitleLot(processedSerialNumberString);
            }
        } else if (state instanceof SerialButtonState.PackOperationWasSet) {
            SerialButtonState.PackOperationWasSet packOperationWasSetState =
                    (SerialButtonState.PackOperationWasSet) state;
            List<PackOperation> collectedSerialNumber = packOperationWasSetState.getCollectedSerialNumber();
            float availableQty = packOperationWasSetState.getAvailableQty();
            float processedSerials = packOperationWasSetState.getProcessedSerials();
            String processedSerialNumberString = packOperationWasSetState.getProcessedSerialNumberString();
            String presetSn = packOperationWasSetState.getPresetSn();
            boolean changeLots = packOperationWasSetState.isChangeLots();

            binding.btnProduct.setVisibilityLot(true);
            binding.btnProduct.setEnabledLot(true);
            if (ValueHelper.isEmpty(collectedSerialNumber) || ValueHelper.isEmpty(processedSerialNumberString)) {
                if (!ValueHelper.isEmpty(presetSn)) {
                    binding.btnProduct.setTitleLot(presetSn, availableQty == processedSerials);
                    binding.btnProduct.setEnabledLot(true);
                } else {
                    binding.btnProduct.setEnabledLot(true);
                    binding.btnProduct.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
                }
            } else {
                binding.btnProduct.setTitleLot(processedSerialNumberString, availableQty == processedSerials);
                binding.btnProduct.setEnabledLot(true);
            }

            boolean visibility = changeLots && binding.btnProduct.isEnabledLot();
            binding.btnProduct.setManualSearchLotVisibility(visibility);
        } else if (state instanceof SerialButtonState.ProductWasSet) {
            SerialButtonState.ProductWasSet productWasSetState =
                    (SerialButtonState.ProductWasSet) state;

            List<PackOperation> collectedSerialNumber = productWasSetState.getCollectedSerialNumber();
            boolean applyDefaultLots = productWasSetState.isApplyDefaultLots();
            String allSerialNumberString = productWasSetState.getAllSerialNumberString();
            String processedSerialNumberString = productWasSetState.getProcessedSerialNumberString();
            float availableQty = productWasSetState.getAvailableQty();

            binding.btnProduct.setVisibilityLot(true);
            if (applyDefaultLots) {
                if (ValueHelper.isEmpty(collectedSerialNumber)) {
                    if (!ValueHelper.isEmpty(allSerialNumberString)) {
                        binding.btnProduct.setTitleLot(allSerialNumberString);
                    } else {
                        binding.btnProduct.setTitleLot(getString(R.string.serial_applied_default));
                    }
                } else {
                    binding.btnProduct.setTitleLot(processedSerialNumberString);
                }
            } else {
                if (ValueHelper.isEmpty(collectedSerialNumber) || ValueHelper.isEmpty(processedSerialNumberString)) {
                    binding.btnProduct.setEnabledLot(true);
                    binding.btnProduct.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
                } else {
                    // Here done is judged by the numpad quantity instead of the processed count.
                    binding.btnProduct.setTitleLot(processedSerialNumberString, availableQty == binding.numPad.getQty());
                    binding.btnProduct.setEnabledLot(true);
                }
            }
        }
    }

    /**
     * An unconfirmed lot is drawn with the not-done flag.
     */
    private void setLotValue(String lotName, boolean confirmLot) {
        if (!confirmLot) {
            binding.btnProduct.setTitleLot(lotName, false);
        } else {
            binding.btnProduct.setTitleLot(lotName);
        }
    }

    /**
     * With default lots the row is locked and says the lot was applied by default; otherwise it
     * prompts for a scan.
     */
    private void setLotHint(boolean applyDefaultLots) {
        if (applyDefaultLots) {
            binding.btnProduct.setEnabledLot(false);
            binding.btnProduct.setTitleLot(getString(R.string.lot_applied_default));
        } else {
            binding.btnProduct.setEnabledLot(true);
            binding.btnProduct.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
        }
    }

    private String getLotName(StockProductionLot item) {
        // Uses the view model's current lot and dates.
        return getLotName(item.getName(), viewModel.getCurrentLot(), viewModel.getBestExpirationDateValue(), viewModel.getBestBeforeDateValue());
    }

    /**
     * Builds a multi-line lot title: the name, then the expiration date (best before on version
     * 14, end of life otherwise) from the explicit date or else the lot's own field, then an
     * optional best-before line with a fixed English label.
     */
    private String getLotName(String lotValueName, StockProductionLot currentLot, Date bestExpirationDate, Date bestBeforeDate) {
        int titleFormat = ErpService.getInstance().isV14() ? R.string.best_before_format : R.string.end_of_life_format;
        TimeZone userTimeZone = ErpService.getInstance().getSession().getTimeZone();
        String lotName = lotValueName;
        if (bestExpirationDate != null) {
            Object dateValue = ValueHelper.applyDateTimeTranslation(mActivity, bestExpirationDate, ErpFieldType.DATE, userTimeZone);
            lotName += "\n" + getString(titleFormat, dateValue);
        } else if (currentLot != null) {
            Date bestExpirationDateField = currentLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
            if (bestExpirationDateField != null) {
                Object dateField = ValueHelper.applyDateTimeTranslation(mActivity, bestExpirationDateField, ErpFieldType.DATE, userTimeZone);
                lotName += "\n" + getString(titleFormat, dateField);
            }
        }

        if (bestBeforeDate != null) {
            lotName += "\n" + "Best before date " + ValueHelper.applyDateTimeTranslation(mActivity, bestBeforeDate, ErpFieldType.DATE, userTimeZone);
        }

        return lotName;
    }

    /**
     * Turns the collected serials into multi-select rows. Entries without a name are skipped; the
     * date comes from the serial expiration field or the lot's life date; a row is pre-checked
     * when its confirm flag is set.
     */
    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> getSerialNumbersList() {
        List<PackOperation> serialNumbers = viewModel.getCollectedSerialNumber();
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> result = new ArrayList<>(serialNumbers.size());
        for (PackOperation serialNumber : serialNumbers) {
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

            Date expirationDate = serialNumber.getDateValue("sn_expiration_date");
            if (expirationDate == null) {
                expirationDate = serialNumber.getDateValue(StockProductionLot.getLifeExpirationDateField());
            }
            String value = null;
            if (expirationDate != null) {
                value = DateExtensionsKt.applyDateTranslation(expirationDate, requireContext(), false, ErpService.getInstance().getSession().getTimeZone());
            }

            if (!ValueHelper.isEmpty(value)) {
                lotVal += ("\n" + getString(R.string.expiration_date_format, value));
            }

            boolean checked = serialNumber.contains("confirm_lot") && serialNumber.getBooleanValue("confirm_lot");
            result.add(new ModelMultiDialogFragment.MuitiSelectionModel(new ErpIdPair(lotKey, lotVal), checked));
        }
        return result;
    }

    /**
     * With default lots the serials are shown read-only; otherwise a multi-select picker marks
     * which serials are confirmed. Nothing opens when there are no named serials.
     */
    private void callChooiseSerial() {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> serials = getSerialNumbersList();

        if (!ValueHelper.isEmpty(serials)) {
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
                                if (lot != null && ValueHelper.eq(lot, model)) {
                                    consist = true;

                                } else if (name != null && name.equals(model.getValue())) {
                                    consist = true;
                                }

                            }
                            // An unselected serial needing matching in the input zone is removed;
                            // on an existing line the others keep their place with the selection
                            // stored as confirm flag; on a new item unselected ones are removed.
                            // Example: 3 collected and 2 picked sets the numpad to 2.
                            if (!consist && operation.contains("need_matching") && operation.getBooleanValue("need_matching") && viewModel.isInputZone()) {
                                serialNumbers.remove(operation);
                            } else if (consist || !viewModel.getScreenArgs().isAddNewItem()) {
                                operation.put("confirm_lot", consist);
                            } else {
                                serialNumbers.remove(operation);
                            }
                        }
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

    /**
     * Confirm is enabled by state, given whether the lot is done or the line offers neither
     * existing lots nor lot creation.
     */
    private void refreshConfirmButton(ConfirmButtonState state) {
        boolean confirmEnabled = state.confirmEnabled(binding.btnProduct.isDoneLot()
                || (!viewModel.isAllowUseExist() && !viewModel.isAllowLotCreate()));
        binding.numPad.setConfirmEnabled(confirmEnabled);
        btnConfirm.setEnabled(confirmEnabled);
    }

    @Override
    public void countChanged() {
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

            // Put-in-pack is hidden for package levels and without package tracking; a setting
            // pins it to the toolbar.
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

            // The putaway item changes destination in the input and internal zones when allowed,
            // and changes source elsewhere once a product is chosen.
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
                boolean visible = viewModel.isDestinationContainerSupported() && ErpPreference.isTrackingPackage(mActivity) && viewModel.getDestinationPackage() != null && !viewModel.getScreenArgs().isAddNewItem() && viewModel.getConfirmStateValue().getDestPackageWasConfirmed();
                item.setVisible(visible);
            }
        }
    }

    /**
     * Reads the apply-all-quantity setting.
     */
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
            // Scrapping a serial line needs exactly one confirmed serial; 0 or 2 show an error.
            if (viewModel.isSerialTracking()) {
                int countFoundConfirmLotSN = 0;
                for (PackOperation serialOperation : viewModel.getCollectedSerialNumber()) {
                    if (serialOperation.getBooleanValue("confirm_lot")) {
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
            onMenuMultiPackagesClick();
        } else if (itemId == R.id.menu_add_to_container) {
            actionAddToContainer();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The forecast report returns under its request code, which reloads the picking and marks the
     * reservation info as opened.
     */
    private void openForecasedReport(ErpId productId, ErpId pickingId, String pickingOrigin) {
        Intent intent = InfoActivity.newInstance(mActivity, productId, pickingId, pickingOrigin, true);
        mActivity.startActivityForResult(intent, REQUEST_CODE_FORECASTED_REPORT);
    }

    private void onMenuMultiPackagesClick() {
        viewModel.onMultiPackagesClick(btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
    }

    private void actionAddToContainer() {
        analyticsEvent("menu_add_to_container");
        showDestinationContainerDialog(false);
    }

    private void openMultiPackagesDialogFragment(MultiPackageDialogData multiPackageDialogData) {
        // When the dialog finishes, the multi-package flag is set before finishing, so
        // finishTransfer takes the multi-package path.
        MultiPackagesDialogFragment dialog = MultiPackagesDialogFragment.Companion.newInstance(multiPackageDialogData);
        dialog.setOnFinishListener(this::finishAfterMultiplePackages);
        dialog.show(mActivity.getSupportFragmentManager(), "MultiPackagesDialogFragment");
    }

    private void finishAfterMultiplePackages() {
        viewModel.setNeedMultiPackages();
        finishTransfer();
    }

    /**
     * A null runnable is passed from a plain menu tap; a long press passes the multi-print action.
     */
    private void printAction(Runnable printMultiP) {
        StockPicking picking = viewModel.getPickingValue();
        ErpRecord product = viewModel.getProductData();
        if (picking != null) {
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

    /**
     * Gives null to the callback when dates are not used. Otherwise the picker starts today in the
     * session's time zone, earlier days are blocked, and the chosen day is set to 23:59:59 so the
     * whole day counts.
     */
    public void showSetDateDialog(Consumer<Date> success) {
        if (!isUseExpirationDate()) {
            success.accept(null);
            return;
        }
        final GregorianCalendar holder = new GregorianCalendar(ErpService.getInstance().getSession().getTimeZone());
        DatePickerDialog.OnDateSetListener l = ((view, year, monthOfYear, dayOfMonth) -> {
            holder.set(Calendar.YEAR, year);
            holder.set(Calendar.MONTH, monthOfYear);
            holder.set(Calendar.DATE, dayOfMonth);
            holder.set(Calendar.HOUR_OF_DAY, 23);
            holder.set(Calendar.MINUTE, 59);
            holder.set(Calendar.SECOND, 59);
            success.accept(holder.getTime());
        });
        DatePickerDialog dialog = new DatePickerDialog(mActivity, l, holder.get(Calendar.YEAR), holder.get(Calendar.MONTH), holder.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(holder.getTimeInMillis());
        dialog.show();
    }

    private void showSetNoteDialog() {
        StockPicking picking = viewModel.getPickingValue();
        String note = null;
        if (picking != null) {
            note = picking.getNote();
        }
        // HTML markup is stripped so the editor shows plain text.
        if (!ValueHelper.isEmpty(note)) { // strip HTML markup for presentation
            note = Html.fromHtml(note).toString().trim();
        }
        DialogUtil.showCreateNewItemDialog(mActivity, note).setTitle(getString(R.string.add_note))
                .setEditTextHint(getString(R.string.contact_mime_note)).setOkAction(s -> {
            analyticsEvent("add_note_dialog_ok");
            viewModel.updateStockNote(s);
        }).show();
    }

    /**
     * Product info uses the chosen product or else the pack operation's product.
     */
    private void openProductInfo() {
        ErpRecord product = viewModel.getProductData();
        PackOperation packOperation = viewModel.getPackOperation();
        ErpId prodId = null;
        if (product != null) {
            prodId = product.getId();
        } else if (packOperation != null) {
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
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * Colli details return under their request code, which reloads the picking.
     */
    private void openColliDetails() {
        StockPicking picking = viewModel.getPickingValue();
        if (picking != null) {
            Intent intent = ColliDetailsActivity.newInstance(mActivity, picking);
            mActivity.startActivityForResult(intent, REQUEST_CODE_COLLI_DETAILS);
        }
    }

    /**
     * History replaces this fragment on the back stack; without a product only a message is shown.
     */
    private void openProductHistory() {
        ErpRecord product = viewModel.getProductData();
        if (product != null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(product);
            mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment").addToBackStack(null).commit();
        } else {
            showConfirmSnackbar(R.string.toast_transfer_no_product);
        }
    }

    /**
     * A GS1 code that carried a quantity or weight blocks increments by tap; otherwise it adds 1,
     * with the flag passed as the sound choice.
     */
    private void incrementCount(boolean isUp) {
        if (viewModel.isGS1Code()) {
            if (viewModel.isGS1QtyOrWeight() != null) {
                // disable increment by button
                return;
            }
        }
        incrementCount(1.0F, isUp);
    }

    /**
     * Does not overwrite a quantity given by a GS1 or HIBC code.
     */
    private void setInitialNumPadValue(float value) {
        boolean isGs1 = viewModel.isGS1Code() && viewModel.isGS1QtyOrWeight() != null;
        boolean isHIBC = viewModel.isHIBCCode() && viewModel.getHibcQty() != null;

        if (!isGs1 && !isHIBC) {
            binding.numPad.setInitialValue(value);
        }
    }

    /**
     * Adds the value to the current quantity, rounded by scale, for example 2 + 1 gives 3.000;
     * nothing changes when the view model refuses the new quantity.
     */
    private void incrementCount(float value, boolean withExpectedBarcodeScan) {
        float incrementedValue = scale(viewModel.getCurrentQuantity() + value);
        if (viewModel.canSetQty(incrementedValue)) {
            setInitialNumPadValue(incrementedValue);
            binding.numPad.setClearEnabled();
            refreshUI();

            boolean scannedMoreThanPlanned = checkScannedMoreThanPlanned();

            if (withExpectedBarcodeScan) {
                expectedBarcodeScanAfterScanMoreCheck(scannedMoreThanPlanned);
            }
        }
    }

    /**
     * Over plan, both flags are true only when neither the over-plan mode nor the normal mode of
     * that kind (sound, vibration) is on; otherwise the normal feedback plays.
     */
    private void expectedBarcodeScanAfterScanMoreCheck(boolean scannedMoreThanPlanned) {
        if (scannedMoreThanPlanned) {
            expectedBarcodeScan(
                    !isScannedMoreThanPlannedSoundMode() && !isSoundMode(),
                    !isScannedMoreThanPlannedVibrationMode() && !isVibrationMode()
            );
        } else {
            expectedBarcodeScan();
        }
    }

    @Override
    public void showWrongScan(int resId) {
        showWrongScan(getString(resId));
    }

    /**
     * Plays the wrong-scan feedback, then shows the message.
     */
    @Override
    public void showWrongScan(String errorMessage) {
        wrongScan();
        showConfirmSnackbar(errorMessage);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent keyEvent) {
        return binding.numPad.handleKeyDown(keyEvent);
    }

    @Override
    protected ScanDropReason classifyScanDrop() {
        ScanDropReason reason = super.classifyScanDrop();
        if (reason == null && viewModel.isDestinationPackageChainLoading()) {
            reason = ScanDropReason.BUSY_PREVIOUS_SEARCH;
        }
        return reason;
    }

    /**
     * Ignored while hidden. On the UI thread it resets the GS1/HIBC flags, refreshes each
     * profile's domain, and builds the search order for the base scanner: destination or source
     * first by confirmation state, then packaging, product, lot, owner and package profiles. A
     * product already among the suggestions is applied without a search.
     */
    @Override
    public void onScan(String barcode) {
        if (!isVisible()) return;

        mActivity.runOnUiThread(() -> {
            dismissSnackbar();
            viewModel.getPickingValue();
            viewModel.setIsGS1Code(false);
            viewModel.setIsHIBCCode(false);
            viewModel.setIsGS1QtyOrWeight(null);

            List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();

            IWarehouseConfig warehouseConfig = Config.Warehouse.configFactory.config(mActivity);

            BarcodeSettings locationSettings = warehouseConfig.getWarehouseDestinationSettings();
            locationSettings.setDomain(viewModel.getDomainForLocation());
            mDestinationProfile.scannerSettings = locationSettings;

            mSourcePackageProfile.scannerSettings =
                    new BarcodeSettings("name", viewModel.getDomainForSourcePackage());

            mDestinationPackageProfile.scannerSettings =
                    new BarcodeSettings("name", viewModel.getDomainForDestinationPackage());

            ErpRecord product = viewModel.getProductData();

            ErpRecord sourceLocation = viewModel.getSourceLocation();
            BarcodeSettings barcodeSettings = warehouseConfig.getWarehouseSourceSettings();
            barcodeSettings.setDomain(viewModel.getDomainForSourceLocation());
            mSourceProfile.scannerSettings = barcodeSettings;
            // With a confirmed source, a location scan counts as destination; otherwise source
            // locations and, if enabled, source packages come first.
            if ((sourceLocation != null || !binding.btnSource.isEnabled())
                    && viewModel.getConfirmStateValue().getSrcLocationWasConfirmed()) {
                if (!viewModel.useReusablePackages()) {
                    searchProfiles.add(mDestinationProfile);
                }
            } else {
                searchProfiles.add(mSourceProfile);
                if (viewModel.isPackageEnable()) {
                    searchProfiles.add(mSourcePackageProfile);
                }
            }

            if (product != null) {
                if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                    mPackagingTypeProfile.scannerSettings =
                            Config.Warehouse
                                    .configFactory
                                    .config(getActivity())
                                    .getPackagingType();
                }

                if (ErpService.getInstance().isV15AndHigher()) {
                    mPackagingTypeOdoo15Profile.scannerSettings =
                            Config.Warehouse
                                    .configFactory
                                    .config(getActivity())
                                    .getPackagingType();
                }
            }

            if (ErpService.getInstance().isV15AndHigher()) {
                searchProfiles.add(mPackagingTypeOdoo15Profile);
            }

            searchProfiles.add(mPackagingTypeProfile);

            searchProfiles.add(mProductProfile);

            PackOperation packOperation = viewModel.getPackOperation();
            // Lots are searched for no package level, and then only when there is no line, or the
            // line is serial-tracked and not lot-tracked.
            if (viewModel.getPackageLevelValue() == null) {
                if (packOperation != null && !viewModel.isLotTracking()) {
                    if (viewModel.isSerialTracking()) {
                        searchProfiles.add(mLotProfile);
                    }
                } else {
                    searchProfiles.add(mLotProfile);
                }
            }
            BarcodeSettings settings =
                    Config.Warehouse
                            .configFactory
                            .config(getActivity())
                            .getLotSettings();
            settings.setDomain(viewModel.getDomainForLot());
            mLotProfile.scannerSettings = settings;

            if (ErpPreference.isTrackingOwner(mActivity)) {
                searchProfiles.add(mProductOwnerProfile);
            }

            // Packages go to destination in the input zone; elsewhere to source while a source
            // package or container is unconfirmed or no line exists, else to destination.
            if (viewModel.isPackageEnable() || viewModel.useReusablePackages()) {
                if (viewModel.isInputZone()) {
                    searchProfiles.add(mDestinationPackageProfile);
                } else {
                    if (!viewModel.getConfirmStateValue().getSrcPackageWasConfirmed()
                            && viewModel.getSourcePackage() != null
                            || (!viewModel.getConfirmStateValue().getSrcContainerWasConfirmed() && viewModel.getSourceContainer() != null)) {
                        searchProfiles.add(mSourcePackageProfile);
                    } else {
                        if (packOperation == null && !viewModel.getScreenArgs().isAddNewItem()) {
                            searchProfiles.add(mSourcePackageProfile);
                        } else {
                            searchProfiles.add(mDestinationPackageProfile);
                        }
                    }
                }
            }
            if (searchProfiles.contains(mProductProfile)) {
                ProductVariant chosenProductVariant = viewModel.getProductFromInitial(BarcodeUtil.normalizeBarcode(barcode));
                if (chosenProductVariant != null && !viewModel.isDestinationPackageChainLoading()) {
                    analyticsEvent("scan_product");
                    viewModel.applyProduct(new ErpRecord(chosenProductVariant), null, false);
                    return;
                }
            }

            ItemSearchTask.SearchProfile[] profiles = Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new);
            setSearchProfile(profiles);
            super.onScan(barcode);
        });
    }

    @Override
    protected void handleScannedCode(String barcode) {
        ErpRecord product = viewModel.getProductData();
        String normalizedBarcode = BarcodeUtil.normalizeBarcode(barcode);

        if (product != null &&
                (normalizedBarcode.equals(product.getStringValue("barcode")) ||
                        normalizedBarcode.equals(product.getStringValue("default_code")))) {
            analyticsEvent("scan_product");
            incrementCount(true);
            return;
        }

        ErpRecord foundLot = !ValueHelper.isEmpty(normalizedBarcode) ? viewModel.findAppliedLot(normalizedBarcode) : null;
        if (foundLot != null) {
            analyticsEvent("scan_lot");
            applyLot(new StockProductionLot(foundLot), normalizedBarcode, normalizedBarcode);
        } else if (viewModel.isWaitScanNewSerialNumber() && !isGS1Barcode(barcode)) {
            if (!isUseExpirationDate()) {
                viewModel.addNewSerial(barcode);
                return;
            }

            if (this.lotDialog != null && lotDialog.isShowing()) {
                showWrongScan(R.string.toast_scan_dropped_busy);
                return;
            }
            if (viewModel.isSerialAlreadyCollected(barcode)) {
                viewModel.notifySerialAlreadyCollected(barcode);
                return;
            }
            inputNewLot(barcode, barcode);
        } else {
            super.handleScannedCode(barcode);
        }
    }

    /**
     * Needs a product when product confirmation is pending; lot-tracked lines without default lots
     * and with creation allowed open new-lot entry; otherwise an error says why.
     */
    private boolean tryCreatingNewLot(String name, String barcode) {
        if (viewModel.getConfirmStateValue().getToConfirmProduct() && viewModel.getProductData() == null) {
            showWrongScan(R.string.scan_product_firstly);
            return false;
        }

        PackOperation packOperation = viewModel.getPackOperation();

        if (viewModel.isLotTracking() && !viewModel.isApplyDefaultLots() &&
                (packOperation != null || viewModel.getScreenArgs().isAddNewItem()) &&
                viewModel.isAllowLotCreate()) {


            boolean isSerialCreated = inputNewLot(name, barcode);
            refreshUI();
            return isSerialCreated;
        } else if (!viewModel.isAllowLotCreate() && viewModel.isAllowUseExist()) {
            showWrongScan(getString(R.string.not_possible_create_new_lot));
            return false;
        }
        showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
        return false;
    }

    /**
     * Creates a serial only when the view model allows it.
     */
    private boolean tryCreatingNewSerial(String name, String barcode) {
        if (viewModel.allowedCreatingNewSerial()) {
            return inputNewLot(name, barcode);
        }
        showWrongScan(getString(R.string.not_possible_create_new_sn, barcode));
        return false;
    }

    /**
     * Returns true for a tracked line or new item even if creation did not start; the expected
     * feedback only follows a started creation when asked.
     */
    private boolean tryCreateLotSerial(String name, String barcode, boolean withExpectedScan) {
        PackOperation packOperation = viewModel.getPackOperation();
        if (packOperation != null || viewModel.getScreenArgs().isAddNewItem()) {
            if (viewModel.isLotTracking()) {
                if (tryCreatingNewLot(name, barcode) && withExpectedScan) {
                    expectedBarcodeScan();
                }
                return true;
            } else if (viewModel.isSerialTracking()) {
                if (tryCreatingNewSerial(name, barcode) && withExpectedScan) {
                    expectedBarcodeScan();
                }
                return true;
            }
        } else {
            showWrongScan(R.string.scan_product_firstly);
        }

        return false;
    }

    private boolean tryCreateLotSerial(String name, String barcode) {
        return tryCreateLotSerial(name, barcode, true);
    }

    private void setProductIcon(ErpRecord record) {
        // Product image only with the image setting on.
        if (ErpPreference.isShowImageSetting(mActivity)) {
            binding.btnProduct.setImage(new ProductVariant(record));
        }
    }

    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(
            String barcode,
            int mode,
            List<T> recordList
    ) {
        // The view model narrows several matches by scan mode.
        return viewModel.filterMultipleScanResults(mode, recordList);
    }

    @Override
    protected void processScanResult(String barcode, int mode, ErpRecord record) {
        processScanResult(barcode, mode, record, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int mode, ErpRecord record, Float qty) {
        if (record == null) {
            if (viewModel.tryCreatePackage(barcode, binding.btnDestination.isEnabledPackage())) {
                analyticsEvent("scan_create_package");
                return true;
            } else if (tryCreateLotSerial(barcode, barcode)) {
                analyticsEvent("scan_create_lot");
                return true;
            }
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return true;
        }
        switch (mode) {
            case REQUEST_CODE_SCAN_DEST_LOCATION: // destination location
                applyDestination(record);
                analyticsEvent("scan_dest");
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION: // source location
                applySource(record);
                analyticsEvent("scan_source");
                break;
            case REQUEST_CODE_SCAN_LOT: // lot / serial number
                applyLot(new StockProductionLot(record), barcode, barcode);
                analyticsEvent("scan_lot");
                break;
            case REQUEST_CODE_SCAN_PRODUCT: // product
                viewModel.applyProduct(record, qty, false);
                analyticsEvent("scan_product");
                break;
            case REQUEST_CODE_SCAN_PRODUCT_OWNER: // product owner
                // The owner record is wrapped as a customer before updating.
                viewModel.updateCustomer(new Customer(new Customer(record)), true);
                expectedBarcodeScan();
                analyticsEvent("scan_owner");
                break;
            case REQUEST_CODE_SCAN_DESTINATION_PACKAGE: // destination package
                viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
                analyticsEvent("scan_dest_pack");
                break;
            case REQUEST_CODE_SCAN_SOURCE_PACKAGE: // source package
                applySourcePackage(record);
                analyticsEvent("scan_src_pack");
                break;
            // A packaging type from the newer profile is flagged as a package type before
            // applying.
            case REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15: // packaging type
                ProductPackaging productPackaging = new ProductPackaging(record);
                productPackaging.setIsPackageType(true);
                viewModel.applyProductPackage(productPackaging, barcode, this.btnConfirm.isEnabled(), binding.btnProduct.isDoneLot(), null);
                analyticsEvent("scan_packaging");
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE: // product packaging
                viewModel.applyProductPackage(new ProductPackaging(record), barcode, this.btnConfirm.isEnabled(), binding.btnProduct.isDoneLot(), null);
                analyticsEvent("scan_packaging");
                break;
        }

        return true;
    }

    /**
     * Handles a GS1 code's lot or serial part, returning false when none applies. Dates are stored
     * first. Order: matched lot, matched serial, raw lot code, raw serial code; manual input is
     * assumed only when the code carries no product or packaging.
     */
    private boolean processGS1LotSN(String barcode, GS1BarcodeWrapper wrapper) {
        GS1BarcodeResult lot = wrapper.getLot();
        GS1BarcodeResult serialNumber = wrapper.getSerialNumber();
        GS1BarcodeResult product = wrapper.getProduct();
        String lotCode = wrapper.getLotField();
        String snCode = wrapper.getSerialNumberField();
        GS1BarcodeResult packaging = wrapper.getPackaging();

        if (wrapper.getExpirationDate() != null) {
            viewModel.updateBestExpirationDate(wrapper.getExpirationDate());
        }
        if (wrapper.getBestBeforeDate() != null) {
            viewModel.updateBestBeforeDate(wrapper.getBestBeforeDate());
        }

        refreshUI();

        if (lot != null) {
            applyLot(new StockProductionLot(lot.record), lot.barcode, barcode, product == null && packaging == null);
            processGS1Qty(wrapper);
            return true;
        } else if (serialNumber != null && viewModel.isSerialTracking()) {
            applyLot(new StockProductionLot(serialNumber.record), serialNumber.barcode, barcode, product == null && packaging == null);
            return true;
        } else if (lotCode != null && viewModel.isLotTracking()) {
            if (wrapper.getExpirationDate() != null) {
                viewModel.updateBestExpirationDate(wrapper.getExpirationDate());
            }
            if (wrapper.getBestBeforeDate() != null) {
                viewModel.updateBestBeforeDate(wrapper.getBestBeforeDate());
            }

            // Without a matching serial record, or when it cannot update the lot, a lot is created
            // from the code.
            if (serialNumber == null || !viewModel.updateLot(new StockProductionLot(serialNumber.record))) {
                tryCreateLotSerial(barcode, lotCode, product == null);
            }

            processGS1Qty(wrapper);

            return true;
        } else if (snCode != null && viewModel.isSerialTracking()) {
            tryCreateLotSerial(barcode, snCode, product == null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the code's quantity to the numpad, for example 5 plus 2.5 gives 7.5, when the view
     * model accepts it, then plays feedback.
     */
    private void processGS1Qty(GS1BarcodeWrapper wrapper) {
        Float qty = resolveGs1Increment(wrapper);
        if (qty != null) {
            float incrementedValue = scale(binding.numPad.getQty() + qty);
            if (viewModel.canSetQty(incrementedValue)) {
                binding.numPad.setInitialValue(incrementedValue);

                boolean scannedMoreThanPlanned = checkScannedMoreThanPlanned();
                expectedBarcodeScanAfterScanMoreCheck(scannedMoreThanPlanned);
            }
        }
    }

    /**
     * Returns the quantity increment carried by a GS1 code: the quantity element if present,
     * otherwise the weight. Returns null when the code carries neither, so the numpad is left
     * untouched.
     */
    static Float resolveGs1Increment(GS1BarcodeWrapper wrapper) {
        GS1BarcodeResult qty = wrapper.getQty();
        if (qty != null) {
            return qty.qty;
        }
        BigDecimal weight = wrapper.getWeight();
        if (weight != null) {
            return weight.floatValue();
        }
        return null;
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper wrapper) {
        analyticsEvent("scan_gs1");
        viewModel.setIsGS1Code(true);

        if (wrapper.getQty() != null || wrapper.getWeight() != null) {
            viewModel.setIsGS1QtyOrWeight(wrapper.getQty() != null ? wrapper.getQty() : wrapper.getWeight());

            if (viewModel.getProductData() == null) {
                setInitialNumPadValue(0.0f);
            }
        }

        gs1EventHandler = integer -> {};

        final GS1BarcodeResult product = wrapper.getProduct();
        final GS1BarcodeResult packaging = wrapper.getPackaging();
        final GS1BarcodeResult owner = wrapper.getOwner();

        final GS1BarcodeResult lot = wrapper.getLot();
        final GS1BarcodeResult serialNumber = wrapper.getSerialNumber();
        final String lotCode = wrapper.getLotField();
        final String snCode = wrapper.getSerialNumberField();

        Consumer<Integer> lotSNEventHandler = event -> {
            if (event == 1) {
                if (!processGS1LotSN(barcode, wrapper)) {
                    processGS1Qty(wrapper);
                }
                viewModel.processGS1Package(wrapper);
                gs1EventHandler = integer -> {};
            } else if (event == 3) {
                processGS1LotSN(barcode, wrapper);
            }
        };

        if (product != null) {
            gs1EventHandler = lotSNEventHandler;
            viewModel.applyProduct(product.record, null, false);
        } else if (packaging != null) {
            gs1EventHandler = lotSNEventHandler;
            viewModel.applyProductPackage(new ProductPackaging(packaging.record), packaging.barcode, this.btnConfirm.isEnabled(),
                    binding.btnProduct.isDoneLot(), this::expectedBarcodeScan);
        } else {
            if (wrapper.parseResult.contains(ApplicationIdentifier.GTIN)) {
                showWrongScan(getString(R.string.no_product_found_for_barcode, wrapper.parseResult.getString(ApplicationIdentifier.GTIN)));
                return;
            } else if (lot != null && serialNumber != null && lotCode != null && snCode != null) {
                expectedBarcodeScan();
                viewModel.processGS1Package(wrapper);
            } else {
                if (!processGS1LotSN(barcode, wrapper)) {
                    processGS1Qty(wrapper);
                }
                viewModel.processGS1Package(wrapper);
            }
        }

        if (owner != null) {
            viewModel.updateCustomer(new Customer(owner.record), true);
        }
    }

    @Override
    protected void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper wrapper) {
        analyticsEvent("scan_hibc");
        viewModel.setIsHIBCCode(true);

        HIBCBarcodeResult product = wrapper.getProduct();
        Float qty = wrapper.getQuantity();

        viewModel.setHIBCQty(qty);
        hibcEventHandler = integer -> {};

        Consumer<Integer> lotSNEventHandler = event -> {
            if (event == 3) {
                processHIBCLotSN(barcode, wrapper);
            }
        };

        if (product != null && product.getRecord() != null) {
            hibcEventHandler = lotSNEventHandler;
            viewModel.applyProduct(product.getRecord());
        } else {
            showWrongScan(getString(R.string.no_product_found_for_barcode, wrapper.getParseBarcodeResult().getPrimaryData().getProductCode()));
        }
    }

    // Applies the lot or serial from an HIBC barcode, creating one from the raw field when no record matched
    private void processHIBCLotSN(String scanText, HIBCBarcodeWrapper hibcBarcodeWrapper) {
        HIBCBarcodeResult product = hibcBarcodeWrapper.getProduct();
        HIBCBarcodeResult lot = hibcBarcodeWrapper.getLot();
        HIBCBarcodeResult serial = hibcBarcodeWrapper.getSerial();
        String lotField = hibcBarcodeWrapper.getLotField();
        String snField = hibcBarcodeWrapper.getSNField();

        if (hibcBarcodeWrapper.getExpirationDate() != null) {
            // The expiration date is converted before storing.
            Date date = DateUtilsKt.convertLocalDateTimeToDate(hibcBarcodeWrapper.getExpirationDate());
            viewModel.updateBestExpirationDate(date);
        }

        // Matched lot, then matched serial, then raw lot or serial fields; the quantity only
        // follows lots.
        if (lot != null) {
            applyLot(
                    new StockProductionLot(lot.getRecord()),
                    lot.getBarcode(),
                    scanText,
                    product == null
            );
            processHIBCQty(hibcBarcodeWrapper);
            return;
        }

        if (serial != null) {
            applyLot(
                    new StockProductionLot(serial.getRecord()),
                    serial.getBarcode(),
                    scanText,
                    product == null
            );
            return;
        }

        if (lotField != null) {
            tryCreateLotSerial(
                    scanText,
                    lotField,
                    product == null
            );
            processHIBCQty(hibcBarcodeWrapper);
        } else if (snField != null) {
            tryCreateLotSerial(
                    scanText,
                    snField,
                    product == null
            );
        }
    }

    /**
     * Adds the HIBC quantity to the numpad, rounded by scale.
     */
    private void processHIBCQty(HIBCBarcodeWrapper hibcBarcodeWrapper) {
        Float qty = hibcBarcodeWrapper.getQuantity();
        if (qty != null) {
            binding.numPad.setInitialValue(scale(binding.numPad.getQty() + qty));
        }
    }

    @Override
    protected boolean handlePutInPackAction() {
        analyticsEvent("put_in_pack");
        viewModel.putInPack(btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
        return true;
    }

    @Override
    protected boolean handleValidateAction() {
        Button btn = changeLotDialog != null ? changeLotDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (btn != null) {
            btn.callOnClick();
        } else {
            btnConfirm.callOnClick();
        }
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        Button btn = changeLotDialog != null ? changeLotDialog.getButton(DialogInterface.BUTTON_NEGATIVE) : null;

        if (btn != null) {
            btn.callOnClick();
            return true;
        }
        return super.handleCancelAction();
    }

    @Override
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        return viewModel.getExpectedScanSearchResultFilter();
    }

    @Override
    protected CameraScannerComponent.ScanListener getCameraScannerComponentScanListener() {
        CameraScannerComponent.ScanListener baseListener = super.getCameraScannerComponentScanListener();
        return new CameraScannerComponent.ScanListener() {
            @Override
            public void onScan(String scan) {
                baseListener.onScan(scan);
            }

            @Override
            public void onScanSearchResult(String value, ScanSearchResult result) {
                if (
                        result instanceof ScanSearchResult.RecordResults &&
                        (
                                ((ScanSearchResult.RecordResults) result).getResults().containsKey(ScanRecordResult.Product.Key) ||
                                ((ScanSearchResult.RecordResults) result).getResults().containsKey(ScanRecordResult.Packaging.Key)
                        )
                ) {
                    ScanSearchResult.RecordResults recordResults = (ScanSearchResult.RecordResults) result;

                    ExpectedScanSearchResultFilter filter = getExpectedScanSearchResultFilter();
                    ScanRecordResult scanRecordsSubResult = filter != null ? filter.filterRecordResults(value, recordResults) : null;
                    if (scanRecordsSubResult == null) {
                        scanRecordsSubResult = recordResults.getResults().get(ScanRecordResult.Product.Key);
                    }
                    if (scanRecordsSubResult == null) {
                        scanRecordsSubResult = recordResults.getResults().get(ScanRecordResult.Packaging.Key);
                    }

                    if (scanRecordsSubResult != null) {
                        processScanRecordResult(value, scanRecordsSubResult);
                    } else {
                        showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, value));
                    }
                } else {
                    baseListener.onScanSearchResult(value, result);
                }
            }

            @Override
            public void onScanSearchResultEmpty(String scan) {
                baseListener.onScanSearchResultEmpty(scan);
            }
        };
    }

    /**
     * Only with overflow enabled: a numpad quantity above the available one, for example 11
     * against 10, plays over-plan feedback and returns true.
     */
    private boolean checkScannedMoreThanPlanned() {
        if (!viewModel.isEnableOverFlow()) {
            return false;
        }
        if (binding.numPad.getQty() > viewModel.getAvailableQty()) {
            scannedMoreThanPlanned();
            return true;
        }
        return false;
    }

    /**
     * Receiving waves log batch events; everything else logs picking events.
     */
    private void analyticsEvent(String buttonName) {
        if (viewModel != null && viewModel.getScreenArgs().isReceivingWave()) {
            Events.eventBatchTransfer(buttonName);
        } else {
            Events.eventPickingTransfer(buttonName);
        }
    }

}
