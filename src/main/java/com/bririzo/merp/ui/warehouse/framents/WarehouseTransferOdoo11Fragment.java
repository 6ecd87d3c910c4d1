package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelProvider;
import com.bririzo.merp.ui.warehouse.util.ViewModelKey;
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.FlowUtilsKt;
import com.bririzo.merp.util.StartTransferEvent;
import com.bririzo.merp.util.StartTransferEventKt;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlinx.coroutines.flow.FlowKt;

/**
 * Num-pad screen for working through the lines of a stock transfer. It reacts to view model
 * streams and reports count changes through CountChangedCallback.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    public static final String TAG = "WarehouseTransferScreen";

    public static final String NEED_MATCH = "need_matching";
    public static final String CONFIRM_LOT = "confirm_lot";
    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";
    public static final String SN_EXPIRATION_DATE = "sn_expiration_date";
    public static final String CLUSTER_PICKING_WAS_CREATED = "cluster picking was created";
    public static final String INCREMENTED_BY_PACKAGE = "INCREMENTED_BY_PACKAGE";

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

    private static final String EXTRA_QTY = "WarehouseTransferFragment.EXTRA_QTY";

    public static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    public static final int GS1_FINISH_HANDLE_LOT = 2;
    public static final int GS1_FINISH_HANDLE_PACKAGING = 3;

    /**
     * Shares the value 3 with GS1_FINISH_HANDLE_PACKAGING. The GS1 and HIBC codes are told apart
     * only by which consumer receives them, so keep each set in its own handler.
     */
    public static final int HIBC_FINISH_HANDLE_PRODUCT = 3;

    private static final int REQUEST_CODE_FORECASTED_REPORT = 26;
    private static final int REQUEST_CODE_PACKAGE_MANAGEMENT = 23;
    private static final int REQUEST_CODE_COLLI_DETAILS = 24;

    private boolean undoItem;

    private AlertDialog lotDialog;
    private AlertDialog changeLotDialog;

    /**
     * Both handlers start as no-ops, so a finish event that arrives before a real handler is set
     * does nothing instead of throwing.
     */
    private Consumer<Integer> gs1EventHandler = integer -> { };
    private Consumer<Integer> hibcEventHandler = integer -> { };

    private WarehouseTransferViewModel viewModel;

    private Button btnConfirm;
    private TextView mInfoLabel;
    private TextView mPackagingLabel;

    private ProgressDialog progressDialog;
    private Long startTime;
    private FragmentPickingTransferOdoo11Binding binding;
    private StockPickingDetailsViewModel stockPickingDetailsViewModel;

    @Override
    protected String getActionBarTitle() {
        StockPicking picking = viewModel.getPickingValue();
        String title = "";
        if(picking != null) {
            title = picking.getReference();
        }

        // With no picking or an empty reference, the title falls back to dots.
        if(ValueHelper.isEmpty(title)) {
            title = getString(R.string.dots);
        }

        // For a blind batch with a cluster picking, the waves title shows while no product is
        // open. Once product data exists, the picking reference shows again.
        if(viewModel.isBlindBatch() && picking != null && viewModel.isClusterPickingCreated()) {
            if(viewModel.getProductData() == null) {
                title = getString(R.string.title_picking_waves_button);
            } else {
                title = picking.getReference();
            }
        }
        // Checked last on purpose: a grouped line inside a wave always shows dots, overriding the
        // reference and the cluster title set above.
        if(viewModel.getScreenArgs().getWaveId() != null && picking != null && viewModel.getScreenArgs().isGroupLine()) {
            title = getString(R.string.dots);
        }
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields survive activity recreation, such as rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Create fragment result listener
        mActivity.getSupportFragmentManager().setFragmentResultListener(
                IS_SCAN_DESTINATION_ONCE_RESULT,
                WarehouseTransferOdoo11Fragment.this,
                (requestKey, result) -> {
                    // This key must match the one the scan-destination screen puts in its result
                    // bundle. A missing key gives null, and the result is ignored.
                    ErpRecord location = (ErpRecord) result.getSerializable("ScanDestinationLocationOnceFragment.ARG_ON_FRAGMENT_RESULT_KEY_LOCATION");
                    if (location != null) {
                        // If the destination may be changed, the line stays open with the new
                        // location. Otherwise the scanned location is only shown as a toast and
                        // the transfer is finished.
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

    private void loadUnitsOfMeasure() {
        UnitOfMeasure packOperationUom = viewModel.getPackOperationUom();
        if (packOperationUom != null) {
            // Before 18.2, every unit in the pack operation unit's category is offered, and the
            // current quantity is converted into the picked unit. From 18.2 on, only the product's
            // unit ids plus the pack operation's own unit are offered. The set drops the duplicate
            // if the pack operation's unit is already in that list.
            if(!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                Object[] domain = {OEDomain.eq("category_id", packOperationUom.getCategoryId().getKey())};
                ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), domain)
                        .setSinglePickerListener(uom -> {
                            analyticsEvent("uom_selected");

                            // Read before updateCurrentUom so the conversion goes from the old
                            // unit to the new one.
                            UnitOfMeasure previousUom = viewModel.getCurrentUom();
                            UnitOfMeasure newUom = new UnitOfMeasure(uom);
                            viewModel.updateCurrentUom(newUom);

                            setInitialNumPadValue(ValueHelper.convertUoM(previousUom, newUom, viewModel.getCurrentQuantity()));

                        }).show(mActivity.getSupportFragmentManager(), "Dialog");
            } else {
                List<Integer> productUomIds = viewModel.getProductUomIds();
                // With no product unit ids, no picker is shown at all.
                if(!ValueHelper.isEmpty(productUomIds)) {
                    Set<Integer> categoryUomIds = new HashSet<>(productUomIds);
                    categoryUomIds.add(packOperationUom.getId());
                    Object[] domain = {OEDomain.in("id", categoryUomIds.toArray())};
                    ModelPickerDialogFragment fragment = ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), domain);
                    fragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
                        @Override
                        public void pickedSingleModel(ErpIdPair data) {
                            // An empty selection leaves the unit unchanged.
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

    private void showInfoQtyDialog(String title, Float done, Float scrapped, Float back) {
        analyticsEvent("info_qty_dialog");
        // Argument order is scrapped, back, done, and it must match the placeholders in
        // info_qty_format. A null Float prints as "null". Newlines become <br> tags.
        String message = mActivity.getString(R.string.info_qty_format, String.valueOf(scrapped), String.valueOf(back), String.valueOf(done)).replaceAll("\n", "<br>");

        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .show();
    }

    /**
     * Rounds half up to the unit's digit count. For example, with 3 digits, 1.23456 becomes 1.235
     * and 2.0005 becomes 2.001. The result is a float again, so it may not hold that decimal
     * exactly.
     */
    private float scale(float value) {
        return BigDecimal.valueOf(value)
                .setScale(getCountOfDigits(), RoundingMode.HALF_UP)
                .floatValue();
    }

    private int getCountOfDigits() {
        UnitOfMeasure packOperationUom = viewModel.getPackOperationUom();
        if(packOperationUom != null) {
            return packOperationUom.getCountOfDigits();
        }
        // Falls back to 3 digits when no pack operation unit is known.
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

        // Scoped to the activity, so this state is shared with other fragments of the same
        // activity and outlives this fragment's view.
        viewModel = new ViewModelProvider(mActivity).get(WarehouseTransferViewModel.class);

        WarehouseTransferScreenArgs screenArgs = viewModel.getScreenArgs();
        // Only a single picking (no wave) gets a details view model, keyed by picking id. In a
        // wave it stays null, and the merged flows below fall back to viewModel alone.
        if(screenArgs.getWaveId() == null) {
            stockPickingDetailsViewModel = new GlobalViewModelProvider(StockPickingDetailsViewModel.getFactory(screenArgs.getStockPickingType(), screenArgs.getPicking()))
                    .get(new ViewModelKey<>(StockPickingDetailsViewModel.class, screenArgs.getPicking().getId()));

            // Make sure that current transfer will listen and reload when picking started somewhere else
            FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(stockPickingDetailsViewModel.getStartTransferEvent(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onStartTransferEvent);
        }

        setupSnapshotScanShortCircuit();
        if (screenArgs.getOpenNumpadCamera()) {
            binding.numPad.showCameraView();
        }

        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPicking(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::onPickingChanged);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getMarkAsReceivedState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setMarkAsReceivedButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getInitialItems(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.updateInitialStates(state));

        // Collected only while STARTED, unlike most streams here, which run from CREATED.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getTeamModeSessionEnds(), getViewLifecycleOwner(), Lifecycle.State.STARTED, viewModel::onBlindTeamPickingSessionEnds);

        // When a details view model exists, actions and loading state from both view models feed
        // the same handlers.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(stockPickingDetailsViewModel != null ? FlowKt.merge(stockPickingDetailsViewModel.getWarehouseTransferScreenAction(), viewModel.getWarehouseTransferScreenAction()) : viewModel.getWarehouseTransferScreenAction(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::processWarehouseTransferScreenAction);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(stockPickingDetailsViewModel != null ? FlowKt.merge(stockPickingDetailsViewModel.getLoadingState(), viewModel.getLoadingState()) : viewModel.getLoadingState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, loading -> binding.numPad.setLoading(loading));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getTransferData(), getViewLifecycleOwner(), Lifecycle.State.CREATED, data -> binding.numPad.updateTransferData(data));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getSourceLocationButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setSourceLocationButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getProductButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setProductButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getLotButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setLotButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getSerialButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setSerialButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getDestinationLocationButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setDestinationLocationButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPackOperationDataState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setPackOperationState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getDestinationPackageButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setDestinationPackageButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getDestinationContainerButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setDestinationContainerButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getCustomerButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setCustomerButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getConfirmButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setConfirmButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPackagingInfoState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setPackagingInfoState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getSourcePackageButtonState(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setSourcePackageButtonState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPackageLevel(), getViewLifecycleOwner(), Lifecycle.State.CREATED, state -> binding.numPad.setPackageLevelState(state));
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getPickingNoteUiData(), getViewLifecycleOwner(), Lifecycle.State.CREATED, this::showPickingNoteIfNeeded);
        // Collected only while RESUMED, so the product note is shown only on a visible, active
        // screen.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getProductNote(), getViewLifecycleOwner(), Lifecycle.State.RESUMED, this::showProductNoteIfNeeded);
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getWarehouse(), getViewLifecycleOwner(), Lifecycle.State.CREATED, warehouse -> binding.numPad.updateWarehouseInfo(warehouse));
        // Kept collected for the life of the view. Values are ignored here.
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getTransferProductData(), getViewLifecycleOwner(), Lifecycle.State.CREATED, stockProductData -> { });
        FlowUtilsKt.wrapFlowAsCallbackWithLifecycle(viewModel.getScanSearchRecordsConfig(), getViewLifecycleOwner(), Lifecycle.State.CREATED, config -> binding.numPad.setScanSearchRecordsConfig(config));
        binding.numPad.setExpectedScanRecordsFilter(getExpectedScanSearchResultFilter());

        loadWarehouse();

        // The matched product's line is opened once. The scanned code is then cleared so it is not
        // applied again.
        if (stockPickingDetailsViewModel != null) {
            viewModel.openLineByProductIdIfNeeded(stockPickingDetailsViewModel.getProductIdFromMatchedOperation());
            stockPickingDetailsViewModel.setOpenItemByScannedCode(null);
        }

    }

    /**
     * Rebuilds the screen for a transfer started elsewhere. The new args are set first, so the
     * reset, the buttons and the warehouse load after it all work on the new transfer. The
     * quantity shown goes back to zero.
     */
    private void onStartTransferEvent(StartTransferEvent event) {
        WarehouseTransferScreenArgs args = StartTransferEventKt.toWarehouseTransferScreenArgs(event, true);
        viewModel.setScreenArgs(args);
        binding.numPad.setQty("0");
        viewModel.reset();
        initButtons();
        loadWarehouse();
    }

    /**
     * The title is refreshed before the rest of the UI whenever the picking changes.
     */
    private void onPickingChanged(StockPicking picking) {
        mActivity.setActionBarTitle(getActionBarTitle());
        refreshUI();
    }

}
