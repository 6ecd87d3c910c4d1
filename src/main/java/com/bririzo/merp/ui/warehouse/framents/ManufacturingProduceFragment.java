/*
 * Runs the screen that records production for one manufacturing order. It loads the order, asks
 * the server for default produce values, then runs an onchange call that returns the component
 * lines and the tracking mode, and shows those lines. The user marks components done by scanning
 * products or lots, or by picking lots from a dialog. For a lot- or serial-tracked finished
 * product, the user also picks, scans or creates a lot. Recording creates a produce record with
 * the quantity, lot and component lines, then calls its produce button. When the server answers
 * with a window-close action, the screen goes back. Shared fields such as the order, tracking
 * mode, current quantity and lot id link these asynchronous steps, so the load chain must finish
 * before any button is used.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.CloseWindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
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
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingProductProduceLineAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduce;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * Barcodes arrive from the scanner base class in two ways. handleScannedCode sends raw codes to a
 * lot search. processScanResult receives records already looked up for a product or lot request
 * code.
 */
public class ManufacturingProduceFragment extends BaseScannerFragment {

    /**
     * Bundle key for the order id. newInstance writes it and onCreate reads it back.
     */
    protected static final String ARG_MEP_PRUDUCTION_ID =  "mrp.production_id";

    /**
     * Saved-state keys used by onSaveInstanceState and onActivityCreated. STATE_DATA is only
     * written and read below API 23.
     */
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    private static final String PACK_ARRAY = "StockPickingListFragment.PACK_ARRAY";
    private static final String COMPLETE_COUNT = "StockPickingListFragment.COMPLETE_COUNT";

    /**
     * Tracking values matched against trackingBy and against each line's product tracking. NONE,
     * or a null tracking, means a component can be marked done without a lot.
     */
    public static final String SERIAL_TYPE = "serial";
    public static final String LOT_TYPE = "lot";
    public static final String NONE = "none";

    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.ManufacturingProduceFragment";

    /**
     * Order id taken from the fragment arguments. Both the first load and the reload button pass
     * it to loadManufacturingOrder.
     */
    private ErpId mMrpProductionId;
    protected List<StockMove> mData;
    private ArrayList<PackOperation> mTodoArray;
    private int mCompleteCount;

    private LoadingView mLoadingView;

    private LinearLayoutManager mLayoutManager;
    private ManufacturingProductProduceLineAdapter mAdapter;
    private Button btnProduce;
    private Button btnAddLot;
    private TextView qtyTextView;
    private TextView lotTextView;
    private TextView lotTitleTextView;
    private LinearLayout layoutLotSerial;
    /**
     * Set only by a successful loadManufacturingOrder. The title, onchange, produce and lot code
     * dereference it, so they depend on that load having finished.
     */
    private MrpProducation mrpProducation;
    /**
     * Product tracking of the finished product, copied from the onchange result. It stays null
     * until the first onchange succeeds, which is why the tracking checks test for emptiness
     * first.
     */
    private String trackingBy;
    /**
     * Default produce values from getDefaultMrpProductProduce. Its product quantity prefills the
     * quantity dialogs and is the upper bound they accept.
     */
    private MrpProductProduce mrpProductProduce;

    private ErpDataService mDataService;
    private RecyclerView mListView;
    /**
     * Component lines rebuilt by each onchange response. displayData swaps a null list for an
     * empty one before building the adapter.
     */
    private List<MrpProductProduceLine> mrpProductProduceLines;


