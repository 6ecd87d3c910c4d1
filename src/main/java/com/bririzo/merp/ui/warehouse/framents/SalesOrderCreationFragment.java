/*
 * Lets the user start a sales or purchase order, or edit an existing one, on the server. A partner
 * chosen by scan, picker or button triggers getDefaultOrderData, which resets the shared
 * salesOrder record and fills it through server onchange calls (and, on older servers, default
 * values). With the fields layout hidden, onchangeOrder creates a draft at once. In edit mode it
 * only refreshes the address texts, and the "add products" button later sends createOrder or
 * updateOrder. The warehouse, shipping policy, delivery date and address picks live in fields that
 * every save path reads. Each successful save opens the order lines screen for the order id.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.SaleOrderLinesActivity;
import com.bririzo.merp.ui.warehouse.SalesOrderCreationActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesOrderCreationFragment extends BaseScannerFragment implements CustomerPickerDialogFragment.ModelPickerListener {
    /**
     * Menu item id, added only for sales orders. Selecting it hands salesOrder to the sale order
     * info screen.
     */
    private static final int MENU_DELIVERY = 25;
    public static final String TAG = "SalesOrderCreationFragment";
    /**
     * Read from the arguments with a default of 0. It is only passed on to the order lines
     * activity.
     */
    protected int mFilterState;
    protected Button mManualPickButton;
    private LoadingView mLoadingView;
    private View scanButton;
    private TextView mTextView;
    private LinearLayout fieldsLayout;
    private EditText etCustomer, etInvAddress, etDelAddress, etCustomerRef, etWarehouse, etShippingPolicy, etDeliveryDate;
    private OrderType mTypeOrder;
    /**
     * Values record sent to the server. getDefaultOrderData and onActivityResult replace it,
     * updateOrder creates it when null, and the createOrder overload with no arguments writes into
     * it, so that overload needs a partner chosen first.
     */
    private ErpRecord salesOrder;
    /**
     * A non-null value switches the screen into edit mode in onCreateView and sets the action bar
     * title.
     */
    private Order existingSalesOrder;
    private Warehouse warehouse;
    /**
     * Warehouses for the session company. They are loaded on the first warehouse click and reused
     * after that.
     */
    private List<Warehouse> mWarehouses;
    private Date deliveryDate;
    /**
     * Holds "direct" or "one", set by the shipping policy dialog or copied from the existing
     * order.
     */
    private String shippingPolicy;
    /**
     * Address records the user picked. onchangeOrder sets them to null, so they only count when
     * picked after the last partner change.
     */
    private ErpRecord invAddressPair;
    private ErpRecord delAddressPair;

    /**
     * Stores the three values under string keys that onCreate reads back. The fragment must be
     * built here, because onCreate calls getArguments without a null check.
     */
    public static SalesOrderCreationFragment newInstance(int filterState, OrderType orderType, Order order) {
        SalesOrderCreationFragment fragment = new SalesOrderCreationFragment();

        Bundle args = new Bundle();
        args.putSerializable("SalesOrdersListActivity.EXTRA_STATE_SELECTION", filterState);
        args.putSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE", orderType);
        args.putSerializable("SalesOrdersListActivity.EXTRA_ORDER", order);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu, which adds the sale order info item.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // The filter state falls back to 0 when missing. The order type must be present, since
        // many handlers call equals on it.
        mFilterState = getArguments().getInt("SalesOrdersListActivity.EXTRA_STATE_SELECTION", 0);
        mTypeOrder = (OrderType) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE");
        existingSalesOrder = (Order) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER");

        setSearchProfile(mProductOwnerProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sales_order_creation, container, false);

        mLoadingView = rootView.findViewById(R.id.loading_view);
        mLoadingView.stopLoading();

        // setup choose customer button
        mTextView = rootView.findViewById(R.id.choose_customer_text_view);
        mManualPickButton = rootView.findViewById(R.id.customer_manual_input_button);
        // Create-mode handler. When editing, setEditSalesOrder replaces it with the
        // save-and-add-products handler.
        mManualPickButton.setOnClickListener(v -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "manual_pick_customer");
            CustomerPickerDialogFragment pickCustomer = CustomerPickerDialogFragment.newInstance("res.partner", mTypeOrder);
            // This fragment's pickedSingleModel receives the choice. Unlike the customer field
            // picker, it does not fill etCustomer.
            pickCustomer.setModelPickerListener(SalesOrderCreationFragment.this);
            // The picker's create button moves to the host activity's customer creation screen.
            pickCustomer.setOnCreateClickListener(v2 -> transferToCreateCustomerScreen());
            pickCustomer.show(mActivity.getSupportFragmentManager(), "Dialog");
        });

        // setup scan button
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = rootView.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = rootView.findViewById(R.id.scan_button);
            scanButton.setOnClickListener(v -> scanWithCamera());
        }

        // Purchase orders reuse the same layout with vendor wording.
        if (mTypeOrder.equals(OrderType.PURCHASE)) {
            mTextView.setText(R.string.choose_customer_for_po);
            mManualPickButton.setText(R.string.choose_vendor_manually);
        }

        // Made visible here, but setEditSalesOrder hides it again in edit mode.
        scanButton.setVisibility(View.VISIBLE);

        // Must run before setEditSalesOrder and fillFields, because both use the views bound here.
        initAdditionFields(rootView);

        if(existingSalesOrder != null) {
            setEditSalesOrder();
            fillFields(existingSalesOrder);
        }

        return rootView;
    }

    private void initAdditionFields(View rootView) {
        fieldsLayout = rootView.findViewById(R.id.fields_layout);
        etCustomer = rootView.findViewById(R.id.et_customer);
        etInvAddress = rootView.findViewById(R.id.et_inv_address);
        etDelAddress = rootView.findViewById(R.id.et_del_address);
        etCustomerRef = rootView.findViewById(R.id.et_customer_ref);
        etWarehouse = rootView.findViewById(R.id.et_warehouse);
        etShippingPolicy = rootView.findViewById(R.id.et_shipping_policy);
        etDeliveryDate = rootView.findViewById(R.id.et_delivery_date);


        // The first click loads warehouses from the server. Later clicks show the cached list.
        etWarehouse.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "click_on_warehouse_field");
            loadWarehouse();
        });
        etShippingPolicy.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "click_on_shipping_policy");
            setShippingPolicy(etShippingPolicy::setText);
        });
        // A null date from the dialog is ignored, so the previous deliveryDate and its text stay.
        etDeliveryDate.setOnClickListener(view -> showSetDateDialog(dateTime -> {
            if (dateTime != null) {
                deliveryDate = dateTime;
                applyDateTranslation(etDeliveryDate, dateTime);
            }
        }));

        // This picker has its own listener, so it sets the customer text and then loads partner
        // defaults. In edit mode that ends in updateFields rather than a new order.
        etCustomer.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "click_on_customer_field");
            CustomerPickerDialogFragment pickCustomer = CustomerPickerDialogFragment.newInstance("res.partner", mTypeOrder);
            pickCustomer.setModelPickerListener(new CustomerPickerDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpRecord order) {
                    Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "choose_customer_in_customer_picker_dialog");
                    etCustomer.setText(order.getName());
                    getDefaultOrderData(order.getId());
                }
            });
            pickCustomer.setOnCreateClickListener(v2 -> transferToCreateCustomerScreen());
            pickCustomer.show(mActivity.getSupportFragmentManager(), "Dialog");
        });
        etInvAddress.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "click_on_invoice_address");
            // Partner picker used for the invoice address. The button text is set to the
            // clear-field string.
            ModelPickerDialogFragment picker = ModelPickerDialogFragment.newInstance("res.partner", true);
            picker.setButtonText(getString(R.string.clear_field));
            picker.setSinglePickerListener(pair -> {
                Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "choose_invoice_address");
                etInvAddress.setText(pair.getName());
                // Kept so that createOrder sends its id, or updateOrder sends it when it differs
                // from the existing invoice partner.
                invAddressPair = pair;
            });
            picker.show(mActivity.getSupportFragmentManager(), "dialog");
        });
        etDelAddress.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "click_on_delivery_address");
            ModelPickerDialogFragment picker = ModelPickerDialogFragment.newInstance("res.partner", true);
            picker.setButtonText(getString(R.string.clear_field));
            picker.setSinglePickerListener(pair -> {
                Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "choose_delivery_address");
                etDelAddress.setText(pair.getName());
                // Kept for createOrder and updateOrder in the same way as the invoice address.
                delAddressPair = pair;
            });
            picker.show(mActivity.getSupportFragmentManager(), "dialog");
        });
    }

    /**
     * Turns the screen into edit mode: shows the extra fields and relabels the manual button to
     * add products. That button saves the order, then opens its lines. For an order whose state
     * equals DONE, the button is hidden.
     */
    private void setEditSalesOrder() {
        if (existingSalesOrder != null) {
            if (SaleOrderState.DONE.getValue().equals(existingSalesOrder.getState())) {
                mManualPickButton.setVisibility(View.GONE);
            }
        }
        fieldsLayout.setVisibility(View.VISIBLE);
        mManualPickButton.setText(R.string.add_products);
        mManualPickButton.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "manual_pick_customer");
            // A customer name is required before any save. Without it, a toast appears and nothing
            // is sent.
            if (ValueHelper.isEmpty(etCustomer.getText())) {
                Toast.makeText(getContext(), R.string.please_choose_customer, Toast.LENGTH_SHORT).show();
                return;
            }
            if (existingSalesOrder != null) {
                updateOrder();
            } else {
                createOrder();
            }
        });

        // Scanning for a partner and its prompt do not apply while editing.
        scanButton.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
    }

    /**
     * Copies the form into salesOrder before creation. Each optional field is either put or
     * removed, so a value cleared in the form does not survive from an earlier onchange. The
     * address ids are only put, never removed, so a null pick keeps the ids onchangeOrder stored
     * from the partner.
     */
    private void createOrder() {
        if (!ValueHelper.isEmpty(shippingPolicy)) {
            salesOrder.put("picking_policy", shippingPolicy);
        } else {
            salesOrder.remove("picking_policy");
        }
        if (!ValueHelper.isEmpty(etCustomerRef.getText())) {
            salesOrder.put("client_order_ref", etCustomerRef.getText().toString());
        } else {
            salesOrder.remove("client_order_ref");
        }
        if (warehouse != null) {
            salesOrder.put("warehouse_id", warehouse.getId());
        } else {
            salesOrder.remove("warehouse_id");
        }
        if (deliveryDate != null) {
            // The date is sent as the string form of the server request value that ValueHelper
            // builds.
            salesOrder.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(deliveryDate).toString());
        } else {
            salesOrder.remove("commitment_date");
        }
        if (invAddressPair != null) {
            salesOrder.put("partner_invoice_id", invAddressPair.getId());
        }
        if (delAddressPair != null) {
            salesOrder.put("partner_shipping_id", delAddressPair.getId());
        }
        // Hands the prepared record to the overload that calls the server.
        createOrder(salesOrder);
    }

    /**
     * Builds a record of changes for an existing order. Addresses, warehouse and shipping policy
     * go in only when they differ from the order's current values. The customer reference and
     * delivery date go in whenever they are set. Any keys already left in salesOrder by a partner
     * onchange are sent as well.
     */
    private void updateOrder() {
        if (salesOrder == null) {
            salesOrder = new ErpRecord();
        }

        // Example: if the picked pair equals existing.getPartnerInvoiceId(), no partner_invoice_id
        // is written, and only the other changed fields are sent.
        if (invAddressPair != null && !ValueHelper.eq(existingSalesOrder.getPartnerInvoiceId(), invAddressPair)) {
            salesOrder.put("partner_invoice_id", invAddressPair.getId());
        }
        if (delAddressPair != null && !ValueHelper.eq(existingSalesOrder.getPartnerShippingId(), delAddressPair)) {
            salesOrder.put("partner_shipping_id", delAddressPair.getId());
        }
        if (!ValueHelper.isEmpty(etCustomerRef.getText())) {
            salesOrder.put("client_order_ref", etCustomerRef.getText().toString());
        }
        if (warehouse != null && !ValueHelper.eq(warehouse, existingSalesOrder.getWarehouse())) {
            salesOrder.put("warehouse_id", warehouse.getId());

        }
        if (deliveryDate != null) {
            salesOrder.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(deliveryDate).toString());
        }
        if (!ValueHelper.isEmpty(shippingPolicy)) {
            // A policy is sent when the existing order has none or its value differs. For example,
            // "one" against an existing "direct" is sent.
            if (existingSalesOrder.getShippingPolicy() == null || !ValueHelper.eq(shippingPolicy, existingSalesOrder.getShippingPolicy().getValue())) {
                salesOrder.put("picking_policy", shippingPolicy);
            }
        }
        updateOrder(existingSalesOrder.getId(), salesOrder);
    }

    /**
     * Loads an existing order into the form state. The warehouse is wrapped in a Warehouse.
     * shippingPolicy is always overwritten, even with null, while the delivery date is kept only
     * when the order has one.
     */
    private void fillFields(Order order) {
        if (order.getCustomer() != null) {
            etCustomer.setText(order.getCustomer().getValue());
        }
        if (!ValueHelper.isEmpty(order.getCustomerRef())) {
            etCustomerRef.setText(order.getCustomerRef());
        }
        if (order.getWarehouse() != null) {
            warehouse = new Warehouse(order.getWarehouse());
        }
        shippingPolicy = order.getShippingPolicy() != null ? order.getShippingPolicy().getValue() : null;
        if (order.getDeliveryDate() != null) {
            deliveryDate = order.getDeliveryDate();
        }

        // Order is passed as an ErpRecord, so the address texts are read from its id pair fields.
        updateFields(order);
    }

    /**
     * Used for the edit prefill and after a partner onchange. Only the address texts come from the
     * given record; the warehouse, policy and date texts come from the fragment's fields. The
     * policy "direct" shows the as-soon-as-possible label, and any other non-null value shows the
     * all-products-ready label.
     */
    private void updateFields(ErpRecord order) {
        if(order.getErpIdPair("partner_invoice_id") != null) {
            etInvAddress.setText(order.getErpIdPair("partner_invoice_id").getValue());
        }
        if(order.getErpIdPair("partner_shipping_id") != null) {
            etDelAddress.setText(order.getErpIdPair("partner_shipping_id").getValue());
        }
        if (warehouse != null) {
            etWarehouse.setText(warehouse.getName());
        }
        if (shippingPolicy != null) {
            etShippingPolicy.setText(getString(shippingPolicy.equals("direct") ? R.string.soon_as_possible : R.string.all_products_ready));
        }
        if (deliveryDate != null) {
            applyDateTranslation(etDeliveryDate, deliveryDate);
        }
    }

    private void applyDateTranslation(final TextView textView, final Date dateTime) {
        // The translation in the session time zone may yield a String or a Date. Any other result
        // leaves the text unchanged.
        final Object translatedDate = ValueHelper.applyDateTimeTranslation(mActivity, dateTime, ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone());
        if (translatedDate instanceof String) {
            textView.setText((String) translatedDate);
        } else if (translatedDate instanceof Date) {
            textView.setText(ValueHelper.formatDate((Date) translatedDate, ErpService.getInstance().getSession().getTimeZone()));
        }
    }

    private void transferToCreateCustomerScreen() {
        // Does nothing unless the host is SalesOrderCreationActivity.
        if (getActivity() instanceof SalesOrderCreationActivity) {
            // transfer to new screen CreateCustomerFragment
            ((SalesOrderCreationActivity) getActivity()).transferToCreateCustomerFragment();
        }
    }

    private void transferToSaleOrderInfoScreen() {
        if (getActivity() instanceof SalesOrderCreationActivity) {
            // transfer to new screen SaleOrderInfoFragment
            ((SalesOrderCreationActivity) getActivity()).transferToSaleOrderInfoFragment(salesOrder);
        }
    }

    @Override
    protected String getActionBarTitle() {
        // Editing shows the order's name. Otherwise the title depends on the order type.
        if(existingSalesOrder != null) {
            return existingSalesOrder.getName();
        }

        return getString(mTypeOrder.equals(OrderType.SALES) ? R.string.so_creation_title : R.string.po_creation_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 is handled. RESULT_OK and 2 are skipped explicitly, and other codes
        // fall through the inner check.
        if (resultCode != Activity.RESULT_OK && resultCode != 2) {
            if (resultCode == 101) {
                if (data != null) {
                    final Map mapOrder = (Map) data.getSerializableExtra("SaleOrderInfoActivity.EXTRA_ORDER");
                    // The returned order map must be non-empty and have a customer before an order
                    // is created.
                    if (!ValueHelper.isEmpty(mapOrder)) {
                        final SaleOrder saleOrder = new SaleOrder(new ErpRecord(mapOrder));
                        salesOrder = saleOrder;
                        if (!ValueHelper.isEmpty(saleOrder.getCustomer())) {
                            // Every entry except order_line that converts to an id pair is
                            // replaced by the pair's key. For example, a value whose pair has key
                            // 7 becomes 7, while the order lines are kept as they are.
                            final Map val = Stream.of(saleOrder.toMap()).map(entry -> {
                                if (!entry.getKey().equals("order_line")) {
                                    final ErpIdPair pair = ValueHelper.dataToErpIdPair(entry.getValue());
                                    if (!ValueHelper.isEmpty(pair)) {
                                        entry.setValue(pair.getKey());
                                    }
                                }
                                return entry;
                            }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                            // Creates a new order from the flattened values, then opens its lines.
                            createOrder(new ErpRecord(val));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean handleDiscardAction() {
        Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "handle_discard_action");
        mActivity.getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void pickedSingleModel (ErpRecord order) {
        getDefaultOrderData(order.getId());
    }

    /**
     * Picks the sale.order or purchase.order model by type. On success, it toasts and opens the
     * lines screen with the new record id. Only onSuccess is overridden here.
     */
    private void createOrder(ErpRecord values) {
        final ErpService service = ErpService.getInstance();
        service.getDataService().createModel(values, mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                Toast.makeText(getContext(), "Draft order created", Toast.LENGTH_SHORT).show();
                startAddProductScreen(response.getResult());
            }
        });
    }

    /**
     * On success, it opens the lines screen with the same id. The boolean result is not inspected.
     */
    private void updateOrder(ErpId id, ErpRecord values) {
        final ErpService service = ErpService.getInstance();
        service.getDataService().updateModel(values, id, mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                startAddProductScreen(id);
            }
        });
    }

    private void startAddProductScreen(ErpId orderId) {
        // The filter state and order type go on to the lines activity.
        Intent intent = SaleOrderLinesActivity.newInstance(getActivity(), orderId, mFilterState, mTypeOrder);
        mActivity.startActivity(intent);
    }

    /**
     * Runs an onchange on an empty record to get the server's default warehouse. It stores that
     * warehouse in salesOrder, then chains the partner onchange. On servers where isV17 is true,
     * company_id gets a plain Object and no warehouse_id entry. Otherwise both are given the
     * string "1".
     */
    private void callOnChangeOrderDataOdoo14AndHigher(ErpId partnerId) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();

        ErpRecord mainData = new ErpRecord();
        boolean isNewODooVersion = ErpService.getInstance().isV17();

        HashMap<String, Object> context = new HashMap<>();
        context.put("company_id", isNewODooVersion ? new Object() : "1");
        if (!isNewODooVersion) {
            context.put("warehouse_id", "1");
        }

        service.callOnChangeFunction(mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                mainData,
                new Object(),
                context,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // Only the warehouse id is taken from this result. onchangeOrder later
                        // overwrites it when the user picked a warehouse.
                        SaleOrder newSaleOrder = new SaleOrder(new ErpRecord(response.result.getValue()));
                        salesOrder.put("warehouse_id", newSaleOrder.getIdFromIdPair("warehouse_id"));
                        onchangeOrder(partnerId, salesOrder);
                    }
                });
    }

    /**
     * Common entry point after any partner choice. It resets salesOrder to just partner_id, so
     * earlier server values are dropped. Servers reported as version 14 or higher go through the
     * onchange chain. Older ones fetch default values and copy only user_id, converted to a long,
     * before the partner onchange.
     */
    public void getDefaultOrderData(final ErpId partnerId) {
        expectedBarcodeScan();

        salesOrder = new ErpRecord();
        salesOrder.put("partner_id", partnerId);

        if (ErpService.getInstance().isV14AndHigher()) {
            callOnChangeOrderDataOdoo14AndHigher(partnerId);
        } else {
            ErpService.getInstance().getDataService()
                    .getDefaultValues(mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                            StockPicking.fields(Order.FIELDS),
                            new HashMap<>(), null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                                @Override
                                public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                                    if (response.result.containsKey("user_id")) {
                                        salesOrder.put("user_id", ValueHelper.dataToLong(response.result.get("user_id")));
                                    }
                                    onchangeOrder(partnerId, salesOrder);
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
        }
    }

    /**
     * Calls the partner_id onchange for the chosen partner. It copies the payment term, pricelist,
     * shipping and invoice address ids into order, then re-applies the form's policy, reference,
     * warehouse and date. With the fields layout visible (edit mode), it only refreshes the texts.
     * Otherwise, it creates the order right away.
     */
    public void onchangeOrder(final ErpId partnerId, final ErpRecord order) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();

        ErpRecord mainData = new ErpRecord();
        mainData.put("partner_id", partnerId);

        HashMap<String, Object> context = new HashMap<>();
        // Field entries sent with the onchange. When isV17 is true, the pricelist, address and
        // currency entries are left out.
        context.put("partner_id", "1");
        context.put("payment_term_id", "");
        if (!ErpService.getInstance().isV17()) {
            context.put("pricelist_id", "");
            context.put("partner_invoice_id", "");
            context.put("partner_shipping_id", "1");
            context.put("currency_id", "1");
        }

        service.callOnChangeFunction(mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                mainData,
                new Object[]{"partner_id"},
                context,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        SaleOrder newSaleOrder = new SaleOrder(new ErpRecord(response.result.getValue()));
                        order.put("payment_term_id", newSaleOrder.getIdFromIdPair("payment_term_id"));
                        order.put("pricelist_id", newSaleOrder.getIdFromIdPair("pricelist_id"));
                        order.put("partner_shipping_id", newSaleOrder.getIdFromIdPair("partner_shipping_id"));
                        order.put("partner_invoice_id", newSaleOrder.getIdFromIdPair("partner_invoice_id"));

                        // Drops manual address picks so that a later save uses the new partner's
                        // addresses.
                        invAddressPair = null;
                        delAddressPair = null;

                        if (!ValueHelper.isEmpty(shippingPolicy)) {
                            order.put("picking_policy", shippingPolicy);
                        }
                        if (!ValueHelper.isEmpty(etCustomerRef.getText())) {
                            order.put("client_order_ref", etCustomerRef.getText().toString());
                        }
                        if (warehouse != null) {
                            order.put("warehouse_id", warehouse.getId());
                        }
                        if (deliveryDate != null) {
                            order.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(deliveryDate).toString());
                        }

                        // The layout is visible only in edit mode, set by setEditSalesOrder.
                        if (fieldsLayout.getVisibility() == View.VISIBLE) {
                            updateFields(newSaleOrder);
                        } else {
                            createOrder(order);
                        }
                    }
                });
    }

    @Override
    protected void processScanResult(String barcode, int actionCode, ErpRecord customer) {
        Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "process_scan_result");
        // A scan that resolves to a customer is handled like a picker choice. A null customer
        // shows the empty-result message.
        if(customer != null) {
            etCustomer.setText(customer.getName());
            getDefaultOrderData(customer.getId());
        } else {
            showWrongScan(R.string.emty_result);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The info screen item exists only for sales orders.
        if (mTypeOrder.equals(OrderType.SALES)) {
            menu.add(0, MENU_DELIVERY, 0, R.string.title_edit_sale_order);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELIVERY) {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "open_sale_order_info_fragment_in_menu");
            transferToSaleOrderInfoScreen();
        }
        // The super result is returned even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the warehouse chooser. The first call loads warehouses of the session's company and
     * caches them in mWarehouses. Later calls use the cache, and a non-empty cache is never
     * reloaded during this fragment's life.
     */
    public void loadWarehouse() {
        if (!ValueHelper.isEmpty(mWarehouses)) {
            setWarehouse(mWarehouses, w -> {
                warehouse = w;
                etWarehouse.setText(warehouse.getName());
            });
        } else {
            Object[] domain = {OEDomain.eq("company_id", ErpService.getInstance().getSession().getCompanyId())};
            ErpService.getInstance().getDataService().loadSearchData("stock.warehouse",
                    Warehouse.fields(Warehouse.getFields()),
                    null,
                    domain,
                    new JsonResponseHandler<ErpDataResponse>() {
                        @Override
                        public void onSuccess(ErpDataResponse response) {
                            // Converts the records and caches them before showing the chooser.
                            mWarehouses = ValueHelper.convertRecords(response.getResult().getRecords(), Warehouse.converter());
                            setWarehouse(mWarehouses, w -> {
                                warehouse = w;
                                etWarehouse.setText(warehouse.getName());
                            });

                        }
                    }, true);
        }
    }

    /**
     * Lists the names in list order, so the chosen index maps straight back to the warehouse.
     * Cancelling does nothing, and the current warehouse is kept.
     */
    private void setWarehouse(List<Warehouse> warehouses, Consumer<Warehouse> itemConsumer) {
        List<String> traces = new ArrayList<>();
        for (Warehouse item : warehouses) {
            traces.add(item.getName());
        }
        DialogUtil.showChooseOneDialog(getContext(), getString(R.string.title_warehouses), traces, traceIdx -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "choose_warehouse");
            itemConsumer.accept(warehouses.get(traceIdx));
        }, () -> {
        });
    }

    /**
     * Index 0 stores "direct" and index 1 stores "one". The consumer gets the matching label. For
     * example, picking the second entry sets shippingPolicy to "one" and shows the
     * all-products-ready text. Cancelling keeps the previous policy.
     */
    private void setShippingPolicy(Consumer<String> itemConsumer) {
        List<String> traces = new ArrayList<>();
        traces.add(getString(R.string.soon_as_possible));
        traces.add(getString(R.string.all_products_ready));

        DialogUtil.showChooseOneDialog(getContext(), getString(R.string.shipping_policy), traces, traceIdx -> {
            if (traceIdx == 0) {
                shippingPolicy = "direct";
            }
            else {
                shippingPolicy = "one";
            }
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "choose_shipping_policy");
            itemConsumer.accept(getString(shippingPolicy.equals("direct") ? R.string.soon_as_possible : R.string.all_products_ready));
        }, () -> {
        });
    }

    /**
     * Opens a date picker starting at today in the session time zone. The chosen year, month
     * (zero-based, as Calendar uses) and day replace those of the calendar. The time of day from
     * when the dialog opened is kept, so picking 5 March at 14:30 gives 5 March 14:30. Cancelling
     * never calls the consumer.
     */
    public void showSetDateDialog(Consumer<Date> dateConsumer) {
        Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "show_set_date_dialog");
        final GregorianCalendar calendar = new GregorianCalendar(ErpService.getInstance().getSession().getTimeZone());

        DatePickerDialog.OnDateSetListener dateSetListener = (DatePicker datePicker, int year, int month, int day) -> {
            Events.eventSaleOrPurchaseOrderCreateCustomerScreen(mTypeOrder.equals(OrderType.SALES), "pick_date");
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            dateConsumer.accept(calendar.getTime());
        };

        final DatePickerDialog dialog = new DatePickerDialog(mActivity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(e -> {
        });
        dialog.show();
    }
}
