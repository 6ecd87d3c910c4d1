/*
 * Shows the lines of one sale or purchase order and lets the user add, change, swipe away and save
 * them against the ERP server. Products arrive through the manual picker or a barcode scan and are
 * resolved by loadProduct or verifyDecimal. They then pass through processUnitOfMeasure to either
 * the quantity dialog or createLineWithoutDialog, while prices, taxes and packaging come from
 * server onchange calls built by updateLineQuantity and updateLineTaxes. The adapter's item list,
 * mOrder and mTaxesIds are shared by these paths, so setupAdapter must run before any method that
 * reads mAdapter. applyLines turns the list into one order update; confirm and delete go through
 * WarehouseService.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentSoLinesBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.domain.OEDomainWrapper;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.SaleOrderInfoActivity;
import com.bririzo.merp.ui.warehouse.SaleOrderLinesActivity;
import com.bririzo.merp.ui.warehouse.SalesOrdersListActivity;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.adapters.SaleLinesAdapterSettings;
import com.bririzo.merp.ui.warehouse.adapters.SaleLinesRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.domain.GetSoLineDataUseCase;
import com.bririzo.merp.ui.warehouse.domain.SoLineData;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrderLine;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.remote.cache.SaleOrdersCacheService;
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl;
import com.bririzo.merp.ui.warehouse.repositories.SaleOrderRepositoryImpl;
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.FlowUtilsKt;
import com.bririzo.merp.util.UiState;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kotlinx.coroutines.flow.Flow;

import org.apache.http.Header;

/**
 * Swipe-to-delete comes through RecyclerItemTouchHelperListener. setupAdapter attaches a
 * left-swipe helper that reports to onSwiped, which hides the line at once and delays the server
 * delete so it can still be undone.
 */
