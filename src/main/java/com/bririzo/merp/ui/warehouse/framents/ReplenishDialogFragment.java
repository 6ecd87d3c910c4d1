/*
 * Drives a dialog that asks the ERP server for a replenishment of one product and then launches
 * it. On start it fetches product.replenish default values, replays the server onchange for those
 * fields, and fills a missing unit, product or warehouse through chained name lookups before
 * painting the form. The user then edits quantity, unit, warehouse, routes and planned date
 * through picker dialogs that write straight into the shared ProductReplenish record. Pressing
 * Replenish creates the record, reads it back and calls its launch button; success shows a toast
 * and closes the dialog. Each server step starts in the previous step's success callback, so their
 * order is fixed.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.ProductReplenish;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocationRoute;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.Header;

/**
 * Keeps the form state in productReplenish, which is null until the onchange reply arrives; each
 * picker and the create action return early while it is null.
 */
public class ReplenishDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the product's ErpId and onCreate reads it back.
     */
    private static final String PRODUCT_ID = "picking_id";

    private TextView productTextView;

    private EditText qtyTextView;

    private TextView unitTextView;

    private TextView dateTextView;

    private TextView warehouseTextView;
    private TextView warehouseTitle;
    private TextView routesTextView;
    private TextView routesTitle;

    private Button btnReplenish;
    private Button btnCancel;
    /**
     * Product variant id from the arguments; it is sent as default_product_id and active_id in
     * several contexts, so it must be set before onActivityCreated starts loading.
     */
    private ErpId productErpId;
    /**
     * Default values from the server; onChange and checkingAllField fall back to it, so both must
     * run after getDefaultReplenish has set it.
     */
    private HashMap<String, Object> defaultData;
    /**
     * Record behind the form, rebuilt by each onchange reply and changed in place by the pickers.
     */
    private ProductReplenish productReplenish;
    //product.template
    private Long productTmpl;
    /**
     * Shown while the default and onchange chain runs, hidden when that chain ends or the onchange
     * call fails.
     */
    private LoadingView loadingView;

    /**
     * Packs the product id into the arguments bundle so it is still there when the fragment is
     * re-created.
     */
    public static ReplenishDialogFragment newInstance(ErpId erpId) {
        ReplenishDialogFragment fragment = new ReplenishDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_ID, erpId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only views are wired here; loading waits for onActivityCreated.
        View rootView = inflater.inflate(R.layout.replenish_dialog, container, false);
        productTextView = (TextView) rootView.findViewById(R.id.productTextView);
        qtyTextView = (EditText) rootView.findViewById(R.id.qtyTextView);
        unitTextView = (TextView) rootView.findViewById(R.id.unitTextView);
        dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);
        warehouseTextView = rootView.findViewById(R.id.warehouseTextView);
        warehouseTitle = rootView.findViewById(R.id.warehouseTitle);
        routesTextView = (TextView) rootView.findViewById(R.id.routesTextView);
        routesTitle = rootView.findViewById(R.id.routesTitle);

        loadingView = rootView.findViewById(R.id.loading_view);

        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnReplenish = (Button) rootView.findViewById(R.id.btn_replenish);

        // Tapping the date, unit, warehouse or route view opens a picker; each picker ignores the
        // tap until productReplenish exists.
        dateTextView.setOnClickListener(v -> showDatePickerDialog());
        unitTextView.setOnClickListener(v -> showUnitPickerDialog());
        warehouseTextView.setOnClickListener(v -> showWarehousePickerDialog());
        routesTextView.setOnClickListener(v -> showRoutePickerDialog());
        // Both the route title and the route value open the route picker.
        routesTitle.setOnClickListener(v -> showRoutePickerDialog());

        // Both buttons share onClick, which tells them apart by view id.
        btnCancel.setOnClickListener(this);
        btnReplenish.setOnClickListener(this);

        return rootView;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden warehouse row takes no space in the layout.
     */
    private void setWarehouseVisibility(boolean show) {
        warehouseTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        warehouseTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // productErpId stays null without arguments, and getDefaultReplenish calls longValue() on
        // it, so the fragment must be made through newInstance.
        if (getArguments() != null) {
            productErpId = (ErpId) getArguments().getSerializable(PRODUCT_ID);
        }
    }

    /**
     * First step of the load chain: asks for product.replenish default values in a context that
     * points at this one product, then hands over to onChange.
     */
    private void getDefaultReplenish() {
        loadingView.setVisibility(View.VISIBLE);
        HashMap<String, Object> mapContext = new HashMap<>();
        mapContext.put("default_product_id", productErpId);
        mapContext.put("active_id", productErpId);
        mapContext.put("active_model", "product.product");
        // active_ids carries the single product id as a one-element long array, e.g. product 42
        // gives [42].
        mapContext.put("active_ids", new long[]{productErpId.longValue()});

        ErpService.getInstance().getDataService().getDefaultValues(
                ProductReplenish.getModel(),
                ProductReplenish.fields(ProductReplenish.getFields()),
                mapContext,
                null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        // onChange later falls back to this map for quantity, date and company,
                        // and checkingAllField for unit, product and warehouse.
                        defaultData = response.result;
                        if (defaultData.containsKey("product_tmpl_id")) {
                            // Kept for createReplenish, which sends it as product_tmpl_id and, on
                            // version 12 and higher servers, as default_product_tmpl_id in the
                            // context; the cast expects the server to send a Long.
                            productTmpl = (Long) defaultData.get("product_tmpl_id");
                        }
                        // onChange starts only after the defaults arrive, because its success path
                        // reads defaultData.
                        onChange();
                    }
                });
    }

    /**
     * Looks up the display name of a product.product id, stores it as the product_id pair, then
     * runs callback; the three name lookups share this pattern and differ only in model and key.
     */
    private void getProductName(long id, Runnable callback) {
        ErpService.getInstance().getDataService().getModelName(
                "product.product",
                id,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        if (!ValueHelper.isEmpty(response.result)) {
                            productReplenish.put("product_id", response.result.get(0));
                        } else {
                            // With no name the id is kept alone, so checkingAllField does not ask
                            // for it again.
                            productReplenish.put("product_id", new ErpIdPair(ErpId.erpIdWithData(id), null));
                        }
                        callback.run();
                    }
                });
    }

    /**
     * Same pattern for stock.warehouse, filling warehouse_id; an empty reply stores the id with a
     * null name.
     */
    private void getWarehouseName(long id, Runnable callback) {
        ErpService.getInstance().getDataService().getModelName(
                "stock.warehouse",
                id,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        if (!ValueHelper.isEmpty(response.result)) {
                            productReplenish.put("warehouse_id", response.result.get(0));
                        } else {
                            productReplenish.put("warehouse_id", new ErpIdPair(ErpId.erpIdWithData(id), null));
                        }
                        callback.run();
                    }
                });
    }

    /**
     * Same pattern for the unit of measure model, filling the field named by
     * ProductReplenish.getProductUomField().
     */
    private void getUomName(long id, Runnable callback) {
        ErpService.getInstance().getDataService().getModelName(
                UnitOfMeasure.getModel(),
                id,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        if (!ValueHelper.isEmpty(response.result)) {
                            productReplenish.put(
                                    ProductReplenish.getProductUomField(),
                                    response.result.get(0));
                        } else {
                            productReplenish.put(
                                    ProductReplenish.getProductUomField(),
                                    new ErpIdPair(ErpId.erpIdWithData(id), null));
                        }
                        callback.run();
                    }
                });
    }

    /** start simulate Native onchange */
    private void onChange() {
        // Calls the server onchange for product.replenish with empty old values, so the reply
        // holds what the server computes for a new record of this product.
        Map<String, Object> context = Collections.singletonMap("default_product_id", productErpId);
        ErpRecord old_values = new ErpRecord();
        HashMap<String, Object> field_onchange = new HashMap<>();
        // In this plain spec only product_id is flagged "1" and the other fields are listed with
        // an empty flag so their values come back too; version 17 and higher replace several
        // entries below.
        field_onchange.put("product_id", "1");
        field_onchange.put("date_planned", "");
        field_onchange.put(ProductReplenish.getProductUomField(), "");
        field_onchange.put(ProductReplenish.geFieldQty(), "");
        field_onchange.put(ProductReplenish.getRouteIdField(), "");
        field_onchange.put("warehouse_id", "");
        // product_uom_category_id is requested only when FieldsProvider lists it on the model, so
        // servers without that field are not asked for it.
        if (FieldsProvider.getInstance().isContainsField(ProductReplenish.getModel(), "product_uom_category_id"))
            field_onchange.put("product_uom_category_id", "");
        field_onchange.put("company_id", "");
        // On version 17 and higher, relational fields get a nested spec asking for display_name,
        // so they return as small records that convertIdPair later turns into id pairs.
        if (ErpService.getInstance().isV17AndHigher()) {
            Map<String, Object> specv17 = new HashMap<>();
            specv17.put("fields", Collections.singletonMap("display_name", new Object()));
            field_onchange.put(ProductReplenish.getProductUomField(), specv17);
            if (FieldsProvider.getInstance().isContainsField(ProductReplenish.getModel(), "product_uom_category_id")) {
                field_onchange.put("product_uom_category_id", specv17);
            }
            field_onchange.put("product_id", specv17);
            field_onchange.put("warehouse_id", specv17);
            field_onchange.put(ProductReplenish.getRouteIdField(), specv17);
            // allowed_uom_ids is requested only on SaaS 18.2 and higher; showUnitPickerDialog
            // builds its unit domain from it on those servers.
            if (ErpService.getInstance().isVSaaS_18_2_AndHigher())
                field_onchange.put("allowed_uom_ids", specv17);
        }
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction(
                ProductReplenish.getModel(),
                old_values,
                new HashMap<>(),
                field_onchange,
                context,
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // An empty record is set first, so productReplenish is non-null even when
                        // the reply carries no value map.
                        productReplenish = new ProductReplenish(new ErpRecord());
                        if (response.result.getValue() != null && !response.result.getValue().isEmpty()) {
                            HashMap<String, Object> erpRecord = response.result.getValue();
                            productReplenish = new ProductReplenish(new ErpRecord(erpRecord));
                            if (ErpService.getInstance().isV17AndHigher()) {
                                // Turns each nested record back into an ErpIdPair, so getters such
                                // as getProductUom see the same shape as on older servers.
                                convertIdPair(productReplenish, ProductReplenish.getProductUomField());
                                convertIdPair(productReplenish, "product_id");
                                convertIdPair(productReplenish, "warehouse_id");
                                //route
                                Object routeid = productReplenish.get(ProductReplenish.getRouteIdField());
                                // The route comes back as one value on these servers and is
                                // wrapped as a one-item route list, the shape the rest of the
                                // dialog reads.
                                if (routeid != null) {
                                    ErpIdPair idPair = ValueHelper.dataToErpIdPair(routeid);
                                    if (!ValueHelper.isEmpty(idPair)) {
                                        productReplenish.setRoutes(Collections.singletonList(idPair));
                                    }
                                }
                            }
                        }
                        // A quantity of zero or less from the onchange falls back to the default;
                        // e.g. onchange 0.0 with default 1.0 gives 1.0.
                        if (productReplenish.getQty() <= 0f) {
                            productReplenish.put(ProductReplenish.geFieldQty(), defaultData.get(ProductReplenish.geFieldQty()));
                        }
                        if (productReplenish.getDate() == null) {
                            // The planned date falls back to the default when the onchange gave
                            // none.
                            productReplenish.put("date_planned", defaultData.get("date_planned"));
                        }
                        // With no company from either source the warehouse search is skipped, and
                        // the warehouse row keeps the visibility set in the layout.
                        if (productReplenish.getCompany() == null && defaultData.get("company_id") == null) {
                            checkingAllField();
                        } else {
                            // The onchange company wins over the default one; e.g. onchange pair
                            // with key 3 and default 1 gives 3. The default is cast to Long, so it
                            // must be a Long when used.
                            long companyId = (productReplenish.getCompany() != null) ? productReplenish.getCompany().getKey().longValue() : (Long) defaultData.get("company_id");
                            loadWarehouse(companyId, () -> {
                                checkingAllField();
                            });
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Each failure path only hides the spinner; productReplenish is left as it
                        // was, so the pickers stay inert if it was never set.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        super.onFailure(error, message);
                        loadingView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Replaces the value under key with ValueHelper.dataToErpIdPair of it; a missing or null value
     * is left alone.
     */
    private void convertIdPair(ProductReplenish productReplenish, String key) {
        if (productReplenish.get(key) != null) {
            productReplenish.put(key, ValueHelper.dataToErpIdPair(productReplenish.get(key)));
        }
    }

    /**
     * Fills at most one missing field per pass: it starts one name lookup whose callback re-enters
     * this method, and finishes once no lookup is needed. Order is unit, product, warehouse; e.g.
     * with unit and warehouse missing it makes two lookups over three passes.
     */
    private void checkingAllField() {
        // A missing unit with no default unit is left empty rather than looked up, so it does not
        // hold up the chain.
        if (productReplenish.getProductUom() == null) {
            Object uomfromDefault = defaultData.get(ProductReplenish.getProductUomField());
            if (uomfromDefault != null) {
                getUomName(ValueHelper.dataToLong(uomfromDefault), () -> checkingAllField());
                return;
            }
        }

        if (productReplenish.getProduct() == null) {
            // Requires defaultData to hold product_id as a Long, since the value is cast and
            // unboxed into the long parameter.
            getProductName((Long) defaultData.get("product_id"), () -> checkingAllField());
            return;
        }

        if (productReplenish.getWarehouse() == null) {
            try {
                // A missing warehouse_id throws on unboxing before any request is sent, and the
                // catch then shows a message and closes the dialog.
                getWarehouseName((Long) defaultData.get("warehouse_id"), () -> checkingAllField());
                return;
            } catch (Exception e) {
                //Object warehouse not exist or access right
                Toast.makeText(getActivity(), R.string.no_warehouse_found, Toast.LENGTH_SHORT).show();
                // After dismiss the method carries on, hiding the spinner and calling updateUI,
                // which only sets view text.
                dismiss();
            }
        }

        // Reached only when no lookup was started in this pass, so this is the end of the load
        // chain.
        loadingView.setVisibility(View.GONE);
        updateUI();
    }

    /** end simulate Native onchange */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading starts here, after onCreateView has made the views that the chain writes to.
        super.onActivityCreated(savedInstanceState);
        getDefaultReplenish();
    }

    /**
     * Searches the warehouses of the given company only to set the warehouse row's visibility,
     * then runs callback; callback runs only on success.
     */
    public void loadWarehouse(long company, Runnable callback) {
        ErpService.getInstance().getSession().getCompanyId();

        // Domain matches warehouses whose company_id equals the given company.
        Object[] domain = new Object[]{
                OEDomain.eq("company_id", company),
        };
        ErpService.getInstance().getDataService().loadSearchData(
                "stock.warehouse",
                Warehouse.fields(Warehouse.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // The row is shown only with two or more warehouses; e.g. one warehouse
                        // hides it, three show it.
                        final List<Warehouse> warehouses = ValueHelper.convertRecords(response.getResult()
                                .getRecords(), Warehouse.converter());
                        //for multi case only
                        setWarehouseVisibility(!ValueHelper.isEmpty(warehouses) && warehouses.size() > 1);

                        callback.run();
                    }
                },
                true
        );
    }

    /**
     * Copies the record into the views, skipping each unset field so the layout's text stays; the
     * quantity is written only when above zero.
     */
    private void updateUI() {
        if (productReplenish != null) {
            if (productReplenish.getProduct() != null) {
                productTextView.setText(productReplenish.getProduct().getValue());
            }

            if (productReplenish.getWarehouse() != null) {
                warehouseTextView.setText(productReplenish.getWarehouse().getValue());
            }

            if (productReplenish.getProductUom() != null) {
                unitTextView.setText(productReplenish.getProductUom().getValue());
            }

            if (productReplenish.getQty() > 0) {
                qtyTextView.setText(ValueHelper.floatToString(productReplenish.getQty()));
            }

            Date date = productReplenish.getDate();
            if (date != null) {
                // The planned date is shown as a date-time in the session time zone.
                Object stringDate = ValueHelper.applyDateTimeTranslation(getContext(),
                        date, ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone());
                dateTextView.setText(stringDate.toString());
            }

            List<ErpIdPair> routes = productReplenish.getRoutes();
            if (!ValueHelper.isEmpty(routes)) {
                // Route names are joined one per line, the same layout the multi-route picker
                // writes.
                routesTextView.setText(routes.stream()
                        .map(ErpIdPair::getValue)
                        .collect(Collectors.joining("\n"))
                );
            }
        }
    }

    /**
     * Builds create values from productReplenish and the quantity typed in the field, not from the
     * record's own quantity.
     */
    protected void createReplenish() {
        if (!isReplenishDataReady()) return;
        // An empty quantity field stops here with a message and nothing is sent.
        if (ValueHelper.isEmpty(qtyTextView.getText().toString())) {
            Toast.makeText(getActivity(),
                    getString(R.string.please_input_qty), Toast.LENGTH_SHORT).show();
            return;
        }

        ErpRecord vals = new ErpRecord();
        // product_tmpl_id comes from the defaults and is null if the server sent none.
        vals.put("product_tmpl_id", productTmpl);
        vals.put("date_planned", ValueHelper.convertDateTimeToOdooRequest(productReplenish.getDate()));
        ErpIdPair stockUnit = productReplenish.getProductUom();
        if (stockUnit != null) {
            vals.put(ProductReplenish.getProductUomField(), stockUnit.getKey());
        }
        // The typed text is parsed with ValueHelper.dataToFloat, so "2.5" is sent as 2.5.
        vals.put(ProductReplenish.geFieldQty(), ValueHelper.dataToFloat(qtyTextView.getText().toString()));
        // The warehouse goes out as the pair's key when it is an ErpIdPair, otherwise through
        // getLongValue on the raw warehouse_id.
        vals.put("warehouse_id", productReplenish.getWarehouse() instanceof ErpIdPair
                ? productReplenish.getWarehouse().getKey()
                : productReplenish.getLongValue("warehouse_id"));

        List<ErpId> routeIds = new ArrayList<>();
        if (!ValueHelper.isEmpty(productReplenish.getRoutes())) {
            for (ErpIdPair idPair : productReplenish.getRoutes()) {
                routeIds.add(idPair.getKey());
            }
        }

        HashMap<String, Object> mapContext = new HashMap<>();
        // Version 12 and higher take the product template in the context; older servers get the
        // variant, with active_ids as a one-element string array.
        if (ErpService.getInstance().isV12AndHigher()) {
            mapContext.put("default_product_tmpl_id", productTmpl);
        } else {
            mapContext.put("default_product_id", productErpId);
            mapContext.put("active_id", productErpId);
            mapContext.put("active_model", "product.product");
            mapContext.put("active_ids", new String[]{productErpId.toString()});
        }
        // Version 17 stores one route id or FALSE in the route field; other versions get a list
        // holding one replace-links operation over all picked ids, e.g. routes 3 and 5 give one
        // operation over [3, 5] and no routes give one over an empty list.
        if (ErpService.getInstance().isV17()) {
            vals.put(ProductReplenish.getRouteIdField(), ValueHelper.isEmpty(productReplenish.getRoutes())
                    ? Boolean.FALSE
                    : productReplenish.getRoutes().get(0).getKey());
        } else {
            vals.put(ProductReplenish.getRouteIdField(), Collections.singletonList(new OE2ManyReplaceLinksOperation(routeIds)));
        }

        ErpService.getInstance().getDataService().createModel(vals,
                ProductReplenish.getModel(),
                mapContext,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        ErpId id = response.getResult();
                        // Only a positive id goes on to readReplenish; otherwise the dialog stays
                        // open with no message.
                        if (id.longValue() > 0) {
                            readReplenish(id);
                        }
                    }
                });
    }

    /**
     * get product.replenish then to Create
     */
    private void readReplenish(ErpId id) {
        // Reads the new record back so launchReplenish has its product and id.
        ErpService.getInstance().getDataService().loadModelData(
                ProductReplenish.getModel(),
                Collections.singleton(id),
                ProductVariant.fields(ProductReplenish.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            ProductReplenish replenish = new ProductReplenish(response.getResult().get(0));
                            launchReplenish(replenish);
                        }
                    }
                },
                true
        );
    }

    /**
     * Calls the record's launch button with a context that points at its product.
     */
    private void launchReplenish(ProductReplenish replenish) {
        Map<String, Object> mapContext = new HashMap<>();
        mapContext.put("default_product_id", replenish.getProduct().getKey());
        mapContext.put("active_model", "product.product");
        // active_id is a one-element long array here, while getDefaultReplenish sends the ErpId
        // itself.
        mapContext.put("active_id", new long[]{replenish.getProduct().getKey().longValue()});

        // Version 10 servers are sent the button name make_procurement, all others
        // launch_replenishment.
        ErpService.getInstance().getDataService().callButton(
                ProductReplenish.getModel(),
                Collections.singletonList(replenish.getId()),
                ErpService.getInstance().isV10() ? "make_procurement" : "launch_replenishment",
                mapContext,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    // The toast names the product from the dialog's productReplenish, not from the
                    // reloaded replenish record.
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        // The application tells of the replenishment, as the dialog may have been
                        // cancelled while it was sent.
                        Toast.makeText(
                                ErpService.getInstance().getApplication(),
                                ErpService.getInstance().getApplication().getString(
                                        R.string.replenish_created,
                                        productReplenish.getProduct().getValue()
                                ),
                                Toast.LENGTH_SHORT).show();
                        // The dialog closes only after the button call succeeds; a cancelled one
                        // is closed already, and dismiss leaves it so.
                        dismiss();
                    }
                }
        );
    }

    /**
     * True once the onchange reply has built productReplenish, or after setProductReplenish; the
     * pickers and createReplenish check it first.
     */
    boolean isReplenishDataReady() {
        return productReplenish != null;
    }

    /**
     * Package-level setter that replaces the form record directly, outside the load chain.
     */
    void setProductReplenish(ProductReplenish productReplenish) {
        this.productReplenish = productReplenish;
    }

    public void showUnitPickerDialog() {
        if (!isReplenishDataReady()) return;
        // Each picker clears focus from the quantity field before it opens.
        qtyTextView.clearFocus();
        final ModelPickerDialogFragment fragment = ModelPickerDialogFragment
                .newInstance(UnitOfMeasure.getModel(), true);
        fragment.setSinglePickerListener(model -> {
            // The pick goes to both the view and the record, so createReplenish sends it without
            // another updateUI.
            unitTextView.setText(model.getDisplayName());

            ErpIdPair idPair = new ErpIdPair(model);
            productReplenish.put(ProductReplenish.getProductUomField(), idPair);
        });

        // Limits units to the record's unit category when one is known.
        if (productReplenish.getProductUomCategory() != null) {
            fragment.setDomain(new Object[]{
                    OEDomain.eq("category_id", productReplenish.getProductUomCategory().getKey())
            });
        }

        //set domain
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            // On SaaS 18.2 and higher the domain is set again, after the category one, to the ids
            // from getUomIds.
            fragment.setDomain(new Object[]{
                    OEDomain.in("id", productReplenish.getUomIds())
            });
        }
        fragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    public void showWarehousePickerDialog() {
        if (!isReplenishDataReady()) return;
        // Events.evenInfoMenu logs named steps; each picker logs its opening and its confirmation.
        Events.evenInfoMenu("replenish_show_warehouse_dialog");
        qtyTextView.clearFocus();
        final ModelPickerDialogFragment fragment = ModelPickerDialogFragment
                .newInstance("stock.warehouse", true);
        fragment.setSinglePickerListener(model -> {
            Events.evenInfoMenu("replenish_warehouse_dialog_ok");
            warehouseTextView.setText(model.getName());

            ErpIdPair idPair = new ErpIdPair(model);
            productReplenish.put("warehouse_id", idPair);
        });
        // Warehouses are limited to the record's company when one is known.
        if (productReplenish.getCompany() != null) {
            fragment.setDomain(new Object[]{
                    OEDomain.eq("company_id", productReplenish.getCompany().getKey())
            });
        }
        fragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    private void showRoutePickerDialog() {
        if (!isReplenishDataReady()) return;
        qtyTextView.clearFocus();
        // Version 17 takes one route through the single picker; other versions pick several.
        if (ErpService.getInstance().isV17()) {
            showRoutePickerDialogOdoo17();
            return;
        }
        Events.evenInfoMenu("replenish_show_route_dialog");
        final ModelMultiDialogFragment fragment = ModelMultiDialogFragment
                .newInstance(StockLocationRoute.getModel(), getString(R.string.preferred_routes), true);
        fragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> items) {
                Events.evenInfoMenu("replenish_route_dialog_ok");
                // The picked list replaces the stored routes in full.
                productReplenish.setRoutes(items);

                StringBuilder sb = new StringBuilder();
                for (ErpIdPair item : items) {
                    // A newline goes before every name but the first, e.g. routes A and B show as
                    // "A\nB".
                    if (!ValueHelper.isEmpty(sb.toString())) {
                        sb.append("\n");
                    }
                    sb.append(item.getValue());
                }
                routesTextView.setText(sb.toString());
            }
        });
        if (productReplenish.getCompany() != null) {
            // Offers routes of the record's company and routes with no company.
            fragment.setDomain(OEDomain.or(
                    OEDomain.eq("company_id", productReplenish.getCompany().getKey()),
                    OEDomain.eq("company_id", Boolean.FALSE)
            ));
        }

        //selectedData
        fragment.setSelectedData(productReplenish.getRoutes());
        fragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * Single-route picker for version 17; the pick is stored as a one-item list, so updateUI and
     * createReplenish read it as in the multi case.
     */
    void showRoutePickerDialogOdoo17() {
        if (!isReplenishDataReady()) return;
        Events.evenInfoMenu("replenish_show_route_dialog");
        final ModelPickerDialogFragment fragment = ModelPickerDialogFragment
                .newInstance(StockLocationRoute.getModel(), true);
        fragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair item) {
                Events.evenInfoMenu("replenish_route_dialog_ok");
                productReplenish.setRoutes(Collections.singletonList(item));
                routesTextView.setText(item.getValue());
            }
        });
        if (productReplenish.getCompany() != null) {
            fragment.setDomain(OEDomain.or(
                    OEDomain.eq("company_id", productReplenish.getCompany().getKey()),
                    OEDomain.eq("company_id", Boolean.FALSE)
            ));
        }
        fragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * Opens a date picker at today, not at the current planned date; picking a day chains on to
     * the time picker.
     */
    void showDatePickerDialog() {
        if (!isReplenishDataReady()) return;
        Events.evenInfoMenu("replenish_show_scheduled_date_dialog");
        qtyTextView.clearFocus();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Events.evenInfoMenu("replenish_scheduled_date_dialog_ok");
                Calendar newDate = Calendar.getInstance();
                // Calendar.getInstance keeps the current time of day, so only year, month and day
                // change; the month is zero-based in both the picker and Calendar, e.g. March
                // arrives as 2.
                newDate.set(year, month, day);
                Object stringDate = ValueHelper.applyDateTimeTranslation(getActivity(),
                        newDate.getTime(), ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone());
                dateTextView.setText(stringDate.toString());

                // The day is stored before the time is chosen, so cancelling the time picker keeps
                // the picked day with the current clock time.
                productReplenish.put("date_planned", newDate.getTime());

                timePicker(newDate);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker at the calendar's hour and minute, or at now when calendar is
     * null, and writes the chosen time into that same calendar.
     */
    private void timePicker(final Calendar calendar) {
        final Calendar c;
        if (calendar == null) {
            c = Calendar.getInstance();
        } else {
            c = calendar;
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Events.evenInfoMenu("replenish_scheduled_date_time_dialog_ok");
                // Seconds and milliseconds stay as they were in the calendar.
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);

                Object stringDate = ValueHelper.applyDateTimeTranslation(getActivity(),
                        c.getTime(), ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone());
                // The record and the view get the same instant.
                productReplenish.put("date_planned", c.getTime());
                dateTextView.setText(stringDate.toString());
            }
        }, hour, minute, false).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel closes the dialog at once without sending anything.
        if (id == R.id.btn_cancel) {
            Events.evenInfoMenu("replenish_cancel");
            dismiss();
            return;
        }
        if (id == R.id.btn_replenish) {
            Events.evenInfoMenu("replenish_confirm");
            // createReplenish returns early without productReplenish or with an empty quantity,
            // leaving the dialog open.
            createReplenish();
        }
    }
}