    /**
     * Reload button handler. It restarts the full load chain for the same order id.
     */
    private final View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingView.startLoading();
            loadManufacturingOrder(mMrpProductionId);
        }
    };

    /**
     * Lot or serial chosen for the finished product. produceProduct refuses to run while it is
     * null and tracking is on.
     */
    private ErpId mlotId;

    /**
     * Starts at the default product quantity. The dialogs and generateLot change it, and any
     * change that triggers an onchange also sets the quantity the server uses to compute the
     * component lines.
     */
    private float currentQty = 0; // Quantity to produce

    /**
     * The id is stored as a Serializable argument, so it survives fragment re-creation and
     * onCreate can read it back.
     */
    public static ManufacturingProduceFragment newInstance(ErpId mrpId) {
        ManufacturingProduceFragment fragment = new ManufacturingProduceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEP_PRUDUCTION_ID, mrpId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the app's base activity so title, fragment manager and back-dispatch calls can
        // be made on it later.
        mActivity = (ErpBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMrpProductionId = (ErpId) getArguments().getSerializable(ARG_MEP_PRUDUCTION_ID);
    }

    /**
     * True when no line is left undone, so an empty list also counts as all done.
     */
    private boolean isAllLineDone() {
        for (MrpProductProduceLine line : mrpProductProduceLines) {
            if (!line.isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A raw scan is treated as a lot or serial code with quantity zero. That makes findLotItem ask
     * the user, instead of creating or applying the lot at once.
     */
    @Override
    protected void handleScannedCode(String code) {
        Events.eventManufacturingProduce("scan");
        findLotItem(code, 0.0f);
    }

    @Override
    protected void processScanResult(String code, int type, ErpRecord result) {
        if (type == REQUEST_CODE_SCAN_PRODUCT) {
            if (result == null) {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
            } else {
                //We have one result
                if (applyProduct(result)) {
                    expectedBarcodeScan();
                }
            }
        } else if (type == REQUEST_CODE_SCAN_LOT) {
            if (result == null) {
                showWrongScan(getString(R.string.value_not_associated_component, code));
            } else {
                confirmSerial(result);
                expectedBarcodeScan();
            }

        }
    }

    /**
     * First marks done every line whose lot equals the scanned lot record. If none matched, the
     * second loop assigns the lot to the first undone line whose product equals the lot's product.
     */
    private void confirmSerial(ErpRecord record){
        boolean found = false;
        for (MrpProductProduceLine line : mrpProductProduceLines) {
            if (line.getLot() != null && ValueHelper.eq(line.getLot(), record)) {
                line.setDone(true);
                mAdapter.notifyDataSetChanged();
                found = true;
            }
        }
        if (!found) {
            for (MrpProductProduceLine line : mrpProductProduceLines) {
                // For example, with two undone lines of the same product, a lot scanned for that
                // product fills only the first one. The break stops the search after it.
                if(!line.isDone() && ValueHelper.eq(line.getProduct(), new StockProductionLot(record).getProduct())){
                    updateLotMaterialProduct(line, new ErpIdPair(record));
                    break;
                }
            }
        }

        // After each lot scan, once every line is done, the user is told what to do next. For
        // serial or lot tracking they are asked to scan for the finished product, otherwise the
        // message is a plain done.
        if (isAllLineDone()) {
            String message = getString(R.string.done);
            if (isSerialTracking()) {
                message = getString(R.string.scan_serial_for_product,
                        mrpProducation.getProductId() != null ? mrpProducation.getProductId().getValue() : "");
            } else if (isLotTracking()) {
                message = getString(R.string.scan_lot_for_product,
                        mrpProducation.getProductId() != null ? mrpProducation.getProductId().getValue() : "");
            }
            showMess(message);
        }
    }

    /**
     * The outer loop only checks that some line carries the scanned product. The inner loops then
     * clear all focus and walk the lines again in order. Tracked matches get focus, so they wait
     * for a lot. The first untracked match is marked done and ends the walk.
     */
    private boolean applyProduct(ErpRecord record) {
        for (MrpProductProduceLine line : mrpProductProduceLines) {
            if (ValueHelper.eq(line.getProduct(), record)) {
                //reset the focus from the other line
                for (MrpProductProduceLine l : mrpProductProduceLines) {
                    l.setFocus(false);
                }
                for (MrpProductProduceLine l : mrpProductProduceLines) {
                    if (ValueHelper.eq(l.getProduct(), record)) {
                        //If the product does not use any tracking method, then we can directly mark it as done
                        if(l.getProductTracking() == null || l.getProductTracking().equals(NONE)) {
                            l.setDone(true);
                            break;
                        }else{
                            l.setFocus(true);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        // Reached only when no line has the scanned product, and the caller then skips
        // expectedBarcodeScan.
        showMess(R.string.product_not_found);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manufacturing_produce, container, false);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);

        btnProduce = (Button) view.findViewById(R.id.btnProduce);
        btnAddLot = (Button) view.findViewById(R.id.btnAddLot);
        btnAddLot.setVisibility(View.GONE);
        lotTextView = (TextView) view.findViewById(R.id.lot_text_view);
        lotTitleTextView = (TextView) view.findViewById(R.id.text_view_lot_title);
        qtyTextView = (TextView) view.findViewById(R.id.qty_text_view);
        layoutLotSerial = (LinearLayout) view.findViewById(R.id.layoutLotSerial);

        btnProduce.setOnClickListener(view1 -> {
            Events.eventManufacturingProduce("record_production");
            produceProduct();
        });

        btnAddLot.setOnClickListener(view12 -> {
            addLotManually();
        });

        mLoadingView.setOnReloadClickListener(onReloadListener);
        initList(view);


        return view;
    }

    /**
     * Title shows produced over planned quantity plus the product name, for example 2 of 5 with
     * the product name. The reference of the order goes in the subtitle. It is skipped until the
     * order has loaded.
     */
    private void setTitle() {
        if (mrpProducation != null) {
            String formatString = getString(R.string.format_num_num,
                    ValueHelper.floatToString(mrpProducation.getQtyProduced()),
                    ValueHelper.floatToString(mrpProducation.getProductQty()));
            mActivity.setActionBarTitle(getString(R.string.format_num_text,
                    formatString, mrpProducation.getProductId().getValue()));
            mActivity.setActionBarSubTitle(mrpProducation.getReference());
        }

    }

    /**
     * Without tracking, the button only changes the quantity. With tracking, it opens a lot picker
     * filtered to the finished product.
     */
    private void addLotManually() {
        if(!isTracking()){
            inputCountProduct();
            return;
        }
        LotPickerDialogFragment picker = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), true, mrpProducation.getProductId().getKey());
        picker.setModelPickerListener(new LotPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair selectedIdPair) {

                // An existing lot passes its name and id, and a typed new name passes a null id.
                // inputNewLot branches on these two cases.
                inputNewLot(selectedIdPair.getValue(), selectedIdPair.getKey());
            }

            @Override
            public void createNewRecord(String name) {

                inputNewLot(name, null);
            }


        });

        picker.show(mActivity.getSupportFragmentManager(), "dialog");

    }


    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    /**
     * Restores any saved state, sets the lot search profile for scans, and then either starts the
     * load chain or redisplays kept data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get data from savedInstance when activity stopped.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT < 23) {
                mData = (List<StockMove>) savedInstanceState.getSerializable(STATE_DATA);
            }
            mTodoArray = (ArrayList<PackOperation>) savedInstanceState.getSerializable(PACK_ARRAY);
            mCompleteCount = savedInstanceState.getInt(COMPLETE_COUNT);
        }

        setSearchProfile(mLotProfile);

        // If we have no data yet - load it, otherwise display it
        if (mData == null || mData.isEmpty()) {
            mLoadingView.startLoading();
            loadManufacturingOrder(mMrpProductionId);
        } else {
            displayData();
        }
    }

    /**
     * Runs after every display. If tracking is neither lot nor serial, the whole lot/serial area
     * is hidden. Otherwise the button and label text match the mode and the button is shown.
     */
    private void updateButtonName() {
        if (!isTracking()) {
            layoutLotSerial.setVisibility(View.GONE);
            return;
        }
        if (trackingBy.equals(LOT_TYPE)) {
            btnAddLot.setText(R.string.add_lot);
            lotTitleTextView.setText(R.string.label_lot);
        }

        if (trackingBy.equals(SERIAL_TYPE)) {
            btnAddLot.setText(R.string.add_serial);
            lotTitleTextView.setText(R.string.serial_short);
        }
        btnAddLot.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter over the current lines on each call, so every onchange result replaces
     * the list view contents. A row tap opens a lot picker for that row's component only when the
     * component is tracked. The second listener does nothing.
     */
    private void displayData() {
        updateUI();
        mLoadingView.stopLoading(false);
        if (mrpProductProduceLines == null) {
            mrpProductProduceLines = new ArrayList<>();
        }
        mAdapter = new ManufacturingProductProduceLineAdapter(mrpProductProduceLines, (position, model) -> {
            if(((model.getProductTracking() != null) && !model.getProductTracking().equals(NONE))){
                Events.eventManufacturingProduce("pick_lot_dialog");
                LotPickerDialogFragment picker = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), false, model.getProduct().getKey());
                picker.setModelPickerListener(new LotPickerDialogFragment.ModelPickerListener() {
                    @Override
                    public void pickedSingleModel(ErpIdPair pair) {
                        Events.eventManufacturingProduce("pick_lot_dialog_confirm");

                        updateLotMaterialProduct(model, pair);
                    }

                    @Override
                    public void createNewRecord(String newRecordName) { /** No action **/ }
                });

                picker.show(mActivity.getSupportFragmentManager(), "dialog");
            }
        }, (position, model) -> { /** No action **/});
        mListView.setAdapter(mAdapter);
        updateButtonName();
    }

    /**
     * Marks a component line done and stores the chosen lot under lot_id. produceProduct later
     * reads that value back through getLot.
     */
    private void updateLotMaterialProduct(MrpProductProduceLine model,
                                          ErpIdPair pair) {
        model.setDone(true);
        model.put("lot_id", pair);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only for the two known tracking strings. Any other value, including null, counts as
     * untracked.
     */
    private boolean isTracking(){
        return isSerialTracking() || isLotTracking();
    }

    private boolean isSerialTracking(){
        if(ValueHelper.isEmpty(trackingBy))
            return false;

        return trackingBy.equals(SERIAL_TYPE);
    }

    private boolean isLotTracking(){
        if(ValueHelper.isEmpty(trackingBy))
            return false;

        return trackingBy.equals(LOT_TYPE);
    }

    /**
     * Shows the current quantity and reveals the produce button, but only once the order is
     * loaded.
     */
    private void updateUI() {
        if(mrpProducation == null){
            return;
        }

        qtyTextView.setText(ValueHelper.floatToString(currentQty));
        setTitle();
        btnProduce.setVisibility(View.VISIBLE);
    }

    private void initList(View view) {
        mListView = (RecyclerView) view.findViewById(R.id.list);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter changes.
        mListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLayoutManager);
    }

    /**
     * First step of the chain: load order, then default values, then onchange, then display. An
     * empty result ends the chain with no data shown.
     */
    private void loadManufacturingOrder(final ErpId mrpProductionId) {
        ErpService.getInstance().getDataService()
                .loadModelData("mrp.production", Collections.singleton(mrpProductionId),
                        MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse result) {
                                if (!result.getResult().isEmpty()) {
                                    mrpProducation = new MrpProducation(result.getResult().get(0));
                                    getDefaultMrpProductProduce();
                                }
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                mLoadingView.stopLoading(true);
                            }

                            @Override
                            public void onFailure(Throwable e, String responseString) {
                                mLoadingView.stopLoading(true);
                            }

                            @Override
                            public void onFinish() {
                                mLoadingView.stopLoading();
                            }
                        }
                );
    }

    /**
     * Sends the current quantity with an empty line list, so the server computes the component
     * lines and the tracking mode. The response replaces the local lines and keeps each matching
     * line's done flag, focus and lot.
     */
    private void onChangeMrpProductProduce() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset,
                mActivity);

        ErpV8DataService dataService = (ErpV8DataService)
                ErpService.getInstance().getDataService();
        ErpRecord oeRecord = new ErpRecord();
        oeRecord.put("production_id", mrpProducation.getId());

        oeRecord.put("product_id", mrpProducation.getProductId().getKey());
        oeRecord.put(MrpProductProduce.getProductQtyField(), currentQty);

        // A placeholder only. The real tracking value is read from the onchange response.
        oeRecord.put("product_tracking", Boolean.FALSE);
        oeRecord.put(MrpProductProduce.getProduceLineField(), new ArrayList<>());
        ActiveActionContext actionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");

        // User context is merged after the action context, so any key in both keeps the user
        // context value.
        HashMap<String, Object> context = new HashMap<>();
        context.putAll(actionContext.createContext());
        context.putAll(ErpService.getInstance().getSession().getUserContext());
        // Maps each field, and each line subfield written as field.subfield, to the spec string
        // sent with the onchange call.
        HashMap<String, String> value = new HashMap<>();
        value.put(MrpProductProduce.getProductQtyField(), "1");
        value.put("product_id", "1");
        value.put("production_id", "");
        value.put(MrpProductProduce.getProduceLineField(), "");
        value.put("product_uom_id", "");

        value.put("product_tracking", "");
        value.put(MrpProductProduce.getLotField(), "");
        value.put(MrpProductProduce.getProduceLineField()+".product_id", "1");
        value.put(MrpProductProduce.getProduceLineField()+".lot_id", "1");


        // Line subfields differ by server version. Newer servers get the consumption and
        // reservation fields, older ones get move and quantity fields.
        if (ErpService.getInstance().isV11AndHigher()){
            value.put(MrpProductProduce.getProduceLineField()+".product_uom_id", "");
            value.put(MrpProductProduce.getProduceLineField()+".product_tracking", "1");
            value.put(MrpProductProduce.getProduceLineField()+".qty_to_consume", "");
            value.put(MrpProductProduce.getProduceLineField()+".qty_reserved", "");
            value.put(MrpProductProduce.getProduceLineField()+".qty_done", "1");

        } else {

            value.put(MrpProductProduce.getProduceLineField()+".move_id", "");
            value.put(MrpProductProduce.getProduceLineField() + ".quantity", "");
            value.put(MrpProductProduce.getProduceLineField() + ".quantity_done", "");

        }
        // Written after the version branch, so it replaces the empty move_id entry from the
        // older-server branch.
        value.put(MrpProductProduce.getProduceLineField() + ".move_id", "0");



        dataService.callOnChangeFunction("mrp.product.produce",
                oeRecord,
                new Object[]{},
                value,
                context,
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                        // Copies the old lines before the field is cleared, so their user state
                        // can be carried onto the rebuilt lines.
                        List<MrpProductProduceLine> lines = new ArrayList<>();
                        if (mrpProductProduceLines != null) {
                            lines = new ArrayList<>(mrpProductProduceLines);
                        }
                        mrpProductProduceLines = new ArrayList<>();
                        // When the response has no value, the line list stays empty and
                        // displayData is not called. The dialog is still hidden.
                        if (result.result.getValue() != null) {
                            trackingBy = (String) result.result.getValue().get("product_tracking");

                            Object array = result.result.getValue().get(MrpProductProduce.getProduceLineField());
                            if (array instanceof List) {
                                List<Object> arrayList = (List<Object>) array;
                                for (Object mLines : arrayList) {
                                    if (mLines instanceof List) {
                                        List<Object> mLinesArray = (List<Object>) mLines;
                                        // Each line entry must be a three-element list. Only its
                                        // third element, a field map, is turned into a line, and
                                        // other shapes are skipped.
                                        if (mLinesArray.size() != 3) {
                                            continue;
                                        }
                                        Object object = mLinesArray.get(2);
                                        if (object instanceof LinkedTreeMap) {
                                            ErpRecord mRecord = new ErpRecord((LinkedTreeMap) object);
                                            MrpProductProduceLine m = new MrpProductProduceLine(mRecord);
                                            // Pairs a new line with an old one by ValueHelper.eq,
                                            // and copies only the first match's state.
                                            for (MrpProductProduceLine line : lines) {
                                                if (ValueHelper.eq(line, m)) {
                                                    //Apply data on change to old result
                                                    m.setDone(line.isDone());
                                                    m.setFocus(line.isFocus());
                                                    if(line.getLot() != null){
                                                        m.put("lot_id", line.getLot());
                                                    }
                                                    break;
                                                }
                                            }
                                            mrpProductProduceLines.add(m);
                                        }

                                    }
                                }
                            }
                            displayData();
                        }
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable e) {
                        super.onFailure(statusCode, headers, responseBody, e);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        super.onFailure(e, responseString);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Builds a produce record with quantity, order, optional lot and every component line, creates
     * it on the server, and then runs the produce button on the new id.
     */
    private void produceProduct() {

        if (isTracking() && mlotId == null) {
            showMess(R.string.input_lot_serial);
            return;
        }


        mDataService = ErpService.getInstance().getDataService();
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put(MrpProductProduce.getProductQtyField(), this.currentQty);
        erpRecord.put("production_id", mrpProducation.getId());
        // The lot field is sent only when a tracking mode is known. product_tracking is always
        // sent, even when it is null.
        if(this.trackingBy != null){
            erpRecord.put(MrpProductProduce.getLotField(), this.mlotId);
        }
        erpRecord.put("product_tracking", this.trackingBy);

        // Each component is sent as a list of 0, 0 and the line's values. A lot id is included
        // only when one was assigned.
        List<Object> operations = new ArrayList<Object>();
        for (MrpProductProduceLine line : mrpProductProduceLines) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(0);
            data.add(0);
            ErpRecord m = new ErpRecord();
            if (line.getLot() != null) {
                m.put("lot_id", line.getLot().getKey());
            }
            m.put("product_id", line.getProduct().getKey());
            m.put("qty_done", line.getQtyDone());
            m.put("move_id", line.getMoveId().getKey());
            m.put("product_tracking", line.getProductTracking());
            m.put("product_uom_id", line.getProductOum().getKey());

            // Consumption and reservation quantities are added only on servers where isV13 is
            // true.
            if(ErpService.getInstance().isV13()){
                m.put("qty_to_consume", line.getQtyToConsume());
                m.put("qty_reserved", line.getQtyReserved());
            }

            data.add(m);
            operations.add(data);
        }
        erpRecord.put(MrpProductProduce.getProduceLineField(), operations);

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);
        ActiveActionContext actionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");
        // The action context ties the new record to this order. A null id in the response leaves
        // the screen unchanged.
        mDataService.createModel(erpRecord, "mrp.product.produce", actionContext.createContext(),
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse regResult) {
                        DialogUtil.hideDialog(dialog);
                        if (regResult.getResult() != null) {
                            ErpId id = regResult.getResult();
                            doProduce(id);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable e) {
                        super.onFailure(statusCode, headers, responseBody, e);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        super.onFailure(e, responseString);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        super.onFail(result);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Calls do_produce on the created record. The screen closes only when the server returns a
     * CloseWindowAction, and any other result leaves it open.
     */
    public void doProduce(ErpId id) {
        ActiveActionContext actionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");

        //Call button
        ErpDataService mDataService = ErpService.getInstance().getDataService();
        List<ErpId> ids = new ArrayList<>();
        ids.add(id);
        mDataService.callButton("mrp.product.produce", Collections.singleton(id), "do_produce", actionContext.createContext(),
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        if (result.result != null && result.result instanceof CloseWindowAction) {
                            finishProduce();
                        }
                    }

                },
                true
        );
    }

    private void finishProduce() {
        // Goes back through the activity's back dispatcher, so normal back handling removes this
        // screen.
        mActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (Build.VERSION.SDK_INT < 23 && mData != null) {
            outState.putSerializable(STATE_DATA, (Serializable) mData);
        }
        if (mTodoArray != null) {
            outState.putSerializable(PACK_ARRAY, mTodoArray);
        }
        if (mCompleteCount != 0) {
            outState.putInt(COMPLETE_COUNT, mCompleteCount);
        }
    }

    /**
     * Second step of the chain. It fetches default produce values for this order, seeds currentQty
     * from them and starts the onchange. The progress dialog is hidden in onFinish on every
     * outcome.
     */
    private void getDefaultMrpProductProduce() {
        ActiveActionContext actionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");
        ErpDataService mDataService = ErpService.getInstance().getDataService();
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_check_settings, mActivity);
        mDataService.getDefaultValues("mrp.product.produce", MrpProductProduce.fields(MrpProductProduce.FIELDS), actionContext.createContext(), null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                        // An empty defaults map stops the chain, so no lines are displayed.
                        if (!result.result.isEmpty()) {
                            ErpRecord oeRecord = new ErpRecord(result.result);
                            mrpProductProduce = new MrpProductProduce(oeRecord);
                            currentQty = mrpProductProduce.getProductQty();
                            onChangeMrpProductProduce();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        super.onFailure(e, responseString);
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        super.onFail(result);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * For serial tracking, a non-empty name is always looked up with quantity 1, even when the
     * picker supplied an id. The id-only serial branch below is reached only with an empty name.
     * Every other case opens the lot dialog.
     */
    private void inputNewLot(final String name, final ErpId erpId) {

        if((isSerialTracking() && !ValueHelper.isEmpty(name))){
            findLotItem(name, 1.0f);
            return;
        }
        if((isSerialTracking() && erpId != null)){
            lotTextView.setText(name);
            mlotId = erpId;

            updateUI();
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        dialog.setView(dialogView);

        // The name is locked when an existing lot id is given, so only the quantity can change.
        // Serial tracking also locks the quantity.
        final EditText lotName = dialogView.findViewById(R.id.lot_name_text_view);
        if(name != null){
            lotName.setText(name);
        }

        if(erpId != null){
            lotName.setEnabled(false);
        }
        final EditText quantityText = dialogView.findViewById(R.id.lot_quantity_text_view);
        // Prefilled with the default planned quantity from mrpProductProduce, which is also the
        // upper bound.
        quantityText.setText(String.valueOf(mrpProductProduce.getProductQty()));
        if((isSerialTracking())){
            quantityText.setEnabled(false);
        }

        Events.eventManufacturingProduce("input_new_lot_dialog");

        dialog.setTitle(getString(R.string.enter_lot_data));
        dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
            Events.eventManufacturingProduce("input_new_lot_dialog_confirm");

            // Rejects an empty name or quantity and any quantity outside zero to the planned
            // quantity. For example, with a planned 5, entering 0 or 6 shows a snackbar and 3 is
            // accepted.
            if (ValueHelper.isEmpty(lotName.getText()) || ValueHelper.isEmpty(quantityText.getText()) || ValueHelper.dataToFloat(quantityText.getText().toString()) <= 0
                    || (ValueHelper.dataToFloat(quantityText.getText().toString()) > mrpProductProduce.getProductQty())) {
                Snackbar snackbar = Snackbar.make(mListView, R.string.correct_data, Snackbar.LENGTH_SHORT);
                TextView bottomTextView = ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text));
                bottomTextView.setTextColor(Color.WHITE);
                snackbar.show();
            } else {

                // A new name goes to findLotItem with a non-zero quantity, so it is either created
                // or, if found, applied directly.
                if(erpId == null) {
                    if (ValueHelper.isEmpty(lotName.getText().toString())) {
                        showMess(R.string.correct_data);
                        return;
                    }

                    findLotItem(lotName.getText().toString(), ValueHelper.dataToFloat(quantityText.getText().toString()));

                }else{
                    // An existing lot is applied at once. The onchange runs only if the quantity
                    // changed, so lines are recomputed just when needed.
                    lotTextView.setText(name);
                    mlotId = erpId;
                    dialog1.dismiss();
                    if (ValueHelper.dataToFloat(quantityText.getText().toString()) != currentQty) {
                        currentQty = ValueHelper.dataToFloat(quantityText.getText().toString());
                        onChangeMrpProductProduce();
                    }

                    updateUI();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
            dialog12.dismiss();
        });
        dialog.setCancelable(false);

        AlertDialog target = dialog.create();
        target.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(target);
    }

    /**
     * Reuses the lot dialog layout with the name field hidden, to set only the quantity for
     * untracked products.
     */
    private void inputCountProduct() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        dialog.setView(dialogView);

        final EditText lotName = dialogView.findViewById(R.id.lot_name_text_view);
        lotName.setVisibility(View.GONE);

        final EditText quantityText = dialogView.findViewById(R.id.lot_quantity_text_view);
        quantityText.setText(String.valueOf(mrpProductProduce.getProductQty()));


        Events.eventManufacturingProduce("quantity_dialog");

        dialog.setTitle(getString(R.string.quantity));
        dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
            Events.eventManufacturingProduce("quantity_dialog_confirm");

            // The same range check as the lot dialog: the quantity must be above zero and at most
            // the planned quantity.
            if (ValueHelper.dataToFloat(quantityText.getText().toString()) <= 0
                    || (ValueHelper.dataToFloat(quantityText.getText().toString()) > mrpProductProduce.getProductQty())) {
                Snackbar snackbar = Snackbar.make(mListView, R.string.correct_data, Snackbar.LENGTH_SHORT);
                TextView bottomTextView = ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text));
                bottomTextView.setTextColor(Color.WHITE);
                snackbar.show();
            } else {

                dialog1.dismiss();
                // Skips the server round trip when the quantity is unchanged.
                if (ValueHelper.dataToFloat(quantityText.getText().toString()) != currentQty) {
                    currentQty = ValueHelper.dataToFloat(quantityText.getText().toString());
                    onChangeMrpProductProduce();
                }

            }
        });
        dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> {
            dialog12.dismiss();
        });
        dialog.setCancelable(false);

        AlertDialog target = dialog.create();
        target.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(target);
    }

    /**
     * Shown when a scanned code matches no lot. Confirming opens the lot dialog with the code as
     * the new name, and a null id so a lot is created.
     */
    private void askToCreateNewLot(String code) {

        Events.eventManufacturingProduce("create_lot_dialog");

        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.create)
                .setMessage(isSerialTracking() ?
                        getString(R.string.serial_not_found_ask_create, code) :
                        getString(R.string.lot_not_found_ask_create, code))
                .setOkAction(R.string.create, () -> {
                    Events.eventManufacturingProduce("create_lot_dialog_confirm");
                    inputNewLot(code, null);
                })
                .show();
    }

    /**
     * qty zero means the code came from a scan, so results lead to a prompt or dialog. A non-zero
     * qty comes from a dialog, so a missing lot is created and a found lot is applied with that
     * quantity.
     */
    protected void findLotItem(final String code, final float qty) {
        final ErpDataService mDataService = ErpService.getInstance().getDataService();
        IWarehouseConfig warehouseConfig = Config.Warehouse.configFactory.config(mActivity);

        // Falls back to id, name and display_name when the lot model lists no fields.
        final Set<String> fields = new HashSet<>();
        if (ValueHelper.isEmpty(StockProductionLot.getFields())) {
            fields.add("id");
            fields.add("name");
            fields.add("display_name");
        } else {
            fields.addAll(Arrays.asList(StockProductionLot.getFields()));
        }

        ErpPageController pageCtrl = new ErpPageController(0, 0, "");

        // The configured lot domain is combined with an OR over every configured barcode field
        // equal to the code. If the settings throw IllegalStateException, a message is shown and
        // the search still runs with whatever domain was built.
        List domain = new ArrayList<>();
        try {
            domain.addAll(warehouseConfig.getLotSettings().getDomain());
            String[] fieldsToSearch = warehouseConfig.getLotSettings().getBarcodeFields();
            List domains = new ArrayList<>();
            for (String field : fieldsToSearch) {
                domains.add(OEDomain.eq(field, code));
            }
            Collections.addAll(domain, OEDomain.or(domains));
        } catch (IllegalStateException e) {
            showMess(R.string.toast_invalid_barcode_field);
        }

        final AtomicResult<Integer> result = new AtomicResult<>();
        JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>(true) {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // No lot matched: ask to create it for a scan, or create it directly when a
                // quantity was given.
                if (response.getResult().getLength() < 1) {
                    // Shows messages about scanning
                    expectedBarcodeScan();
                    if(qty == 0) {
                        askToCreateNewLot(code);
                    }else{
                        // Set qty, and generate the lot item
                        generateLot(code, qty);
                    }
                } else {
                    // Only the first matching lot is used, and it must belong to the finished
                    // product. Otherwise the user is told to correct the data.
                    StockProductionLot lotNumber = new StockProductionLot(response.getResult().getRecords().get(0));

                    if(lotNumber.getProduct().equals(mrpProducation.getProductId())){

                        expectedBarcodeScan();
                        if(qty == 0) {
                            inputNewLot(lotNumber.getName(), lotNumber.getId());
                        }else{
                            lotTextView.setText(lotNumber.getName());
                            currentQty = qty;
                            mlotId = lotNumber.getId();
                            onChangeMrpProductProduce();
                        }

                    }else{
                        showMess(R.string.correct_data);
                    }

                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                result.setResult(null);
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                result.setResult(null);
            }

        };

        mDataService.loadData(StockProductionLot.getModel(), fields, null, domain, pageCtrl, responseHandler, true);
    }

    /**
     * Creates a lot with the given name for the finished product, with no action context. The
     * loading view covers the request and is stopped on every outcome.
     */
    private void generateLot(String lotName, float qty) {
        mLoadingView.startLoading();
        ErpDataService dataService = ErpService.getInstance().getDataService();
        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name",  lotName);
        lot.put("product_id", mrpProducation.getProductId().getKey());
        dataService.createModel(lot, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                super.onFailure(e, responseString);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                super.onFail(result);
                mLoadingView.stopLoading();
            }

            // A new lot sets the quantity locally and refreshes the header. The onchange is rerun
            // only when the quantity changes, so the component lines match the new amount.
            @Override
            public void onSuccess(ErpNewRecordResponse result) {
                mlotId = result.getResult();
                lotTextView.setText(lotName);
                if (qty != currentQty) {
                    currentQty = qty;
                    onChangeMrpProductProduce();
                }
                currentQty = qty;
                mLoadingView.stopLoading();
                updateUI();

            }
        });

    }

    /**
     * Short toast from a string resource. The overload below takes ready text, such as formatted
     * scan messages.
     */
    private void showMess(int mess) {
        Toast.makeText(getActivity(),
                getString(mess),
                Toast.LENGTH_SHORT).show();
    }

    private void showMess(String mess) {
        Toast.makeText(getActivity(),
                mess,
                Toast.LENGTH_SHORT).show();
    }
}