public class SaleOrderLinesFragment extends BaseScannerFragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    public static final String TAG = SaleOrderLinesFragment.class.getName();

    /**
     * Argument keys written by newInstance and read back in onCreate; the selection state uses the
     * list activity's own key instead of a constant declared here.
     */
    private static final String EXTRA_ORDER_TYPE = "SaleOrderLinesFragment.EXTRA_ORDER_TYPE";
    private static final String ARG_SALE_ORDER = "SaleOrderLinesFragment.ARG_SALE_ORDER";

    /**
     * Keys for onSaveInstanceState. The current-items key is only written once an adapter exists,
     * so onViewCreated can read null for it and then decides by mInitialLines whether to load from
     * the server.
     */
    private static final String SAVE_STATE_ORDER = "SAVE_STATE_ORDER";
    private static final String SAVE_STATE_CURRENT_ITEMS = "SAVE_STATE_CURRENT_ITEMS";

    /**
     * Request code for the camera scanner that createDraftLine opens when a follow-up scan is
     * wanted.
     */
    protected static final int REQUEST_CODE_SCAN = 1;

    /**
     * Current order. It is set from the arguments in onCreate, replaced from saved state in
     * onViewCreated, and replaced again by loadSaleOrder after the edit screen returns; most
     * methods dereference it without a null check.
     */
    private Order mOrder;
    private SaleLinesRecyclerAdapter mAdapter;

    /**
     * Server line ids known at creation, never null after onCreate; an empty list tells
     * onViewCreated there is nothing to fetch.
     */
    private List<ErpId> mInitialLines;
    /**
     * Backing list handed to the adapter by setupAdapter; loadLines replaces it with freshly
     * parsed records before the adapter is built.
     */
    ArrayList<OrderLine> mOrderLines;
    /**
     * Becomes true only inside setupAdapter, so isLoadComplete stays false while loadLines is
     * still waiting for the server.
     */
    private boolean isDataLoaded;

    private OrderType mOrderType;

    /**
     * Default unit price that createDraftLine uses for sales lines whose record has no price_unit;
     * purchase lines default to zero instead.
     */
    float mPrice;
    /**
     * Tax id to tax name map shared with the adapter for display. createDraftLine and updateTaxes
     * add entries, and a later name overwrites an earlier one for the same id.
     */
    final HashMap<Long, String> mTaxesIds = new HashMap<>();

    /**
     * Selection state from the list screen, sent back unchanged by navigateToMainList so the list
     * reopens with the same filter.
     */
    private int mFilterState;

    /**
     * Default continuation once a product, its unit of measure, taxes and packagings are known;
     * loadProduct, verifyDecimal and processScanResult hand their results to it.
     */
    private final ProcessUomCallback processUomCallback = this::processUnitOfMeasure;

    /**
     * Runs on the main thread. onSwiped posts delayed messages whose what is the swiped position
     * and whose obj is the line's server id, and undoItem cancels them by that position before
     * they fire.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ErpId produceId = (ErpId) msg.obj;
            //Send request on server
            removeLine(produceId);
        }
    };

    FragmentSoLinesBinding binding;

    /**
     * When true after createDraftLine adds a line, the next input (picker or camera) opens
     * immediately; createLineWithoutDialog clears it before creating its line.
     */
    boolean isNewInputRequire;
    /**
     * Picks which input createDraftLine reopens: the product picker when true, the camera scanner
     * otherwise. Set by the manual add button.
     */
    private boolean isManualInputLast;

    /**
     * Produces the flow of product, unit of measure, taxes, applied taxes, packagings and a
     * prefilled line that loadProduct collects.
     */
    private final GetSoLineDataUseCase getSoLineDataUseCase = new GetSoLineDataUseCase(
            new InfoRepositoryImpl(), new SaleOrderRepositoryImpl()
    );

    /**
     * Result of the order edit screen. Only result code 101 with data is acted on, and the order
     * is written to the server only when the returned order has a customer.
     */
    private final ActivityResultLauncher<Intent> editSaleOrderResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == 101 && result.getData() != null) {
                    // The extra holds the order as a plain field map; it is rebuilt into a
                    // SaleOrder before anything else reads it.
                    final Map<String, Object> saleOrder = (Map<String, Object>) result
                            .getData()
                            .getSerializableExtra("SaleOrderInfoActivity.EXTRA_ORDER");
                    if (!ValueHelper.isEmpty(saleOrder)) {
                        mOrder = new SaleOrder(new ErpRecord(saleOrder));
                        if (!ValueHelper.isEmpty(mOrder.getCustomer())) {
                            // Flattens id-name pairs for the update call: every field except
                            // order_line whose value converts to an ErpIdPair is replaced by the
                            // pair's key. Example: partner_id holding the pair (7, name) becomes
                            // 7, while a plain text field stays as it is.
                            final Map<String, Object> fields = Stream.of(mOrder.toMap())
                                    .map(entity -> {
                                        if (!entity.getKey().equals("order_line")) {
                                            final ErpIdPair value = ValueHelper.dataToErpIdPair(entity.getValue());
                                            if (!ValueHelper.isEmpty(value)) {
                                                entity.setValue(value.getKey());
                                            }
                                        }
                                        return entity;
                                    })
                                    .collect(Collectors.toMap(
                                            Map.Entry::getKey,
                                            Map.Entry::getValue
                                    ));
                            // updateSaleOrder writes these fields, then reloads the order and its
                            // lines, which rebuilds the adapter.
                            updateSaleOrder(new ErpRecord(fields));
                        }
                    }

                }
            }
    );

    /**
     * Only place where the arguments read in onCreate are set; onCreate calls getArguments without
     * a null check, so the fragment has to be created through this method.
     */
    public static SaleOrderLinesFragment newInstance(Order order, int state, OrderType orderType) {
        final SaleOrderLinesFragment fragment = new SaleOrderLinesFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SALE_ORDER, order);
        bundle.putSerializable("SalesOrdersListActivity.EXTRA_STATE_SELECTION", state);
        bundle.putSerializable(EXTRA_ORDER_TYPE, orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public boolean isLoadComplete() {
        return isDataLoaded;
    }

    /**
     * Zero until setupAdapter has built the adapter; the save button uses zero to offer cancelling
     * an empty order.
     */
    public int getTotalLines() {
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    /**
     * A line counts as unsaved when it has no server id or carries the changed flag. Needs the
     * adapter to exist, because it reads mAdapter directly.
     */
    public boolean haveNotSavedLine() {
        for (OrderLine orderLine : mAdapter.getItems()) {
            if (orderLine.getId() == null || orderLine.isChanged()) return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as mOrder, mAdapter and mTaxesIds across
        // configuration changes; the view binding is still rebuilt each time.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        setSearchProfile(mPackagingTypeProfile, mProductProfile);

        mOrder = (Order) getArguments().getSerializable(ARG_SALE_ORDER);
        mOrderType = (OrderType) getArguments().getSerializable(EXTRA_ORDER_TYPE);
        mFilterState = getArguments().getInt("SalesOrdersListActivity.EXTRA_STATE_SELECTION", 0);

        // An order with no line ids gets an empty list rather than null, so later checks only need
        // isEmpty.
        if(ValueHelper.isEmpty(mOrder.getOrderLinesIds())){
            mInitialLines = new ArrayList<>();
        }else {
            mInitialLines = mOrder.getOrderLinesIds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so a contrast-mode change made in settings shows up without
        // rebuilding the adapter.
        applyAdapterSettings();
    }

    /**
     * Does nothing before setupAdapter, which calls it again once the adapter exists.
     */
    private void applyAdapterSettings(){
        if (mAdapter != null){
            final SaleLinesAdapterSettings settings = new SaleLinesAdapterSettings(ErpPreference.isContrastMode(mActivity));
            mAdapter.setSettings(settings);
        }
    }

    /**
     * Fetches the order's line records, collects their distinct tax ids, resolves the tax names
     * through loadTaxesByIds, and only then builds the adapter. Both the tax success and tax
     * failure paths build the adapter, so a failed tax lookup only loses the names; a failed line
     * request only hides the progress and leaves no adapter.
     */
    private void loadLines(){
        // Load Sale Order lines
        final ErpDataService dataService = ErpService.getInstance().getDataService();
        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        dataService.loadModelData(mOrder.getLineModel(), mOrder.getOrderLinesIds(),
                OrderLine.fields(mOrder.isSalesOrder() ? SaleOrderLine.getFields() : PurchaseOrderLine.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        DialogUtil.hideDialog(progress);
                        // Used as a set of tax ids; the null values are placeholders and only the
                        // keys are read.
                        final HashMap<Long, String> ids = new HashMap<>();
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            //Prefetch taxes names in background if not exists
                            for(OrderLine line: OrderLine.fromRecords(response.getResult(), mOrder.isSalesOrder())) {
                                line.getTaxId().ifPresent(list -> {
                                    list.stream().filter(id -> !ids.containsKey(id)).forEach(id -> ids.put(id, null));
                                });
                            }
                        }

                        // With no taxes on any line this list is empty, and loadTaxesByIds then
                        // runs its success path straight away with whatever the cache holds for no
                        // ids.
                        final List<ErpId> idList = Stream.of(ids.keySet()).map(ErpId::new).toList();
                        loadTaxesByIds(idList, taxes -> {
                            mOrderLines = OrderLine.fromRecords(response.getResult(), mOrder.isSalesOrder());
                            setupAdapter();
                            // updateTaxes writes into the adapter, so it has to follow
                            // setupAdapter.
                            updateTaxes(new ArrayList<>(taxes));
                        }, () -> {
                            mOrderLines = OrderLine.fromRecords(response.getResult(), mOrder.isSalesOrder());
                            setupAdapter();
                        });
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        DialogUtil.hideDialog(progress);
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Recomputes the order total on the server through updateSubtotal and shows it in
     * SaleOrderLinesActivity; other host activities ignore the result. Runs after every adapter
     * change through the observer registered in setupAdapter.
     */
    private void updateToolbarStatus() {
        updateSubtotal(new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                if (getActivity() instanceof  SaleOrderLinesActivity) {
                    double total = 0;
                    // Two result shapes are handled. When order_line is returned, each command is
                    // a list and every map inside it with a Double price_total is summed;
                    // otherwise amount_total is used. Example: [[0, 0, {price_total: 10.0}], [0,
                    // 0, {price_total: 2.5}]] gives 12.5. Totals that are not Double are skipped.
                    if(response.result.getValue().containsKey("order_line")) {
                        Object orderLinesObj = response.result.getValue().get("order_line");
                        if (orderLinesObj instanceof List) {
                            List<Object> orderLines = (List<Object>) orderLinesObj;
                            for(Object lineObj: orderLines) {
                                if (lineObj instanceof  List) {
                                    final List<Object> list = (List<Object>) lineObj;
                                    for (Object objLine: list) {
                                        if (objLine instanceof Map) {
                                            final Map<String, Object> line = (Map<String, Object>) objLine;
                                            if (line.containsKey("price_total")) {
                                                final Object priceTotalObj = line.get("price_total");
                                                if (priceTotalObj instanceof Double) {
                                                    total += (Double) priceTotalObj;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if(response.result.getValue().containsKey("amount_total")) {
                        final Double totalObj = (Double) response.result.getValue().get("amount_total");
                        // A missing amount_total value shows as zero.
                        total = (totalObj != null) ? totalObj : 0;
                    }

                    ((SaleOrderLinesActivity) getActivity()).updateTotal((float) total);
                }
            }
        });

    }

    /**
     * Unit-of-measure field name for the current order kind, as OrderLine defines it.
     */
    private String uomField() {
        return OrderLine.getProductUomField(mOrder.isSalesOrder());
    }

    final String packagingField() {
        return OrderLine.getPackagingField(mOrder.isSalesOrder());
    }

    /**
     * Wraps a record in the line class matching the order kind, so field-name helpers such as
     * getTaxField and getProductUomField answer for that kind.
     */
    final OrderLine orderLine(ErpRecord record) {
        if (mOrder.isSalesOrder()) {
            return new SaleOrderLine(record);
        } else {
            return new PurchaseOrderLine(record);
        }
    }

    /**
     * Sales and purchase lines store their taxes under different field names; every tax read and
     * write here goes through this method or the line's own getTaxField.
     */
    private String getTaxField() {
        if (mOrder.isSalesOrder()) {
            return OrderLine.getTaxIdSOField();
        } else {
            return OrderLine.getTaxIdPOField();
        }
    }

    /**
     * Builds a throwaway order record in which every adapter line is a create operation and the
     * order totals are zeroed, then asks the server's onchange for order_line so it recomputes
     * totals without saving anything. Requires the adapter and the order's currency to exist.
     */
    private void updateSubtotal(JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler) {
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ArrayList<Object> lines = new ArrayList<>();
        for (OrderLine line : mAdapter.getItems()) {
            ErpRecord lineOrigin = new ErpRecord();
            // The quantity key differs by kind, product_uom_qty for sales and product_qty for
            // purchases; the same choice recurs in every payload built here.
            lineOrigin.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", line.getQuantity());
            lineOrigin.put("price_unit", line.getPriceUnit());
            // Line totals are sent only when isV14 reports true.
            if (ErpService.getInstance().isV14()) {
                lineOrigin.put("price_total", line.getPriceTotal());
                lineOrigin.put("price_subtotal", line.getPriceSubtotal());
            }
            lineOrigin.put(getTaxField(), line.get(getTaxField()));
            lines.add(new OE2ManyCreateOperation(lineOrigin));
        }
        ErpRecord origin = new ErpRecord();
        origin.put("currency_id", mOrder.getCurrency().getKey());
        origin.put("amount_total", 0);
        origin.put("amount_tax", 0);
        origin.put("amount_untaxed", 0);
        origin.put("order_line", lines);
        final boolean isV17 = ErpService.getInstance().isV17();
        HashMap<String, Object> fieldsMap = new HashMap<>();
        // Field-spec marks differ by server version: V17 gets a fresh Object for each requested
        // field, older versions a string. Per-line price_total is requested only when isV13 is
        // true, as order_line itself on V17 and as the dotted order_line.price_total path
        // otherwise.
        fieldsMap.put("amount_total", isV17 ? new Object() : "");
        if (ErpService.getInstance().isV13()) {
            if (isV17) {
                fieldsMap.put("order_line", new Object());
            } else {
                fieldsMap.put("order_line.price_total", "1");
            }
        }
        // The handler gets the raw onchange result; updateToolbarStatus reads either per-line
        // totals or amount_total from it.
        dataService.callOnChangeFunction(mOrder.getModel(), origin, new Object[]{"order_line"}, fieldsMap,
                ErpService.getInstance().getSession().getUserContext(), handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSoLinesBinding.inflate(inflater, container, false);
        // Manual add opens a product picker limited by getDomain, then loads the chosen product
        // through the same loadProduct path a scan uses.
        binding.manualProductInput.setOnClickListener(v -> {
            Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "click_on_add_product_btn");
            // Remembered so createDraftLine reopens the picker instead of the camera when a
            // follow-up input is wanted.
            isManualInputLast = true;
            ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("product.product")
                    .setDomain(getDomain());
            dialog.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
                        @Override
                        public void pickedSingleModel(ErpIdPair value) {
                            Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "manual_product_pick");
                            expectedBarcodeScan();
                            final ErpRecord data = new ErpRecord(value);
                            loadProduct(data, processUomCallback);
                        }
                    });
            dialog.show(mActivity.getSupportFragmentManager(), "dialog");
        });

        // With no lines the user is offered to cancel the order; with unsaved lines they are sent
        // to the server; otherwise the tap does nothing.
        binding.saveQuotationBtn.setOnClickListener(v -> {
            Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "save_quotation_btn_click");
            if (getTotalLines() == 0) {
                buildCancelDialog();
            } else if (haveNotSavedLine()) {
                applyLines();
            }
        });

        String state = mOrder.getState();
        // Locked orders get no manual add button; handleScannedCode also drops scans for them.
        if (!mOrder.isOrderLocked()) {
            binding.manualProductInput.setVisibility(View.VISIBLE);
        } else {
            binding.manualProductInput.setVisibility(View.GONE);
        }
        if (mOrder.isSalesOrder()) {
            // The label follows the state: confirmed or done orders say order, others say
            // quotation or request for quotation.
            binding.saveQuotationBtn.setText(SaleOrderState.SALE.getValue().equals(state) || SaleOrderState.DONE.getValue().equals(state) ? R.string.save_sales_order : R.string.save_quotation);
        } else {
            binding.saveQuotationBtn.setText(PurchaseOrderState.PURCHASE.getValue().equals(state) || PurchaseOrderState.DONE.getValue().equals(state) ? R.string.save_purchase_order : R.string.save_request_for_quotation);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over the arguments: the order and its unsaved items come back as they
        // were at save time.
        if (savedInstanceState != null) {
            mOrder = (Order) savedInstanceState.getSerializable(SAVE_STATE_ORDER);
            //noinspection unchecked
            mOrderLines = (ArrayList<OrderLine>) savedInstanceState.getSerializable(SAVE_STATE_CURRENT_ITEMS);
        } else {
            mOrderLines = new ArrayList<>();
        }

        // Builds the adapter at once when the order has no server lines or restored lines exist;
        // otherwise the lines are fetched first. Example: a new order with no line ids shows an
        // empty list, while an existing one with three ids calls loadLines.
        if (ValueHelper.isEmpty(mInitialLines) ||  !ValueHelper.isEmpty(mOrderLines)) {
            setupAdapter();
        } else {
            loadLines();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released with the view; code that reaches binding, such as
        // createDraftLine or setupAdapter, expects the view to exist.
        binding = null;
    }

    /**
     * Edit is offered for sales orders only. Confirm is visible only while the order's state
     * equals the sale draft state value, for both order kinds, and is hidden when there is no
     * order.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem editItem = menu.findItem(R.id.id_menu_edit);
        if (editItem != null) {
            editItem.setVisible(mOrder != null && mOrder.isSalesOrder());
        }

        final MenuItem confirmItem = menu.findItem(R.id.id_menu_confirm);
        if (confirmItem != null) {
            if (mOrder != null) {
                final boolean isDraft = SaleOrderState.DRAFT.getValue().equals(mOrder.getState());
                confirmItem.setVisible(isDraft);
                confirmItem.setTitle(mOrder.isSalesOrder() ? R.string.confirm : R.string.confirm_sale);
            } else {
                confirmItem.setVisible(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sale_order_lines_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        // Edit launches the order info screen with the current order as defaults; its result is
        // handled by editSaleOrderResult.
        if (id == R.id.id_menu_edit) {

            Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "edit_menu_item_click");
            ErpRecord def = null;
            if (mOrder != null) {
                def = new ErpRecord(mOrder);
            }
            editSaleOrderResult.launch(SaleOrderInfoActivity.newInstance(mActivity, def));
            return true;
        } else if (id == R.id.id_menu_confirm) {
            if (mOrder != null) {
                Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "confirm_menu_item_click");
                askConfirmOrder(mOrder);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restricts the product picker to products that can be sold or bought, matching the order
     * kind.
     */
    private Object[] getDomain() {
        return mOrder.isSalesOrder() ?
                new Object[]{OEDomain.eq("sale_ok", true)}
                : new Object[]{OEDomain.eq("purchase_ok", true)};
    }

    /**
     * Maps applied tax ids to id-name pairs in the order of the ids; ids missing from taxes are
     * dropped, and a repeated id gives a repeated pair. Example: ids [3, 9] with taxes [(9, B),
     * (3, A)] give [(3, A), (9, B)]; an absent Optional gives an empty list.
     */
    private List<ErpIdPair> getAppliedTaxes(Optional<List<Long>> appliedTaxIds, ArrayList<ErpIdPair> taxes) {
        List<ErpIdPair> appliedTaxesIdPairs = new ArrayList<>();
        if (appliedTaxIds.isPresent()) {
            for (Long id : appliedTaxIds.get()) {
                for (ErpIdPair idPair : taxes) {
                    if (idPair.getKey().longValue() == id.longValue()) {
                        appliedTaxesIdPairs.add(idPair);
                        break;
                    }
                }
            }
        }
        return appliedTaxesIdPairs;
    }

    /**
     * Adds a scanned or picked product without asking for a quantity. The quantity is the record's
     * quantity or 1; an onchange fills price, taxes and packaging, and the resulting line is
     * handed to mergeItems and then createDraftLine.
     */
    private void createLineWithoutDialog(final ErpRecord data, final ArrayList<ErpIdPair> taxes,
                                         Optional<List<Long>> appliedTaxIds, OrderLine line) {
        // Cleared so createDraftLine does not open a follow-up input for this line.
        isNewInputRequire = false;
        final float quantity = data.contains("quantity") ? data.getFloatValue("quantity") : 1;

        BiConsumer<OrderLine, ProgressDialog> finalLine = (line1, progressDialog) -> {
            List<ErpIdPair> appliedTaxIdPairs = getAppliedTaxes(appliedTaxIds, taxes);

            // No clicked line is passed, so mergeItems finds no match, hides the progress dialog
            // and returns false; on this path a new draft line is created every time.
            if (!mergeItems(data, quantity, appliedTaxIdPairs, null, line1, progressDialog)) {
                createDraftLine(data, quantity, appliedTaxIdPairs, line1.getProductPackaging(), line1);
            }
        };
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        // updateLineQuantity reads the product from the line, so it must be set before the call.
        line.put("product_id", new ErpIdPair(data.getId(), data.getName()));
        updateLineQuantity(line, quantity, data,
                result -> {
                    // Prefers the server's computed line; if the server left the description
                    // empty, the local line's name is kept. An empty result falls back to the
                    // local line unchanged.
                    if (!ValueHelper.isEmpty(result.getValue())) {
                        OrderLine orderLine = orderLine(new ErpRecord(result.getValue()));
                        if (ValueHelper.isEmpty(orderLine.getName())) {
                            String name = line.getName();
                            if (!ValueHelper.isEmpty(name)) {
                                orderLine.put("name", name);
                            }
                        }
                        finalLine.accept(orderLine, progressDialog);
                    } else {
                        finalLine.accept(line, progressDialog);
                    }
                },
                () -> DialogUtil.hideDialog(progressDialog)
        );
    }

    /**
     * Opens the quantity dialog. clickedLinePair is null for a new product and holds the tapped
     * line with its adapter position when an existing line is edited.
     */
    private void inputCountDialog(ErpRecord data, boolean isEach,
                                  ArrayList<ErpIdPair> taxes, Optional<List<Long>> appliedTaxIds,
                                  List<ErpIdPair> packagings, ErpIdPair defaultPackaging,
                                  float packagingQuantity, OrderLine line,
                                  Pair<OrderLine, Integer> clickedLinePair) {

        Events.eventSaleOrPurchaseOrderLines(line.isSalesLine(), "open_input_count_dialog");
        SaleOrderCountDialogFragment fm = SaleOrderCountDialogFragment.newInstance(
                data,
                isEach,
                taxes,
                packagings,
                defaultPackaging,
                packagingQuantity,
                mOrder.isSalesOrder());
        fm.setAppliedTaxes(appliedTaxIds);
        fm.setClickedLinePair(clickedLinePair);
        fm.setButtonsClickListener(new SaleOrderCountDialogButtonsListener(this, line, data, clickedLinePair));
        fm.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Asks the server to recompute a line with the tax field as the trigger. The order context and
     * product fields match updateLineQuantity, but the line's own tax ids and price fields are
     * sent too, so the server works from the current prices. Neither callback runs when the result
     * is null.
     */
    private void updateLineTaxes(OrderLine line, float quantity, ErpRecord data, Consumer<ErpOnChangeResult> onSuccess, Runnable onFailure) {
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord origin = new ErpRecord();
        LinkedHashMap<String, Object> ordersMap = new LinkedHashMap<>();
        // A customer is required; getCustomer is dereferenced without a check here and in the
        // other onchange builders.
        ordersMap.put("partner_id", mOrder.getCustomer().getKey().longValue());
        ordersMap.put("date_order", ValueHelper.getDateToPutOdoo(mOrder.getCreateDate()));

        if (mOrder.isSalesOrder()) {
            final ErpIdPair priceList = mOrder.getPriceList();
            if (!ValueHelper.isEmpty(priceList)) {
                ordersMap.put("pricelist_id", priceList.getKey().longValue());
            }
            ordersMap.put("payment_term_id", mOrder.getIdFromIdPair("payment_term_id"));
        }

        if (ErpService.getInstance().getSession() != null) {
            ordersMap.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }

        origin.put("product_id", line.getProduct().getKey());
        origin.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", quantity);
        origin.put("order_id", ordersMap);
        origin.put("name", Boolean.TRUE);
        line.getTaxId().ifPresent(ids -> origin.put(line.getTaxField(), ids));
        origin.put(getTaxField(), line.get(getTaxField()));

        if (data != null) {
            ProductVariant product = new ProductVariant(data);
            ErpIdPair unitOfMeasure = product.getUnitOfMeasureForOrder(mOrder.isSalesOrder());
            if (!ValueHelper.isEmpty(unitOfMeasure)) {
                origin.put(uomField(), unitOfMeasure.getKey());
            }
        }

        // Unlike updateLineQuantity, this sends packaging for every V15-and-higher server, without
        // the SaaS 18.2 exception and without sending false for an empty packaging.
        if (ErpService.getInstance().isV15AndHigher()) {
            if (!ValueHelper.isEmpty(line.getProductPackaging())) {
                origin.put(packagingField(), line.getProductPackaging().getKey());
            }
            origin.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
        }

        if (ErpService.getInstance().isV16AndHigher() && !mOrder.isSalesOrder()) {
            origin.put("price_unit", 0);
        }
        // These puts come after the earlier ones, so the line's tax ids (or an empty list) and its
        // current prices are what the server receives for those keys.
        origin.put(line.getTaxField(), line.getTaxId().orElse(Collections.emptyList()));
        origin.put("price_unit", line.getPriceUnit());
        origin.put("price_subtotal", line.getPriceSubtotal());
        origin.put("price_total", line.getPriceTotal());
        dataService.callOnChangeFunction(mOrder.getLineModel(), origin, new Object[]{line.getTaxField()},
                getOnchangeFieldsMap(),
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        if (response.result != null) {
                            onSuccess.accept(response.result);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }
                });

    }

    /**
     * The trigger field defaults to getField: product_qty for purchases on V14 and higher,
     * product_id otherwise.
     */
    final void updateLineQuantity(OrderLine line, float quantity, ErpRecord data,
                                  Consumer<ErpOnChangeResult> onSuccess, Runnable onFailure) {
        updateLineQuantity(line, quantity, data, getField(), onSuccess, onFailure);
    }

    /**
     * Lists the line fields the onchange should return. The mark is a fresh Object on V17 and the
     * string 1 before it, except price_subtotal, which gets an empty string before V17. Packaging
     * fields are requested only on V15 and higher and not on SaaS 18.2 and higher.
     */
    private HashMap<String, Object> getOnchangeFieldsMap() {
        final HashMap<String, Object> m = new HashMap<>();
        final Object nullMark = ErpService.getInstance().isV17() ? new Object() : "1";
        m.put("product_id", nullMark);
        m.put("price_unit", nullMark);
        m.put("price_subtotal", ErpService.getInstance().isV17() ? new Object() : "");
        m.put("name", nullMark);
        m.put("discount", nullMark);
        m.put(getTaxField(), nullMark);
        m.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", nullMark);
        m.put(uomField(), nullMark);
        if (ErpService.getInstance().isV15AndHigher() && !ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            m.put(packagingField(), nullMark);
            m.put(OrderLine.getPackagingQtyField(), nullMark);
        }
        return m;
    }

    /**
     * Core line onchange. It builds the order context (customer, date, pricelist and payment term
     * for sales, company when a session exists) and the line values, then asks the line model to
     * react to callbackField. The success consumer runs only with a non-null result; server or
     * transport errors run onFailure.
     */
    final void updateLineQuantity(OrderLine line, float quantity, ErpRecord data, String callbackField,
                                  Consumer<ErpOnChangeResult> onSuccess, Runnable onFailure) {
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord origin = new ErpRecord();
        LinkedHashMap<String, Object> ordersMap = new LinkedHashMap<>();
        ordersMap.put("partner_id", mOrder.getCustomer().getKey().longValue());
        ordersMap.put("date_order", ValueHelper.getDateToPutOdoo(mOrder.getCreateDate()));
        if (mOrder.isSalesOrder()) {
            if (mOrder.getPriceList() != null) {
                ordersMap.put("pricelist_id", mOrder.getPriceList().getKey().longValue());
            }
            ordersMap.put("payment_term_id", mOrder.getIdFromIdPair("payment_term_id"));
        }

        if (ErpService.getInstance().getSession() != null) {
            ordersMap.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }

        // line.getProduct must be non-null; callers set product_id on the line before calling.
        origin.put("product_id", line.getProduct().getKey());
        origin.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", quantity);
        origin.put("order_id", ordersMap);
        origin.put("name", Boolean.TRUE);
        // Tax ids are sent under the line's own field first, then the value under this fragment's
        // tax field is put, so when both names match the second put decides.
        line.getTaxId().ifPresent(ids -> origin.put(line.getTaxField(), ids));
        origin.put(getTaxField(), line.get(getTaxField()));

        // With product data, the line's unit of measure is taken from the product for this order
        // kind; without it no unit is sent.
        if (data != null) {
            ProductVariant product = new ProductVariant(data);
            ErpIdPair unitOfMeasure = product.getUnitOfMeasureForOrder(mOrder.isSalesOrder());
            if (!ValueHelper.isEmpty(unitOfMeasure)) {
                origin.put(uomField(), unitOfMeasure.getKey());
            }
        }

        // When the trigger is the packaging field and the line has no packaging, false is sent so
        // the request carries an explicit empty packaging.
        if (ErpService.getInstance().isV15AndHigher() && !ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            if (!ValueHelper.isEmpty(line.getProductPackaging())) {
                origin.put(packagingField(), line.getProductPackaging().getKey());
            } else if (callbackField.equals(packagingField())) {
                origin.put(packagingField(), false);
            }
            origin.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
        }
        // Purchase lines on V16 and higher send a zero price_unit in this request.
        if (ErpService.getInstance().isV16AndHigher() && !mOrder.isSalesOrder()) {
            origin.put("price_unit", 0);
        }
        dataService.callOnChangeFunction(mOrder.getLineModel(), origin, new Object[]{callbackField},
                getOnchangeFieldsMap(),
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        if (response.result != null) {
                            onSuccess.accept(response.result);
                        }
                    }


                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Onchange trigger for quantity changes: purchase orders on V14 and higher react to
     * product_qty, everything else to product_id.
     */
    private String getField() {
        if (!mOrder.isSalesOrder() && ErpService.getInstance().isV14AndHigher()) {
            return "product_qty";
        } else
            return "product_id";
    }

    /**
     * Entry point for a new local line. Purchase lines get date_planned set to now; the rest is
     * filled by the overload below.
     */
    final void createDraftLine(ErpRecord data, float quantity, List<ErpIdPair> taxes, ErpIdPair packaging, OrderLine line) {
        ProductVariant product = new ProductVariant(data);
        ErpRecord origin = new ErpRecord();
        if (mOrderType.equals(OrderType.PURCHASE)) {
            origin.put("date_planned", ValueHelper.getDateToPutOdoo(new Date()));
        }
        createDraftLine(product, origin, quantity, taxes, packaging, line);
    }

    /**
     * Builds the unsaved line record and inserts it at the top. Values from line override the
     * defaults: the name starts as the product display name and price_unit as mPrice for sales or
     * 0 for purchases. The result has no id, so applyLines later sends it as a create command.
     */
    private void createDraftLine(ProductVariant product, ErpRecord lineOrigin, float quantity,
                                 List<ErpIdPair> taxes, ErpIdPair packaging, OrderLine line) {
        lineOrigin.put("product_id", new ErpIdPair(product.getId(), product.getDisplayName()));
        lineOrigin.put(mOrderType.equals(OrderType.SALES) ? "product_uom_qty" : "product_qty", quantity);
        lineOrigin.put("name", product.getDisplayName());
        if (line.contains("name")) {
            lineOrigin.put("name", line.getStringValue("name"));
        }
        lineOrigin.put("price_unit", mOrderType.equals(OrderType.SALES) ? mPrice : 0);
        if (line.contains("price_unit")) {
            // The price comes back as a string through getStringValue, so the record holds it as
            // text from here on.
            lineOrigin.put("price_unit", line.getStringValue("price_unit"));
        }
        // The unit of measure and the packaging quantity are left out on SaaS 18.2 and higher.
        if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            lineOrigin.put(uomField(), product.getUnitOfMeasureForOrder(mOrder.isSalesOrder()));
        }
        if (ErpService.getInstance().isV15AndHigher() && ErpService.getInstance().isVSaaS_18_2_AndHigher() == false) {
            lineOrigin.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
        }
        // Purchase lines multiply the given subtotal by the quantity, rounded half up to two
        // decimals, while sales keep it as given. Example: subtotal 2.5 with quantity 4 becomes
        // 10.00 for a purchase line and stays 2.5 for a sales line.
        float priceSubtotal = line.contains("price_subtotal") ? line.getFloatValue("price_subtotal") : 0;
        if (!mOrder.isSalesOrder()) {
            priceSubtotal = BigDecimal.valueOf(priceSubtotal * quantity).setScale(2, RoundingMode.HALF_UP).floatValue();
        }
        lineOrigin.put("price_subtotal", priceSubtotal);

        if (line.contains("discount")) {
            lineOrigin.put("discount", line.getFloatValue("discount"));
        }

        // Tax ids go on the line and their names into mTaxesIds, which the adapter uses to show
        // them.
        if (!taxes.isEmpty()) {
            final List<Long> m = Stream.of(taxes).map(idPair -> idPair.getKey().longValue()).toList();
            lineOrigin.put(getTaxField(), new ArrayList<>(m));
            for (ErpIdPair idPair : taxes) {
                mTaxesIds.put(idPair.getKey().longValue(), idPair.getValue());
            }
        }

        // Packaging is stored as the whole id-name pair here; applyLines later sends only its key.
        if (!ValueHelper.isEmpty(packaging) && ErpService.getInstance().isV15AndHigher()) {
            lineOrigin.put(packagingField(), packaging);
            lineOrigin.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
        }

        OrderLine orderLine = orderLine(lineOrigin);
        // Stops the loading indicator before the new line is inserted.
        binding.loadingView.stopLoading();
        addItem(orderLine);
        // Follow-up input: reopens the product picker after a manual pick or the camera scanner
        // after a scan, driven by isNewInputRequire and isManualInputLast.
        if (isNewInputRequire) {
            if (isManualInputLast) {
                ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("product.product");
                dialog.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
                    @Override
                    public void pickedSingleModel(ErpIdPair value) {
                        final ErpRecord data = new ErpRecord(value);
                        loadProduct(data, processUomCallback);
                    }
                });
                dialog.show(mActivity.getSupportFragmentManager(), "dialog");
            } else {
                Intent ig = CameraScannerActivity.newInstance(mActivity);
                startActivityForResult(ig, REQUEST_CODE_SCAN);
            }
        }
    }

    /**
     * Overload for a new product, with no existing line and its own progress dialog.
     */
    private void verifyDecimal(ErpRecord data, ProcessUomCallback processUomCallback) {
        verifyDecimal(data, null, null, processUomCallback);
    }

    /**
     * Resolves a product into line data through a chain of lookups: unit of measure, then
     * packagings on V15 and higher, then the order kind's taxes, then an onchange on product_id
     * starting from zero prices and no taxes. The result goes to processUomCallback for a new
     * product, or, when line is given, either back through processScanResult or into that line
     * directly. Any failed lookup only hides the dialog.
     */
    private void verifyDecimal(ErpRecord data, OrderLine line, ProgressDialog parentDialog,
                               ProcessUomCallback processUomCallback) {
        final ProductVariant product = new ProductVariant(data);
        // A caller's progress dialog is reused so one dialog covers the whole chain.
        final ProgressDialog dialog = (parentDialog == null) ? DialogUtil.showProgress(R.string.progress_loading, mActivity) : parentDialog;

        // The product must carry a unit of measure for this order kind; processScanResult checks
        // that before calling.
        loadUnitOfMeasure(product.getUnitOfMeasureForOrder(mOrder.isSalesOrder()).getKey(), measure -> {

            // Continuation shared by both packaging paths; it receives null when packagings are
            // not loaded.
            final Consumer<List<ErpIdPair>> action = (packagings) -> getTaxes(taxes -> {
                ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
                ErpRecord origin = new ErpRecord();
                LinkedHashMap<String, Object> ordersMap = new LinkedHashMap<>();
                HashMap<String, Object> fieldsMap = new HashMap<>();
                ordersMap.put("partner_id", mOrder.getCustomer().getKey().longValue());
                ordersMap.put("date_order", ValueHelper.getDateToPutOdoo(mOrder.getCreateDate()));

                if (mOrder.isSalesOrder()) {
                    ErpIdPair priceList = mOrder.getPriceList();
                    if (!ValueHelper.isEmpty(priceList)) {
                        ordersMap.put("pricelist_id", priceList.getKey().longValue());
                    }
                    ordersMap.put("payment_term_id", mOrder.getIdFromIdPair("payment_term_id"));
                }

                if (ErpService.getInstance().getSession() != null) {
                    ordersMap.put("company_id", ErpService.getInstance().getSession().getCompanyId());
                }

                // The line starts with zero prices and no taxes; whatever the onchange returns for
                // these fields replaces them.
                origin.put("product_id", data.getId());
                origin.put("price_subtotal", 0);
                origin.put("price_unit", 0);
                origin.put("order_id", ordersMap);
                origin.put("name", Boolean.TRUE);
                origin.put(getTaxField(), Collections.emptyList());

                // Same version marks as getOnchangeFieldsMap, except that price_subtotal also uses
                // the mark and the quantity field is not requested.
                final Object nullMark = ErpService.getInstance().isV17() ? new Object() : "1";
                fieldsMap.put("product_id", nullMark);
                fieldsMap.put("price_unit", nullMark);
                fieldsMap.put("price_subtotal", nullMark);
                fieldsMap.put("name", nullMark);
                fieldsMap.put("discount", nullMark);
                fieldsMap.put(getTaxField(), nullMark);
                fieldsMap.put(uomField(), nullMark);

                if (ErpService.getInstance().isV15AndHigher()) {
                    fieldsMap.put(packagingField(), nullMark);
                    fieldsMap.put(SaleOrderLine.getPackagingQtyField(), nullMark);
                }
                dataService.callOnChangeFunction(mOrder.getLineModel(), origin, new Object[]{"product_id"}, fieldsMap,
                        ErpService.getInstance().getSession().getUserContext(),
                        new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                                if (response.result != null
                                        && !ValueHelper.isEmpty(response.result.getValue())) {
                                    // The scanned label comes from name, or from default_code when
                                    // there is no name.
                                    String mainKey = data.contains("name") ?  "name" : "default_code";
                                    String nameLabel = (String) data.get(mainKey);
                                    // The server line is used only when it returns every one of
                                    // these fields; otherwise the scanned label is kept as the
                                    // name and the generic path below runs.
                                    if (response.result.getValue().keySet().containsAll(java.util.Arrays.asList(uomField(),
                                            "product_id", "price_unit", "price_subtotal", "name",
                                            "discount",
                                            getTaxField()))) {
                                        OrderLine bundledLine = orderLine(new ErpRecord(response.result.getValue()));
                                        if (bundledLine.getProduct() != null) {
                                            if (bundledLine.getProductPackaging() != null) {
                                                // Name rules when the server picked a packaging: for
                                                // sales, or when the server name is empty, the
                                                // scanned label is kept only if it differs from the
                                                // server's value under the same key; for purchases
                                                // with a server name, that name is used. Example: a
                                                // sales scan labelled Box 12 with a server value of
                                                // Box 12 leaves data without a name.
                                                data.remove("name");
                                                if (ValueHelper.isEmpty(bundledLine.getStringValue("name")) || mOrder.isSalesOrder()) {
                                                    if (nameLabel != null && !nameLabel.equals(bundledLine.get(mainKey))) {
                                                        data.put("name", nameLabel);
                                                    }
                                                } else {
                                                    data.put("name", bundledLine.get("name"));
                                                }
                                                // The server's packaging is kept only when it is
                                                // among the packagings allowed for this order kind.
                                                if (packagings != null && packagings.contains(bundledLine.getProductPackaging())) {
                                                    data.put(packagingField(), bundledLine.getProductPackaging());
                                                }
                                            }
                                            if (line != null) {
                                                DialogUtil.hideDialog(dialog);

                                                // Editing an existing line.
                                                if (!ValueHelper.isEmpty(ValueHelper.dataToErpIdPair(data.get("product_id")))) {
                                                    // Reached only when data carries a product_id, so
                                                    // processScanResult reads it as a packaging record
                                                    // and matches it against the existing lines.
                                                    processScanResult(data, null, false);
                                                }
                                            } else {
                                                // New product: the server's taxes, packaging and
                                                // packaging quantity become the defaults for the
                                                // next step.
                                                processUomCallback.invoke(data, measure,
                                                        new ArrayList<>(taxes),
                                                        Optional.ofNullable(bundledLine.getTaxId().orElse(null)),
                                                        packagings, bundledLine.getProductPackaging(),
                                                        bundledLine.getPackagingQty(), bundledLine);
                                            }
                                        } else {

                                            // No product in the server line: an existing line
                                            // takes the server's unit, prices, name, discount and
                                            // taxes directly, while a new product proceeds with no
                                            // applied taxes and zero packaging quantity.
                                            if (line != null) {
                                                DialogUtil.hideDialog(dialog);
                                                line.put(uomField(), bundledLine.get(uomField()));
                                                line.put("price_unit", bundledLine.get("price_unit"));
                                                line.put("price_subtotal", bundledLine.get("price_subtotal"));
                                                line.put("name", bundledLine.get("name"));
                                                line.put("discount", bundledLine.get("discount"));
                                                line.put(getTaxField(), bundledLine.get(getTaxField()));
                                            } else {
                                                processUomCallback.invoke(data, measure,
                                                        new ArrayList<>(taxes), Optional.empty(),
                                                        packagings, bundledLine.getProductPackaging(),
                                                        0, bundledLine);
                                            }
                                        }
                                        return;
                                    } else {
                                        data.put("name", nameLabel);
                                    }
                                }
                                // Generic path when the server result lacks fields: editing
                                // re-runs the scan matching, and a new product proceeds with an
                                // empty line and no packaging.
                                if (line != null) {
                                    DialogUtil.hideDialog(dialog);
                                    // Editing an existing line.
                                    processScanResult(data, null, false);
                                } else {
                                    processUomCallback.invoke(data, measure, new ArrayList<>(taxes), Optional.empty(), packagings, null, 0, orderLine(new ErpRecord()));
                                }
                                DialogUtil.hideDialog(dialog);
                            }
                        }
                );
                // The dialog is hidden as soon as the onchange request is issued, not when it
                // answers; the callback's own hides come later.
                DialogUtil.hideDialog(dialog);
            }, () -> DialogUtil.hideDialog(dialog));
            // Packagings are loaded only on V15 and higher; older servers continue with null.
            if (ErpService.getInstance().isV15AndHigher()) {
                getPackaging(data.getId(), action);
            } else {
                action.accept(null);
            }
        }, () -> DialogUtil.hideDialog(dialog));
    }

    /**
     * Reads tax ids from a list of pairs, skipping the first entry and taking the second element
     * of each later one. Example: [[a, b], [x, 12], [y, 15]] gives [12, 15]; an empty or one-entry
     * list gives an empty result.
     */
    final List<Long> getTaxesIds(List<List<Long>> records) {
        List<Long> result = new ArrayList<>();
        for (int i = 1; i < records.size(); i++) {
            List<Long> taxes = records.get(i);
            result.add(taxes.get(1));
        }
        return result;
    }

    /**
     * Collects tax ids from commands whose third element is a map with an "id" entry.
     *
     * @return list of tax ids
     */
    final List<Long> getTaxesIdsOdoo17(List<List<Object>> records) {
        final List<Long> result = new ArrayList<>();
        for (List<Object> taxes: records) {
            // Only three-element commands with a map holding a Long id count. Example: [1, 5, {id:
            // 9L}] yields 9, while [4, 9] or a map whose id is an Integer yields nothing.
            if (taxes.size() == 3) {
                final Object taxData = taxes.get(2);
                if (taxData instanceof Map<?, ?>) {
                    final Object id = ((Map<?, ?>) taxData).get("id");
                    if (id instanceof Long) {
                        result.add((Long) id);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reports how much of the product is free: the product's available quantity minus the reserved
     * quantity of every quant in the configured location type. Example: 20 available with quants
     * reserving 3 and 2 gives 15. No quants, or a server-reported failure, report 0.
     */
    final void loadProductQuants(ErpRecord record, Consumer<Float> qty) {
        final ProductVariant productVariant = new ProductVariant(record);
        final Object[] domain = new Object[]{
                OEDomain.eq("product_id", productVariant.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };
        final ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.loadSearchData(
                "stock.quant",
                StockQuantity.fields(StockQuantity.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                ErpDataResponse.ErpData result = response.getResult();
                float qtyToHandleDialog = 0;
                if (result != null) {
                    if (response.getResult().getRecords().size() > 0) {

                        float qtyReserved = 0;
                        List<ErpRecord> records = response.getResult().getRecords();
                        for (ErpRecord r : records) {
                            StockQuantity stockQuantity = new StockQuantity(r);
                            qtyReserved +=  stockQuantity.getReservedQuantity();
                        }
                        qtyToHandleDialog = productVariant.getQTYAvailable() - qtyReserved;
                    }
                }
                qty.accept(qtyToHandleDialog);
            }

            @Override
            public void onFail(final ErpBaseResponse response) {
                qty.accept(0f);
            }
        }, true);
    }

    /**
     * Decides how a resolved product becomes a line. The PO or SO transfer settings say whether
     * the quantity dialog comes first; if so an onchange fetches the server's packaging before the
     * dialog opens, otherwise createLineWithoutDialog adds the line straight away. The dialog's
     * fractional flag is measure rounding below 1: rounding 0.01 gives true, rounding 1 gives
     * false.
     */
    protected void processUnitOfMeasure(ErpRecord data, UnitOfMeasure measure, ArrayList<ErpIdPair> taxes,
                                         Optional<List<Long>> appliedTaxIds, List<ErpIdPair> packagings,
                                         ErpIdPair defaultPackaging, float packagingQuantity, OrderLine line) {
        boolean showQtyDialogFirst;
        if (mOrderType.equals(OrderType.PURCHASE)) {
            showQtyDialogFirst = WHTransferSettings.getInstance(mActivity, StockPickingZone.PO)
                    .getPurchaseOrderSettings(mActivity).isShowQtyDialogFirst();
        } else {
            showQtyDialogFirst = WHTransferSettings.getInstance(mActivity, StockPickingZone.SO)
                    .getSaleOrderSettings(mActivity).isShowQtyDialogFirst();
        }
        if (showQtyDialogFirst) {
            // Set 'product_id' as data for updateLineQuantity call
            line.put("product_id", new ErpIdPair(data));
            // The quantity defaults to 1 when the record carries none, the same rule
            // createLineWithoutDialog uses.
            final float quantity = data.contains("quantity") ? data.getFloatValue("quantity") : 1;
            this.updateLineQuantity(line, quantity, data,
                    result -> {
                        // An empty result opens the dialog with no packaging and zero packaging
                        // quantity; a failed onchange opens nothing.
                        ErpIdPair finalPackaging = null;
                        float finalPackagingQuantity = 0;
                        if (result != null && !ValueHelper.isEmpty(result.getValue())) {
                            OrderLine orderLine = orderLine(new ErpRecord(result.getValue()));
                            finalPackaging = orderLine.getProductPackaging();
                            finalPackagingQuantity = orderLine.getPackagingQty();
                        }
                        inputCountDialog(data, measure.getRounding() < 1, taxes, appliedTaxIds, packagings,
                                finalPackaging, finalPackagingQuantity, line, null);
                    }, () -> {});
        } else {
            createLineWithoutDialog(data, taxes, appliedTaxIds, line);
        }
    }

    /**
     * Saves with a progress dialog, shows a saved toast for the order kind and returns to the
     * order list; on failure only the dialog is hidden.
     */
    public void applyLines() {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_updating_line, mActivity);
        applyLines(() -> {
            DialogUtil.hideDialog(dialog);
            if (mOrderType.equals(OrderType.PURCHASE)) {
                Toast.makeText(getActivity(), R.string.purchase_order_saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.order_saved, Toast.LENGTH_SHORT).show();
            }
            navigateToMainList();
        }, () -> DialogUtil.hideDialog(dialog));
    }

    /**
     * Sends every adapter line in one order update as x2many commands. Lines without an id become
     * create triples [0, false, values]; lines with an id become update triples [1, id, values]
     * carrying only taxes, quantity and packaging. Taxes are replaced as a whole, with an empty
     * replace when the line has none.
     */
    public void applyLines(Runnable onSuccess, Runnable onFailure) {
        // Every line with a product is flagged changed before sending.
        for (OrderLine lineOption : mAdapter.getItems()) {
            if (lineOption.getProduct() != null) {
                lineOption.setChanged(true);
            }
        }

        // Convert to List Of List
        List<Object> je = new ArrayList<>();
        for (OrderLine line : mAdapter.getItems()) {
            if (line.getId() == null) {
                ArrayList<Object> jje = new ArrayList<>();

                jje.add(0);
                jje.add(false);

                OrderLine orderLine = orderLine(line);
                if (line.getProduct() != null) {
                    // The server expects plain ids, so the product and unit pairs are reduced to
                    // their keys.
                    orderLine.put("product_id", line.getProduct().getKey());

                    if (line.getProductUOM() != null) {
                        orderLine.put(line.getProductUomField(), line.getProductUOM().getKey());
                    }
                }
                // Packaging on create: V15-and-higher servers outside SaaS 18.2 get the packaging
                // id or false, older servers have the packaging quantity field removed, and SaaS
                // 18.2 and higher are left untouched.
                if (ErpService.getInstance().isV15AndHigher() && !ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                    if (orderLine.getProductPackaging() != null) {
                        orderLine.put(OrderLine.getPackagingQtyField(), orderLine.getPackagingQty());
                        orderLine.put(packagingField(), orderLine.getProductPackaging().getKey());
                    } else {
                        orderLine.put(packagingField(), false);
                    }
                } else if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()){
                    orderLine.remove(OrderLine.getPackagingQtyField());
                }
                orderLine.getTaxId().ifPresentOrElse(ids -> {
                    orderLine.put(orderLine.getTaxField(), Collections.singletonList(new OE2ManyReplaceLinksOperation(ids.stream().map(ErpId::new).collect(java.util.stream.Collectors.toList()))));
                }, () -> {
                    orderLine.put(orderLine.getTaxField(), Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.emptyList())));
                });
                // The line's underlying field map is sent as the values of the create command.
                jje.add(orderLine.mModel);
                je.add(jje);
            } else {
                ArrayList<Object> jje = new ArrayList<>();

                jje.add(1);
                jje.add(line.getId());

                ErpRecord lineOrigin = new ErpRecord();
                OrderLine orderLine = orderLine(line);
                orderLine.getTaxId().ifPresentOrElse(ids -> {
                    lineOrigin.put(orderLine.getTaxField(), Collections.singletonList(new OE2ManyReplaceLinksOperation(ids.stream().map(ErpId::new).collect(java.util.stream.Collectors.toList()))));
                }, () -> {
                    lineOrigin.put(orderLine.getTaxField(), Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.emptyList())));
                });

                // Updates send the quantity under the order kind's key; packaging is added only
                // when the line has one and the server is V15 or higher.
                lineOrigin.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", line.getQuantity());
                if (orderLine.getProductPackaging() != null && ErpService.getInstance().isV15AndHigher()) {
                    lineOrigin.put(OrderLine.getPackagingQtyField(), orderLine.getPackagingQty());
                    lineOrigin.put(packagingField(), orderLine.getProductPackaging().getKey());
                }
                jje.add(lineOrigin);
                je.add(jje);
            }
        }

        ErpRecord record = new ErpRecord();
        record.put("order_line", je);

        // Only a server-reported failure runs onFailure; a successful write runs onSuccess.
        ErpService.getInstance().getDataService().updateModel(
                record,
                mOrder.getId(),
                mOrder.getModel(),
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        onFailure.run();
                    }
                });
    }

    /**
     * Shown when the user saves an order with no lines. The title follows the state like the save
     * button label; OK deletes the order, and the negative action just returns to the list.
     */
    public void buildCancelDialog() {
        if (mOrder == null) {
            return;
        }
        String state = mOrder.getState();
        int emptyOrderMsg = R.string.empty_quotation;
        if (mOrder.isSalesOrder()) {
            emptyOrderMsg = SaleOrderState.SALE.getValue().equals(state) || SaleOrderState.DONE.getValue().equals(state) ? R.string.empty_sales_order : R.string.empty_quotation;
        } else {
            emptyOrderMsg = PurchaseOrderState.PURCHASE.getValue().equals(state) || PurchaseOrderState.DONE.getValue().equals(state) ? R.string.empty_purchase_order : R.string.empty_quotation;
        }

        DialogUtil.confirmDialog(requireContext())
                .setTitle(emptyOrderMsg)
                .setMessage(mOrderType.equals(OrderType.SALES) ? R.string.delete_order_dialog_message : R.string.delete_PO_dialog_message)
                .setOkAction(this::removeOrder)
                .setNegativeAction(this::navigateToMainList)
                .show();
    }

    /**
     * Starts the list screen with the saved filter; CLEAR_TOP closes the screens above the list
     * when the list is already in the task.
     */
    public void navigateToMainList() {
        Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "navigate_to_main_list");
        Intent into = SalesOrdersListActivity.newInstance(mActivity, mFilterState, mOrderType);
        into.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(into);
    }

    /**
     * Sales orders are deleted directly; purchase orders are cancelled first and deleted only when
     * the cancel succeeds. The same progress dialog travels through both calls.
     */
    public void removeOrder() {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);

        Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "remove_order");

        if (mOrder.isSalesOrder()) {
            deleteOrder(dialog);
        } else {
            WarehouseService.shared().cancelOrder(mOrder.getModel(), mOrder.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                @Override
                public void onSuccess(ErpBaseResponse response) {
                    deleteOrder(dialog);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBody, throwable);
                    DialogUtil.hideDialog(dialog);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    super.onFail(response);
                    DialogUtil.hideDialog(dialog);
                }
            });
        }
    }

    /**
     * On success it shows a toast, hides the dialog and leaves for the list; on either failure it
     * only hides the dialog.
     */
    public void deleteOrder(ProgressDialog progressDialog) {
        WarehouseService.shared().deleteOrder(mOrder.getModel(), mOrder.getId(), new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                Toast.makeText(requireContext(), "Order was successfully deleted", Toast.LENGTH_SHORT).show();
                DialogUtil.hideDialog(progressDialog);
                navigateToMainList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Tapping a line reloads its product by id and opens the quantity dialog, passing the tapped
     * line and its position on as the clicked pair.
     */
    private void onItemClick(OrderLine orderLine, int position) {
        Events.eventSaleOrPurchaseOrderLines(orderLine.isSalesLine(), "on_order_line_click");
        // Pass only the product id instead of the whole order line
        loadProduct(new ErpRecord("id", orderLine.getProduct().getKey()), orderLine, (data, measure,
                                                                                      taxes, appliedTaxIds, filteredPackagings, defaultPackaging,
                                                                                      packagingQuantity, line)
                -> inputCountDialog(data, measure.getRounding() < 1, taxes, appliedTaxIds,
                filteredPackagings, defaultPackaging, packagingQuantity,
                line, new Pair<>(orderLine, position)));
    }

    /**
     * Builds the adapter over mOrderLines and wires the list. The adapter must exist before
     * applyAdapterSettings, updateSaveButtonVisibility and the observer; the first total is
     * fetched right away, and every later adapter change fetches it again through the observer.
     */
    final void setupAdapter() {
        isDataLoaded = true;
        if (ValueHelper.isEmpty(mOrderLines)) {
            mOrderLines = new ArrayList<>();
        }

        // The adapter gets the shared tax map and reports taps to onItemClick.
        mAdapter = new SaleLinesRecyclerAdapter(mOrderLines, mOrder, mTaxesIds,this, this::onItemClick);
        applyAdapterSettings();

        setListVisibility();

        updateSaveButtonVisibility();
        binding.lotsRecyclerView.setAdapter(mAdapter);
        if (getActivity() instanceof  SaleOrderLinesActivity) {
            updateToolbarStatus();
        }
        // Each notification kind triggers updateToolbarStatus, so every insert, removal, move or
        // change costs one onchange request to the server.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateToolbarStatus();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        binding.lotsRecyclerView.setLayoutManager(manager);
        binding.lotsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Swipe left only, with no drag directions; swipes arrive at onSwiped.
        RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(0,
                ItemTouchHelper.LEFT, SaleOrderLinesFragment.this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(binding.lotsRecyclerView);
    }

    /**
     * An empty list shows the start layout instead of the recycler view.
     */
    private void setListVisibility(){
        if(ValueHelper.isEmpty(mOrderLines)){
            binding.startLayout.setVisibility(View.VISIBLE);
            binding.lotsRecyclerView.setVisibility(View.GONE);
        } else {
            binding.lotsRecyclerView.setVisibility(View.VISIBLE);
            binding.startLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Save shows unless the order is in the done state, checked with the sale state value for both
     * kinds. It also needs either an empty list, so an empty order can be cancelled, or at least
     * one unsaved line; when the list is not empty it reads the adapter through haveNotSavedLine.
     */
    private void updateSaveButtonVisibility() {
        binding.saveQuotationBtn.setVisibility(mOrder != null && !SaleOrderState.DONE.getValue().equals(mOrder.getState())
                && (ValueHelper.isEmpty(mOrderLines) || haveNotSavedLine()) ? View.VISIBLE : View.GONE);
    }

    /**
     * New lines go to the top and are flagged changed, which keeps the save button visible until
     * they are saved.
     */
    private void addItem(final OrderLine item) {
        item.setChanged(true);
        mAdapter.addItem(item, 0);
        setListVisibility();
        updateSaveButtonVisibility();
        binding.lotsRecyclerView.scrollToPosition(0);
    }

    /**
     * Cache first; on a miss the unit is loaded from the server, cached and passed on. An empty
     * result runs onFailure.
     */
    private void loadUnitOfMeasure(ErpId id, Consumer<UnitOfMeasure> onSuccess, Runnable onFailure) {
        final UnitOfMeasure uom = SaleOrdersCacheService.getUom(id);
        if (uom != null) {
            onSuccess.accept(uom);
        } else {
            ErpDataService dataService = ErpService.getInstance().getDataService();
            dataService.loadModelData(UnitOfMeasure.getModel(), Collections.singletonList(id), null,
                    new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse response) {
                            if (!ValueHelper.isEmpty(response.getResult())) {
                                UnitOfMeasure unitOfMeasure = new UnitOfMeasure(response.getResult().get(0));
                                SaleOrdersCacheService.cacheUom(unitOfMeasure);
                                onSuccess.accept(unitOfMeasure);
                            } else {
                                onFailure.run();
                            }
                        }
                    });
        }
    }

    /**
     * Returns names for the given tax ids, fetching only those not already cached. V18 and higher
     * search account.tax with an id-in domain, older servers ask for names directly. The fetched
     * pairs are merged with the cached ones and all stored under an empty-domain key. Example: ids
     * [1, 2, 3] with 1 cached fetch [2, 3] and return the fetched pairs followed by the cached
     * one.
     */
    final void loadTaxesByIds(List<ErpId> ids, Consumer<List<ErpIdPair>> onSuccess, Runnable onFailure) {
        List<ErpIdPair> cachedTaxes = SaleOrdersCacheService.getTaxesByIds(ids);
        final List<ErpId> notCachedItems = Stream.of(ids)
                .filter(id -> Stream.of(cachedTaxes).noneMatch(item -> ValueHelper.eq(item.getKey(), id)))
                .toList();

        if (ValueHelper.isEmpty(notCachedItems)) {
            onSuccess.accept(cachedTaxes);
            return;
        }
        if (ErpService.getInstance().isV18andHigher()) {
            List<Object> domain = new ArrayList<>();
            domain.add(OEDomain.in("id", notCachedItems));
            ErpService.getInstance().getDataService().nameSearch("", "account.tax", domain, null,
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            List<ErpIdPair> resOptional = new ArrayList<>(response.result);
                            resOptional.addAll(cachedTaxes);
                            SaleOrdersCacheService.cacheTaxes(new OEDomainWrapper(Collections.emptyList()), resOptional);
                            onSuccess.accept(resOptional);
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            onFailure.run();
                        }
                    }, true);
        } else {
            ErpService.getInstance().getDataService().getModelName(
                    "account.tax",
                    notCachedItems,
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            List<ErpIdPair> resOptional = new ArrayList<>(response.result);
                            resOptional.addAll(cachedTaxes);
                            SaleOrdersCacheService.cacheTaxes(new OEDomainWrapper(Collections.emptyList()), resOptional);
                            onSuccess.accept(resOptional);
                        }

                        @Override
                        public void onFailure(final Throwable error, final String content) {
                            onFailure.run();
                        }
                    });
        }

    }


    /**
     * Lists the taxes usable for this order kind, filtered to company_id 1, through a name search.
     * An empty cached list counts as a miss, so an empty server answer is cached but fetched again
     * next time.
     */
    private void getTaxes(Consumer<List<ErpIdPair>> onSuccess, Runnable onFailure) {
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.eq("type_tax_use", mOrder.isSalesOrder() ? "sale" : "purchase"));
        domain.add(OEDomain.eq("company_id", 1));

        final OEDomainWrapper querry = new OEDomainWrapper(domain);
        List<ErpIdPair> cachedTaxes = SaleOrdersCacheService.getTaxes(querry);
        if (!ValueHelper.isEmpty(cachedTaxes)) {
            onSuccess.accept(cachedTaxes);
            return;
        }

        ErpService.getInstance().getDataService().nameSearch("", "account.tax", domain, null,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        // A null result becomes an empty list, so callers get a list on every
                        // success.
                        List<ErpIdPair> resOptional =
                                response.result != null ? new ArrayList<>(response.result) : Collections.emptyList();
                        SaleOrdersCacheService.cacheTaxes(querry, resOptional);
                        onSuccess.accept(resOptional);
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }
                }, true);
    }

    /**
     * Lists packagings for a product. V15 and higher outside SaaS 18.2 also filter by the sales or
     * purchase flag; SaaS 18.2 and higher search product.uom with just the product filter.
     * Failures pass null, and as with taxes an empty cached list counts as a miss.
     */
    private void getPackaging(ErpId productId, Consumer<List<ErpIdPair>> onResult) {
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id", productId));
        if (!ErpService.getInstance().isVSaaS_18_2_AndHigher() && ErpService.getInstance().isV15AndHigher()) {
            if (mOrder.isSalesOrder()) {
                domain.add(OEDomain.eq("sales", true));
            } else {
                domain.add(OEDomain.eq("purchase", true));
            }
        }

        final OEDomainWrapper querry = new OEDomainWrapper(domain);
        List<ErpIdPair> cachedItems = SaleOrdersCacheService.getPackagings(querry);
        if (!ValueHelper.isEmpty(cachedItems)) {
            onResult.accept(cachedItems);
            return;
        }

        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            //getting multi UOM in SaaS
            ErpService.getInstance().getDataService().nameSearch("", "product.uom", domain, null,
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            if (response.result != null) {
                                SaleOrdersCacheService.cachePackagings(querry, new ArrayList<>(response.result));
                            }
                            // A null result reaches onResult as null, the same value the failure
                            // paths pass.
                            onResult.accept(response.result);
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            onResult.accept(null);
                        }

                        @Override
                        public void onFail(final ErpBaseResponse response) {
                            onResult.accept(null);
                        }
                    }, true);
        } else {
            ErpService.getInstance().getDataService().nameSearch("", "product.packaging", domain, null,
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            if (response.result != null) {
                                SaleOrdersCacheService.cachePackagings(querry, new ArrayList<>(response.result));
                            }
                            onResult.accept(response.result);

                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            onResult.accept(null);
                        }

                        @Override
                        public void onFail(final ErpBaseResponse response) {
                            onResult.accept(null);
                        }
                    }, true);

        }
    }

    /**
     * Reads the adapter's items when the adapter exists; before that no lines are saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_ORDER, mOrder);
        if (mAdapter != null) {
            // getItems is stored as a serializable list; onViewCreated casts it back to an
            // ArrayList of OrderLine.
            outState.putSerializable(SAVE_STATE_CURRENT_ITEMS, mAdapter.getItems());
        }
    }

    /**
     * Reloads the order after an edit and then its lines, which rebuilds the adapter from the
     * server. Reads only the sale.order model, matching updateSaleOrder, and expects at least one
     * record back.
     */
    private void loadSaleOrder(ErpId orderId, ProgressDialog progressDialog) {
        ErpService.getInstance().getDataService().loadModelData(
                "sale.order",
                Collections.singleton(orderId),
                Order.fields(SaleOrder.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                        mOrder = new SaleOrder(response.getResult().get(0));
                        loadLines();
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    /**
     * Writes the edited fields to sale.order; on success the same progress dialog is handed to
     * loadSaleOrder, which hides it.
     */
    private void updateSaleOrder(ErpRecord object) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        ErpService.getInstance().getDataService().updateModel(object, object.getId(), "sale.order",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        loadSaleOrder(object.getId(), progressDialog);
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    /**
     * Turns a scan into a line change. A record with product_id is read as a packaging: its
     * product becomes the data and its per-package quantity the increment. Otherwise the record is
     * the product and the increment is count or 1. An existing line with the same product is
     * incremented; with no match the product is resolved through verifyDecimal when it has a unit,
     * else through loadProduct.
     */
    private void processScanResult(ErpRecord product, @Nullable Float count, boolean isPackaging) {

        ErpRecord data = new ErpRecord();
        float packagingQuantity = 0;
        if (product.contains("product_id")) {
            ProductPackaging packaging = new ProductPackaging(product);
            packagingQuantity = packaging.getQuantityByPackage();
            data.put("id", packaging.getProduct().getKey());
            data.put("display_name", packaging.getProduct().getValue());
            data.put("name", packaging.getProduct().getValue());
            data.put("uom_id", packaging.getUoM());
            data.put("quantity", packagingQuantity);
        } else {
            // Example: a product scan with count 3 adds 3 to a matching line; with no count it
            // adds 1.
            packagingQuantity = (count != null) ? count : 1.0f;
            data = product;
        }

        // A count also overrides the quantity recorded in data, but for a packaging scan the
        // increment stays the per-package quantity. Example: a 12-piece package scanned with count
        // 2 stores quantity 2 yet still adds 12.
        if (count != null) {
            data.put("quantity", count);
        }
        expectedBarcodeScan();

        for (OrderLine line : mAdapter.getItems()) {
            if (line.getProduct() != null && line.getProduct().getKey().equals(data.getId())) {
                boolean setOnServer = true;
                // For packaging scans only a line carrying that same packaging matches; it is
                // updated with setOnServer false, so the onchange is triggered by the packaging
                // field and the line's packaging is not overwritten. Lines with other packaging
                // are skipped and the search continues.
                if (isPackaging) {
                    if (ValueHelper.eq(line.getProductPackaging(), product.getId())) {
                        if (ValueHelper.eq(line.getProductPackaging(), product.getId())) {
                            setOnServer = false;
                        } else {
                            setOnServer = true;
                        }
                    } else {
                        continue;
                    }
                }
                incrementLineCount(line, packagingQuantity, data, setOnServer, null);
                return;
            }
        }

        ProductVariant productVariant = new ProductVariant(data);
        ErpIdPair unitOfMeasure = productVariant.getUnitOfMeasureForOrder(mOrder.isSalesOrder());
        ProcessUomCallback uomCallback = processUomCallback;
        if (unitOfMeasure != null) {
            verifyDecimal(productVariant, uomCallback);
        } else {
            loadProduct(data, uomCallback);
        }
    }

    /**
     * Adds count to the line's quantity in the adapter, then asks the server to reprice it.
     */
    private void incrementLineCount(OrderLine orderLine, float count, ErpRecord data,
                                    boolean setOnServer, ProgressDialog parentDialog) {
        mAdapter.incrementLine(mAdapter.getItems().indexOf(orderLine), count);
        binding.lotsRecyclerView.scrollToPosition(0);
        updateSaveButtonVisibility();
        callUpdatePackagingInfo(orderLine, data, setOnServer, parentDialog);
    }

    /**
     * Reprices a changed line: an onchange on the quantity trigger (or on the packaging field when
     * setOnServer is false), then a tax onchange whose subtotal wins, then the results are merged
     * into orderLine and the adapter is refreshed. The parent dialog is hidden on every exit,
     * including an empty first result.
     */
    private void callUpdatePackagingInfo(
            OrderLine orderLine, ErpRecord data, boolean setOnServer, ProgressDialog parentDialog) {
        Consumer<OrderLine> finalAction = line -> {
            // Only with setOnServer does the packaging change: a line that had packaging takes the
            // server's, and a line without loses the field.
            if (setOnServer) {
                if (!ValueHelper.isEmpty(orderLine.getProductPackaging())) {
                    if (line.getProductPackaging() != null) {
                        orderLine.put(packagingField(), line.getProductPackaging());
                    }
                } else {
                    orderLine.remove(packagingField());
                }
            }

            if (line.contains("price_subtotal")) {
                orderLine.put("price_subtotal", line.getSubtotal());
            }
            // A zero packaging quantity from the server leaves the line's own value in place.
            if (line.getPackagingQty() != 0) {
                orderLine.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
            }
            mAdapter.updateItem(orderLine, 0);
            updateSaveButtonVisibility();
        };
        updateLineQuantity(orderLine, orderLine.getQuantity(), data,
                setOnServer ? getField() : packagingField(), result -> {
                    if (!ValueHelper.isEmpty(result.getValue())) {
                        OrderLine line = orderLine(new ErpRecord(result.getValue()));
                        updateLineTaxes(orderLine, orderLine.getQuantity(), data, taxesResult -> {
                            DialogUtil.hideDialog(parentDialog);
                            if (!ValueHelper.isEmpty(taxesResult.getValue())) {
                                OrderLine taxedLine = orderLine(new ErpRecord(taxesResult.getValue()));
                                if (taxedLine.contains("price_subtotal")) {
                                    line.put("price_subtotal", taxedLine.getSubtotal());
                                }
                            }
                            finalAction.accept(line);
                        },
                            () -> {
                                DialogUtil.hideDialog(parentDialog);
                                finalAction.accept(line);
                            }
                        );
                    } else {
                        DialogUtil.hideDialog(parentDialog);
                    }
                },
                () -> DialogUtil.hideDialog(parentDialog));
    }

    /**
     * Overload for a new product with no existing line.
     */
    private void loadProduct(ErpRecord data, ProcessUomCallback processUomCallback) {
        loadProduct(data, null, processUomCallback);
    }

    /**
     * Fetches product, unit of measure, taxes, applied taxes, packagings and a prefilled line
     * through the use case, collected in this fragment's lifecycle scope, and passes them to
     * processUomCallback. An error only hides the dialog.
     */
    private void loadProduct(ErpRecord data, OrderLine line, ProcessUomCallback processUomCallback) {
        ProgressDialog finalDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

        final Flow<UiState<SoLineData>> flow = getSoLineDataUseCase.invoke(data.getId(), mOrder);
        FlowUtilsKt.wrapFlowAsCallback(LifecycleOwnerKt.getLifecycleScope(this), flow, state -> {

            if (state instanceof UiState.Error) {
                DialogUtil.hideDialog(finalDialog);
            } else if (state instanceof UiState.Success) {
                final SoLineData records = ((UiState.Success<SoLineData>) state).getData();
                DialogUtil.hideDialog(finalDialog);

                final ProductVariant product = records.getProductVariant();
                final UnitOfMeasure measure = records.getMeasure();
                final List<ErpIdPair> taxes = records.getTaxes();
                final List<Long> appliedTaxId = records.getAppliedTaxId();
                final List<ErpIdPair> productPackagings = records.getProductPackagings();
                final OrderLine newLine = records.getOrderLine();

                // A scanned quantity is copied onto the loaded product so later steps see it.
                if (data.contains("quantity")) {
                    product.put("quantity", data.get("quantity"));
                }
                // When editing a line with packaging on V15 and higher, its packaging and
                // packaging quantity carry into the new line and become the defaults; otherwise no
                // default packaging is given.
                if (line != null && line.getProductPackaging() != null
                        && ErpService.getInstance().isV15AndHigher()) {
                    ErpIdPair finalProductPackaging = line.getProductPackaging();
                    float packagingQuantity = line.getPackagingQty();

                    newLine.put(packagingField(), line.getProductPackaging());
                    newLine.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
                    processUomCallback.invoke(product, measure,
                            new ArrayList<>(taxes),
                            Optional.ofNullable(appliedTaxId),
                            productPackagings,
                            finalProductPackaging,
                            packagingQuantity,
                            newLine);
                } else {
                    processUomCallback.invoke(product, measure,
                            new ArrayList<>(taxes),
                            Optional.ofNullable(appliedTaxId),
                            productPackagings,
                            null,
                            0,
                            newLine);
                }
            }
        });
    }

    /**
     * Merges into an existing line only when editing: a clicked line is required, and some line
     * must share the product and the clicked line's packaging. The update then goes to the clicked
     * line's position, not to the matched item. Without a match the dialog is hidden and false
     * lets createLineWithoutDialog fall through to createDraftLine.
     */
    final boolean mergeItems(ErpRecord data, float quantity, List<ErpIdPair> taxes,
                             Pair<OrderLine, Integer> clickedLine, OrderLine line, ProgressDialog dialog) {
        for (OrderLine item : mAdapter.getItems()) {//Search for duplicate lines
            if (item.getProduct() != null && item.getProduct().getKey().equals(data.getId())
                    && clickedLine != null
                    && ValueHelper.eq(item.getProductPackaging(), clickedLine.first.getProductPackaging())) {
                updateItem(clickedLine.second, quantity, taxes, line, data, dialog);
                return true;
            }
        }
        DialogUtil.hideDialog(dialog);
        return false;
    }

    /**
     * Writes quantity, prices, taxes and packaging into the line at index, then reprices through
     * callUpdatePackagingInfo. The subtotal falls back to quantity times unit price: 3 at 4.5
     * gives 13.5.
     */
    private void updateItem(int index, float quantity, List<ErpIdPair> taxes, OrderLine line, ErpRecord data,
                            ProgressDialog dialog) {
        OrderLine item = mAdapter.getItems().get(index);
        item.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", quantity);
        item.put("price_subtotal", line.contains("price_subtotal") ? line.getPriceSubtotal() : quantity * line.getPriceUnit());
        item.put("price_unit", line.getPriceUnit());
        // No taxes removes the tax field entirely rather than storing an empty list.
        if (taxes.isEmpty()) {
            item.remove(getTaxField());
        } else {
            List<Long> taxIds = taxes.stream().map(idPair -> idPair.getKey().longValue()).collect(java.util.stream.Collectors.toList());
            item.put(getTaxField(), taxIds);
        }
        if (ErpService.getInstance().isV15AndHigher() && !ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            if (line.getProductPackaging() != null) {
                item.put(packagingField(), line.getProductPackaging());
            } else {
                item.remove(packagingField());
            }
            item.put(OrderLine.getPackagingQtyField(), line.getPackagingQty());
        }

        mAdapter.updateItem(item, index);
        binding.lotsRecyclerView.scrollToPosition(0);
        updateSaveButtonVisibility();
        // The repricing targets the item at position 0, and runs with setOnServer true only when
        // the new line has no packaging.
        callUpdatePackagingInfo(mAdapter.getItems().get(0), data,
                ValueHelper.isEmpty(line.getProductPackaging()), dialog);
    }

    /**
     * Adds tax names to the shared map and pushes the whole map to the adapter; the adapter must
     * exist.
     */
    final void updateTaxes(ArrayList<ErpIdPair> taxes) {
        for (ErpIdPair idPair : taxes) {
            mTaxesIds.put(idPair.getKey().longValue(), idPair.getValue());
        }

        mAdapter.updateTaxesIds(mTaxesIds);
    }

    /**
     * Sends a single delete command for the line straight to the order with no response handler,
     * so nothing is shown on success or failure.
     */
    private void removeLine(ErpId id) {
        ErpRecord object = new ErpRecord();

        Object[] je = new Object[1];
        je[0] = new OE2ManyDeleteOperation(id);
        object.put("order_line", je);
        ErpService.getInstance().getDataService().updateModel(object, mOrder.getId(), mOrder.getModel(), null);
    }

    /**
     * Scans on a locked order are logged and then ignored.
     */
    @Override
    protected void handleScannedCode(String code) {
        Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "handle_scanned_code");
        if (!mOrder.isOrderLocked()) {
            super.handleScannedCode(code);
        }
    }

    @Override
    protected void processScanResult(String code, int scanRequest, ErpRecord object) {
        processScanResult(code, scanRequest, object, null);
    }

    /**
     * Reports every scan as handled; an empty lookup shows the wrong-scan message instead of
     * changing lines.
     */
    @Override
    protected boolean processScanResult(String code, int requestCode, final ErpRecord data, Float quantity) {
        if (data == null) {
            showWrongScan(R.string.empty_result);
        } else {
            // 18 and 181 are the packaging scan requests
            boolean isPackaging = ErpService.getInstance().isV15AndHigher()
                    && (requestCode == REQUEST_CODE_SCAN_PACKAGING_TYPE || requestCode == REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15);
            processScanResult(data, quantity, isPackaging);
        }
        return true;
    }

    /**
     * Puts the line back at its old position and cancels the pending delete whose what equals that
     * position, as onSwiped posted it.
     */
    private void undoItem(int index, OrderLine item) {
        mAdapter.getItems().add(index, item);
        mAdapter.notifyItemInserted(index);
        mHandler.removeMessages(index);
    }

    /**
     * Removes the line from the list at once and, when the order has server lines, schedules the
     * server delete 3500 ms later through mHandler. Tapping undo in the snackbar within that time
     * reinserts the line and cancels the message. Example: swiping position 2 posts what=2, and
     * undo removes messages with what=2.
     */
    @Override
    public void onSwiped(int direction, final int position) {
        Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "on_swiped");
        final OrderLine deletedItem = mAdapter.getItems().get(position);

        mAdapter.getItems().remove(position);
        mAdapter.notifyItemRemoved(position);

        Message m = new Message();
        if (!ValueHelper.isEmpty(mOrder.getOrderLinesIds())) {
            m.what = position;
            m.obj = deletedItem.getId();

            mHandler.sendMessageDelayed(m, 3500);
        }

        Snackbar snackbar = Snackbar.make(binding.mainLayout, R.string.toast_inventory_line_removed, Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", view -> {
            Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "undo");
            undoItem(position, deletedItem);
        });
        snackbar.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Asks before confirming. Unsaved lines are written with applyLines first, and the confirm
     * runs only after that save succeeds; one progress dialog covers both calls and is hidden on
     * any failure.
     */
    private void askConfirmOrder(Order order) {
        Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "ask_confirm_order");
        DialogUtil.confirmDialog(requireContext())
                .setTitle(R.string.confirm_the_order)
                .setMessage(getString(R.string.so_po_confirm_order_message, order.getName())
                        )
        .setOkAction(() -> {
            Events.eventSaleOrPurchaseOrderLines(mOrder.isSalesOrder(), "OK_action_ask_confirm_order");
            ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
            if (haveNotSavedLine()) {
                applyLines(() -> confirmOrder(order, () -> {
                    DialogUtil.hideDialog(dialog);
                    onOrderConfirmed(order);
                }, () -> DialogUtil.hideDialog(dialog)), () -> DialogUtil.hideDialog(dialog));
            } else {
                confirmOrder(order, () -> {
                    DialogUtil.hideDialog(dialog);
                    onOrderConfirmed(order);
                }, () -> DialogUtil.hideDialog(dialog));
            }

        }).show();
    }

    /**
     * Turns the service's callbacks into two runnables; both failure kinds run onFailure.
     */
    private void confirmOrder(Order order, Runnable onSuccess, Runnable onFailure) {
        WarehouseService.shared()
                .confirmOrder(order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }

                });
    }

    /**
     * The message depends on the order kind; afterwards the user returns to the list.
     */
    private void onOrderConfirmed(Order order) {
        final String info = order.isSalesOrder()
                ? getString(R.string.quotation_was_confirmed, order.getName())
                : getString(R.string.request_for_quotation_was_confirmed, order.getName());
        Toast.makeText(requireContext(), info, Toast.LENGTH_SHORT).show();
        navigateToMainList();
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }
}
