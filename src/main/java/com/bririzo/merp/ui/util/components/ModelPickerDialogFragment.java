/*
 * Shows a full-screen dialog that searches records of one server model as the user types, lists
 * them in a RecyclerView and hands the chosen record back through one of four listener interfaces.
 * Options arrive in two ways: the static factories put them into the argument bundle, which
 * onCreate reads, and the chained setters write fields directly. Loading starts in
 * onActivityCreated, goes through loadTemplate and refreshData, and reaches loadData through a
 * main-thread Handler. loadData builds a domain and hands off to one search method per model or
 * mode, and each one installs a new adapter and calls refreshFilterView. Item clicks come back
 * through onItemClick and are routed to the single-selection or multi-selection handler.
 */
package com.bririzo.merp.ui.util.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.action.adapters.ModelPickerRecyclerAdapter;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implements the adapter's click listener, so every adapter built here is given this fragment and
 * reports taps to onItemClick. Fields set through the chained setters are read only by later loads
 * and clicks, so they must be set before the dialog is shown. Unlike the argument bundle, they are
 * not written anywhere a fragment recreated from arguments could read them back.
 */
public class ModelPickerDialogFragment extends DialogFragment implements ModelPickerRecyclerAdapter.ItemClickListener  {

    /**
     * Bundle keys for the options the factories store and onCreate reads back; each key is used
     * for one value only.
     */
    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String TWO_MODEL_PICKER_PARAMS = "TWO_MODEL_PICKER_PARAMS";
    private static final String EXTRA_DOMAIN_MODEL = "EXTRA_DOMAIN_MODEL";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";
    private static final String EXTRA_MODEL = "EXTRA_MODEL";
    private static final String EXTRA_IS_PAIR = "EXTRA_IS_PAIR";
    private static final String EXTRA_IS_MANUFACTURING = "EXTRA_IS_MANUFACTURING";
    private static final String EXTRA_COMPARE_PARAMETER = "EXTRA_COMPARE_PARAMETER";
    private static final String EXTRA_SORT = "EXTRA_SORT";
    private static final String EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST = "EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST";
    private static final String ARG_SHOW_INITIAL_ONLY = "ARG_SHOW_INITIAL_ONLY";
    private static final String EXTRA_IS_SCRAP = "EXTRA_IS_SCRAP";
    private static final String ARG_WAREHOUSE = "ARG_WAREHOUSE";
    private static final String ARG_PUTAWAY_MENU = "ARG_PUTAWAY_MENU";
    private static final String ARG_IGNORE_LOCATION_TYPE = "ARG_IGNORE_LOCATION_TYPE";

    /**
     * mList keeps one RecyclerView for the dialog's whole life, while mRecyclerAdapter is replaced
     * by a new instance after every completed search.
     */
    RecyclerView mList;
    ModelPickerRecyclerAdapter mRecyclerAdapter;

    private ModelPickerListener mListener;
    private SinglePickerListener mSingleListener;
    private MultiplePickerListener mMultipleListener;
    private TwoModelPickerListener multiModelPickerListener;
    /**
     * Base domain for the search. It is combined with model-specific terms in loadData, and
     * multi-selection rewrites it so that items already picked are excluded from later loads.
     */
    private Object[] mDomain;
    /**
     * Domain on stock.quant, used only by the stock.location path that lists locations holding
     * stock first; without it that path is skipped.
     */
    private Object[] mDomainQuant;
    /**
     * Called with the trimmed filter text on each load; when set, its result replaces every domain
     * loadData would otherwise build, except the product_id domain used when mModel is set.
     */
    private Function<String, Object[]> domainFunction;
    private String title;
    /**
     * Suggested items handed to each adapter next to the search results;
     * getInitialStockPickingItems narrows them by the filter text before use.
     */
    private List<ErpIdPair> mInitialStockPickingItems;
    private boolean alwaysShowSuggestedItems;
    /**
     * When non-null, name search results are reduced to those whose key equals the lot key of one
     * of these quants; see filter().
     */
    private List<StockQuantity> resultQuant;
    private boolean isCreateOnly;
    /**
     * Together with lotWarehouseId, limits lot search results to lots that have quants in this
     * location or warehouse, or that have zero quantity.
     */
    private ErpId sourceLocationForLots;
    private ErpId lotWarehouseId;
    private boolean isWOReturn;
    private TwoModelPickerParams params;
    private TextView textAddition;
    private EditText mFilter;
    private TextInputLayout mInputLayout;
    private boolean isManufacturing;
    private boolean mShowWithProductInStockFirst;
    private boolean showInitialOnly;
    private boolean mIsScrap;
    private View space;
    /**
     * Page size passed to name searches and record searches; 0 unless setLimit changes it, and the
     * package search overwrites it with 100.
     */
    private long limit = 0;
    private boolean mSort;

    /**
     * Runs loads on the main thread, so adapter and view updates are made there. Delayed
     * MESSAGE_REFRESH messages let refreshData collapse bursts of edits into one load.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    loadData();
                    break;
            }
        }
    };
    private String mResourceModel;

    private ErpRecord mModel;
    private boolean mIsMultipleSelection;
    private boolean mIsPair;
    private View.OnClickListener mOnCreateClickListener;
    private View createContent;
    private String buttonText;

    /**
     * The filter field stays disabled while it is empty and a load returned between 1 and 14
     * records, which is fewer than this value.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;
    private LoadingView mLoadingView;
    private Drawable filterDefaultBackground;
    private String compareParamForManufacturingOrders;
    private Warehouse warehouse;
    private boolean isPutawayMenu;
    private boolean ignoreLocationType;
    private static final int MESSAGE_REFRESH = 1;
    /**
     * Number of rows the last load produced; refreshFilterView uses it to toggle the filter field
     * and the "no results" error.
     */
    int totalRecords = 0;
    /**
     * Records collected in multi-selection mode and passed to the multiple listener by the apply
     * button; null until the first record is saved.
     */
    private List<ErpRecord> erpRecords;
    /**
     * Collects the pair of every item tapped in multi-selection mode, in tap order.
     */
    private List<ErpIdPair> erpIdPairs;
    /**
     * Picking type of the first stock.picking picked in multi-selection mode; once set,
     * setPickingTypeDomain keeps later results to the same type.
     */
    private ErpId stockPickingTypeId;

    /**
     * Single-selection picker for one model with no domain; EXTRA_MULTI_SELECTION is written
     * explicitly as false.
     */
    public static ModelPickerDialogFragment newInstance(String model) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, model);
        bundle.putBoolean(EXTRA_MULTI_SELECTION, false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Two-model mode: the primary model becomes the resource model, and the stored params make
     * nameSearch run a second query on the secondary model and show both lists under their
     * headers.
     */
    public static ModelPickerDialogFragment newInstance(TwoModelPickerParams params) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, params.getPrimaryModel());
        bundle.putSerializable(TWO_MODEL_PICKER_PARAMS, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When ignoreLocationType is true, the package search drops the term that excludes packages
     * whose location's parent has usage "view".
     */
    public static ModelPickerDialogFragment newInstance(boolean ignoreLocationType, String model) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, model);
        bundle.putBoolean(ARG_IGNORE_LOCATION_TYPE, ignoreLocationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Putaway mode stores no model name, so mResourceModel stays null. loadData then falls through
     * to the picking source-document search, which needs the warehouse, and loadDataById returns
     * the tapped pair without fetching it.
     */
    public static ModelPickerDialogFragment newInstance(boolean isPutawayMenu, Warehouse warehouse) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_PUTAWAY_MENU, isPutawayMenu);
        bundle.putBoolean(EXTRA_MULTI_SELECTION, false);
        bundle.putSerializable(ARG_WAREHOUSE, warehouse);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * isPair decides how a tapped pair reaches a SinglePickerListener: when true it is wrapped in
     * an ErpRecord at once; when false the full record is fetched first by loadDataById.
     */
    public static ModelPickerDialogFragment newInstance(String model, boolean isPair) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, model);
        bundle.putBoolean(EXTRA_IS_PAIR, isPair);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Besides the pair flag: showInitialOnly is passed to the adapter, isScrap removes the
     * location usage restriction in loadData, and the last flag puts locations that hold quants
     * ahead of the others when a quant domain is also set.
     */
    public static ModelPickerDialogFragment newInstance(String model,
                                                        boolean isPair,
                                                        boolean showInitialOnly,
                                                        boolean isScrap,
                                                        boolean mShowWithProductInStockFirst) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, model);
        bundle.putBoolean(EXTRA_IS_PAIR, isPair);
        bundle.putBoolean(EXTRA_IS_SCRAP, isScrap);
        bundle.putBoolean(EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST, mShowWithProductInStockFirst);
        bundle.putBoolean(ARG_SHOW_INITIAL_ONLY, showInitialOnly);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Manufacturing mode for mrp.production. compareParameter must equal one of the three label
     * strings checked in searchManufacturingRecords; it selects the single field loaded and the
     * key used to collapse duplicate rows.
     */
    public static ModelPickerDialogFragment newInstance(boolean isManufacturing,
                                                        String model,
                                                        String compareParameter) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, model);
        bundle.putBoolean(EXTRA_IS_MANUFACTURING, isManufacturing);
        bundle.putString(EXTRA_COMPARE_PARAMETER, compareParameter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shorthand for a single-selection, unsorted picker with a domain.
     */
    public static ModelPickerDialogFragment newInstance(String model, Object[] domain) {
        return newInstance(model, domain, false);
    }

    public static ModelPickerDialogFragment newInstance(String model,
                                                        Object[] domain,
                                                        boolean isMultiSelection) {
        return newInstance(model, domain, isMultiSelection, false);
    }

    /**
     * When sort is true, name search results are ordered by display value before they are shown.
     */
    public static ModelPickerDialogFragment newInstance(String model,
                                                        Object[] domain,
                                                        boolean isMultiSelection,
                                                        boolean sort) {
        ModelPickerDialogFragment fragment = new ModelPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, model);
        bundle.putSerializable(EXTRA_DOMAIN_MODEL, domain);
        bundle.putBoolean(EXTRA_MULTI_SELECTION, isMultiSelection);
        bundle.putBoolean(EXTRA_SORT, sort);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each chained setter writes its field and returns this so calls can be chained. When several
     * listeners are set, singleItemClicked checks them in a fixed order and mListener comes first.
     */
    public ModelPickerDialogFragment setModelPickerListener(ModelPickerListener listener) {
        mListener = listener;
        return this;
    }

    public ModelPickerDialogFragment setSinglePickerListener(SinglePickerListener listener) {
        mSingleListener = listener;
        return this;
    }

    public ModelPickerDialogFragment setMultiplePickerListener(MultiplePickerListener listener) {
        mMultipleListener = listener;
        return this;
    }

    public ModelPickerDialogFragment setMultiModelListener(TwoModelPickerListener listener) {
        multiModelPickerListener = listener;
        return this;
    }

    /**
     * A domain set here before onCreate takes precedence over the one in the arguments, because
     * onCreate only reads the bundle domain when mDomain is still null.
     */
    public ModelPickerDialogFragment setDomain(Object[] domain) {
        mDomain = domain;
        return this;
    }

    public ModelPickerDialogFragment setDomainQuant(Object[] domain) {
        mDomainQuant = domain;
        return this;
    }

    public ModelPickerDialogFragment setDomainFunction(Function<String, Object[]> domainFunction) {
        this.domainFunction = domainFunction;
        return this;
    }

    public ModelPickerDialogFragment setQuants(List<StockQuantity> quants) {
        this.resultQuant = quants;
        return this;
    }

    public ModelPickerDialogFragment setCreateOnly(boolean isCreateOnly) {
        this.isCreateOnly = isCreateOnly;
        return this;
    }

    public ModelPickerDialogFragment setSourceLocationForLots(ErpId sourceLocationForLots) {
        this.sourceLocationForLots = sourceLocationForLots;
        return this;
    }

    public ModelPickerDialogFragment setLotWarehouseId(ErpId lotWarehouseId) {
        this.lotWarehouseId = lotWarehouseId;
        return this;
    }

    public ModelPickerDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public ModelPickerDialogFragment setStockPickingItems(List<ErpIdPair> mInitialStockPickingItems) {
        this.mInitialStockPickingItems = mInitialStockPickingItems;
        return this;
    }

    public ModelPickerDialogFragment setAlwaysShowSuggestedItems(boolean alwaysShowSuggestedItems) {
        this.alwaysShowSuggestedItems = alwaysShowSuggestedItems;
        return this;
    }

    public ModelPickerDialogFragment setLimit(long limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Copies every bundle option into fields. Each boolean defaults to false when its key is
     * absent, so a factory that omits a key turns that feature off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        params = (TwoModelPickerParams) getArguments().getSerializable(TWO_MODEL_PICKER_PARAMS);
        mSort = getArguments().getBoolean(EXTRA_SORT, false);
        mModel = (ErpRecord) getArguments().getSerializable(EXTRA_MODEL);
        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
        mIsPair = getArguments().getBoolean(EXTRA_IS_PAIR, false);
        isManufacturing = getArguments().getBoolean(EXTRA_IS_MANUFACTURING, false);
        mShowWithProductInStockFirst = getArguments().getBoolean(EXTRA_SHOW_WITH_PRODUCT_IN_STOCK_FIRST, false);
        showInitialOnly = getArguments().getBoolean(ARG_SHOW_INITIAL_ONLY, false);
        mIsScrap = getArguments().getBoolean(EXTRA_IS_SCRAP, false);
        compareParamForManufacturingOrders = getArguments().getString(EXTRA_COMPARE_PARAMETER);

        if (mDomain == null) {
            mDomain = (Object[]) getArguments().getSerializable(EXTRA_DOMAIN_MODEL);
        }

        warehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
        isPutawayMenu = getArguments().getBoolean(ARG_PUTAWAY_MENU);
        ignoreLocationType = getArguments().getBoolean(ARG_IGNORE_LOCATION_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the dialog layout and wires the list, loading view, create or apply button and
        // filter field. The filter starts disabled, and refreshFilterView enables it once a load
        // has counted its results.
        View view = inflater.inflate(R.layout.fragment_pick_model_tree_recycler_view,
                container,
                false);
        mList = view.findViewById(R.id.list);
        textAddition = view.findViewById(R.id.additionText);
        space = view.findViewById(R.id.space);

        mLoadingView = view.findViewById(R.id.loading_view);
        // The loading view's reload action reruns the same start-up sequence as onActivityCreated.
        mLoadingView.setOnReloadClickListener(view1 -> loadTemplate());

        createContent = view.findViewById(R.id.create_content);
        Button createBtn = view.findViewById(R.id.btn_create);

        // The create area is shown only when a create listener was set before the view was built;
        // a later setOnCreateClickListener does not change its visibility.
        createContent.setVisibility(mOnCreateClickListener != null ? View.VISIBLE : View.GONE);
        if (!ValueHelper.isEmpty(buttonText)) {
            createBtn.setText(buttonText);
        }

        // Runs the create listener, if any, and always dismisses, so any consumer set with
        // setOnCreateClickConsumer reads the filter text before the dialog closes.
        createBtn.setOnClickListener(v -> {
            if (mOnCreateClickListener != null) {
                mOnCreateClickListener.onClick(v);
            }
            dismiss();
        });

        // In multi-selection mode the same button is always shown, relabelled "apply", and its
        // click handler is replaced, so no create listener runs. It hands over erpRecords, which
        // is still null if no record was saved.
        if (mIsMultipleSelection) {
            createContent.setVisibility(View.VISIBLE);
            createBtn.setText(R.string.apply);
            createBtn.setOnClickListener(v ->{
                mMultipleListener.pickedModel(erpRecords);
                dismiss();
            });
        }

        mFilter = view.findViewById(R.id.filter);
        mFilter.requestFocus();
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard whenever the filter field loses focus.
        mFilter.setOnFocusChangeListener((v, hasFocus) ->{
            if (!hasFocus) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // The default background is kept here because refreshFilterView puts it back when it
        // re-enables the field.
        filterDefaultBackground = mFilter.getBackground();
        mFilter.setEnabled(false);
        mFilter.setBackground(null);


        mInputLayout = view.findViewById(R.id.input_layout);

        // The title, when given, appears as the hint of the input layout around the filter field.
        if (!ValueHelper.isEmpty(title)) {
            mInputLayout.setHint(title);
        }
        return view;
    }

    /**
     * Called at the start of every load; it only hides the additional text view.
     */
    private void updateText() {
        textAddition.setVisibility(View.GONE);
    }

    /**
     * Copies mDomain, which must be non-null, and adds a term excluding the given id. Callers
     * store the result back into mDomain, so exclusions add up: after picking ids 4 and 9, the
     * domain carries id != 4 and id != 9.
     */
    private Object[] setDomainForSearch(ErpIdPair item){
        List<Object> domain = new ArrayList<>(Arrays.asList(mDomain));
        if (item != null){
            domain.add(OEDomain.neq("id", item.getKey()));
        }
        return domain.toArray();
    }

    /**
     * Copies mDomain and, once stockPickingTypeId is known, adds a term keeping only pickings of
     * that type.
     */
    private Object[] setPickingTypeDomain(){
        List<Object> domain = new ArrayList<>(Arrays.asList(mDomain));
        if (stockPickingTypeId != null){
            domain.add(OEDomain.eq("picking_type_id", stockPickingTypeId));
        }
        return domain.toArray();
    }

    private TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit reschedules the load 800 ms later, so typing "abc" quickly produces one
            // search for "abc" rather than three.
            @Override
            public void afterTextChanged(Editable editable) {
                refreshData(800);
            }
        };
    }

    /**
     * The first load starts here, after onCreateView has built the list and filter field that
     * loadData needs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTemplate();
    }

    /**
     * Clears any old adapter and shows the list. Create-only mode stops there, leaving the list
     * empty so only the create button is useful; otherwise a load is queued at once.
     */
    private void loadTemplate() {
        boolean isCreateOnly = ModelPickerDialogFragment.this.isCreateOnly;
        LoadingView loadingView = mLoadingView;

        if (isCreateOnly) {
            loadingView.stopLoading();
            mList.setAdapter(null);
            mList.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        } else {
            loadingView.stopLoading();
            mList.setAdapter(null);
            mList.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            refreshData(0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar and asks for a full-screen window. The size is applied in the show
        // listener, when the dialog's window is in use, from a copy of its original attributes.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.setOnShowListener(di ->
                ((Dialog) di).getWindow().setAttributes(layoutParams));
        return dialog;
    }

    public void setIsWOReturn(boolean isWOReturn) {
        this.isWOReturn = isWOReturn;
    }

    public void setOnCreateClickListener(View.OnClickListener listener) {
        this.mOnCreateClickListener = listener;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * The consumer is given the filter text at the time of the click, so a create action can use
     * what the user typed; a null consumer leaves the current listener in place.
     */
    public ModelPickerDialogFragment setOnCreateClickConsumer(Consumer<String> listener) {
        if (listener != null) this.mOnCreateClickListener = view -> listener.accept(getFilterText());
        return this;
    }

    /**
     * Removes any queued refresh before queueing a new one, so at most one load is pending. A
     * delay of 0 still goes through the handler, which makes the load run after the current
     * main-thread work.
     */
    private void refreshData(long delayMillis) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delayMillis);
    }

    /**
     * Picks a domain and a search path for the current model and filter, then starts the matching
     * asynchronous request. It returns early without an activity, because it needs the default
     * shared preferences. Every path except manufacturing ends by installing a new adapter and
     * calling refreshFilterView.
     */
    private synchronized void loadData() {
        updateText();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Object[] inDomain;
        Object[] locationDomain;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

        // Scrap and work-order return pickers put no usage restriction on locations or packages.
        if (mIsScrap || isWOReturn) {
            inDomain = new Object[]{};
            locationDomain = new Object[]{};
        } else {
            // When this preference is true, locations with usage "view" are excluded, and packages
            // are excluded when their location's parent has usage "view" unless ignoreLocationType
            // is set. When it is false, only internal locations are offered and packages are left
            // unrestricted.
            boolean isShowInternalLocations = settings.getBoolean("activate_search_in_external_location_key", false);
            if (isShowInternalLocations) {
                inDomain = new Object[]{OEDomain.neq("usage", "view")};
                locationDomain = ignoreLocationType ? new Object[]{} : new Object[]{OEDomain.neq("location_id.usage", LocationType.VIEW.getValue())};
            } else {
                inDomain = new Object[]{OEDomain.in("usage",
                        Collections.singletonList("internal"))};
                locationDomain = new Object[]{};
            }
        }

        String filter = mFilter.getText().toString().trim();

        // The domain is chosen in order of precedence: a product_id domain for mModel, then
        // domainFunction, then mDomain with model-specific terms, then default product or location
        // domains. Any other model without a domain searches with null.
        Object[] domain = null;
        if (mModel != null) {
            domain = new Object[]{
                    OEDomain.eq("product_id", mModel.getId())
            };
        } else if (domainFunction != null) {
            domain = domainFunction.apply(filter);
        } else if (mDomain != null) {
            if ("stock.location".equals(mResourceModel)) {
                // Joining the two arrays lists their terms side by side, and side-by-side domain
                // terms are AND-ed. For example [company term] plus [usage term] means both must
                // hold.
                domain = Stream.of(mDomain, inDomain).flatMap(Stream::of).toArray(Object[]::new);
            } else if (StockQuantPackage.getModel().equals(mResourceModel)) {
                domain = Stream.of(mDomain, locationDomain).flatMap(Stream::of).toArray(Object[]::new);
            } else if ("product.product".equals(mResourceModel)) {
                domain = Stream.of(mDomain, getDomainForProduct(filter)).flatMap(Stream::of).toArray(Object[]::new);
            } else {
                domain = mDomain;
            }
        } else if ("product.product".equals(mResourceModel)) {
            domain = getDomainForProduct(filter);
        } else if ("stock.location".equals(mResourceModel)) {
            // Builds the company restriction for the location search. From version 13 on, the
            // allowed company ids are used when there are any; before that, the session company or
            // records with no company (false) are accepted. With neither available the restriction
            // stays empty.
            long companyId = ErpService.getInstance().getSession().getCompanyId();
            List<ErpId> allowedCompanyIds = ErpService.getInstance().getSession().getAllowedCompaniesIds();
            Object[] companyDomain = new String[]{};
            if (ErpService.getInstance().isV13AndHigher()) {
                if (allowedCompanyIds != null && allowedCompanyIds.size() > 0) {
                    companyDomain = new Object[]{OEDomain.in("company_id", allowedCompanyIds)};
                } else if (companyId > 0) {
                    companyDomain =  new Object[]{OEDomain.in("company_id", Arrays.asList(companyId, allowedCompanyIds))};
                }
            } else if (companyId > 0){
                companyDomain = new Object []{OEDomain.in("company_id", Arrays.asList(companyId, false))};
            }

            domain = Stream.of(companyDomain, inDomain).flatMap(Stream::of).toArray(Object[]::new);
        }
        // A final copy, because the asynchronous lambdas below capture it.
        final Object[] searchDomain = domain;

        // Lots go through the expiry-aware lot search only when product expiration is available.
        // Without it, stock.production.lot falls through to the plain name search further down.
        if (StockProductionLot.getModel().equals(mResourceModel) && ErpPreference.isProductExpirationAvailable(activity)) {
            searchRecords(filter, searchDomain, null, limit, null);
        } else if (StockQuantPackage.getModel().equals(mResourceModel)) {
            // Packages are always fetched with a page size of 100. The value is also stored in
            // limit, so later searches from this dialog use it as well.
            limit = 100;
            searchRecords(filter, searchDomain, null, 100, null);
        } else if ("mrp.production".equals(mResourceModel) && isManufacturing) {
            // Manufacturing orders are loaded with a fixed domain: an active picking type and one
            // of four open states. The filter text and the domain built above are not used.
            Object[] manufacturingDomain = OEDomain.and(OEDomain.eq("picking_type_id.active", true), OEDomain.in("state", new Object[]{"draft", "confirmed", "progress", "to_close"}));
            searchManufacturingRecords(manufacturingDomain, null, limit, null);
        } else if (!isPutawayMenu && "stock.quant".equals(mResourceModel)) {
            // For stock.quant the list shows the locations of matching quants, not the quants
            // themselves.
            searchLocations(filter, searchDomain);
        } else if (!isPutawayMenu && "stock.location".equals(mResourceModel) && mShowWithProductInStockFirst && mDomainQuant != null) {
            // Loads quants first, takes their distinct non-null locations and passes them to the
            // merging name search, so locations that hold stock are listed ahead of the rest.
            loadQuants(filter, (quants) -> {
                List<ErpIdPair> quantsLocations = Stream.of(quants)
                        .map(StockQuantity::getLocation)
                        .withoutNulls()
                        .distinct()
                        .toList();

                List<ErpIdPair> initialStockItems = getInitialStockPickingItems(filter);
                nameSearch(filter, searchDomain, null, null, quantsLocations, initialStockItems);
            });
        } else if (!isPutawayMenu) {
            List<ErpIdPair> initialStockItems = getInitialStockPickingItems(filter);
            nameSearch(filter, searchDomain, null, null, initialStockItems);
        } else {
            // Putaway mode lists the source documents of pickings that are ready in this
            // warehouse; with no warehouse nothing is loaded.
            if (warehouse != null){
                searchPickingForSourceDocument(filter, (result) ->{
                    mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), result, null, this);
                    mList.setAdapter(mRecyclerAdapter);
                    totalRecords = result.size();
                    refreshFilterView();
                });
            }
        }
    }

    /**
     * Merges two lists with a LinkedHashSet: locations that hold quants come first, followed by
     * name search results, and results equal to a quant location are dropped, so each location
     * appears once in first-seen order. Location names may then be shortened, and the set becomes
     * the adapter's list.
     */
    private void nameSearch(String filter, Object[] domain, Object odooContext, String operator, List<ErpIdPair> quantsLocations, List<ErpIdPair> initialStockItems) {
        nameSearch(mResourceModel, filter, domain, odooContext, operator, (result) -> {
            Set<ErpIdPair> resultSet = new LinkedHashSet<>(quantsLocations.size() + result.size());
            resultSet.addAll(quantsLocations);
            resultSet.addAll(result);

            if (ErpPreference.showShortLocationName(requireContext()) && "stock.location".equals(mResourceModel)) {
                for (ErpIdPair pair : resultSet) {
                    // Shortens each displayed location value with ValueHelper.substringAfterLast
                    // on '/'. The pair objects themselves are changed, so every list holding them
                    // sees the new value.
                    pair.setValue(ValueHelper.substringAfterLast(pair.getValue(), '/'));
                }
            }

            List<ErpIdPair> results = new ArrayList<>(resultSet);
            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), results, initialStockItems, this);
            mList.setAdapter(mRecyclerAdapter);
            totalRecords = results.size();
            refreshFilterView();
        });
    }

    /**
     * Post-processes name search results: optional short location names, optional sorting by
     * display value, then one of two adapters. With two-model params a second name search on the
     * secondary model runs with the same filter and domain, and the row count is the sum of both
     * lists.
     */
    private void nameSearch(String filter, Object[] domain, Object odooContext, String operator, List<ErpIdPair> initialStockItems) {
        nameSearch(mResourceModel, filter, domain, odooContext, operator, (result) ->{
            if (ErpPreference.showShortLocationName(requireContext()) && "stock.location".equals(mResourceModel)) {
                for (ErpIdPair pair : result) {
                    pair.setValue(ValueHelper.substringAfterLast(pair.getValue(), '/'));
                }
            }
            if (mSort){
                result = Stream.of(result)
                        .sortBy(ErpIdPair::getValue)
                        .toList();
            }

            if (params != null) {
                // The primary results are copied before the second request, so the lambda captures
                // a list that later code cannot change.
                List<ErpIdPair> primaryResult = new ArrayList<>(result);
                nameSearch(params.secondaryModel, filter, domain, odooContext, operator, (secondaryResult) -> {
                    mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), primaryResult,
                            secondaryResult,
                            params.primaryHeader,
                            params.secondaryHeader,
                            this);
                    mList.setAdapter(mRecyclerAdapter);
                    totalRecords = secondaryResult.size() + primaryResult.size();
                    refreshFilterView();
                });
            } else {
                mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), result, initialStockItems, this, showInitialOnly);
                mList.setAdapter(mRecyclerAdapter);
                totalRecords = result.size();
                refreshFilterView();
            }
        });
    }

    /**
     * Wraps the data service name search. Results first go through filter(), which applies the
     * optional quant restriction, before the consumer is called. A server-side fail is turned into
     * onFailure with the debug text from the error data, and onFailure is left to the base
     * handler.
     */
    private void nameSearch(String model,
                            String filter,
                            Object[] domain,
                            Object odooContext,
                            String operator,
                            Consumer<List<ErpIdPair>> onSuccess) {
        ErpService.getInstance().getDataService().nameSearch(filter, model, domain, odooContext,
                limit, operator, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> erpResponse) {
                        List<ErpIdPair> result = filter(erpResponse.result);
                        onSuccess.accept(result);
                    }

                    @Override
                    public void onFail(ErpBaseResponse rsp) {
                        onFailure(new Exception(), rsp.getError().getData().getDebug());
                    }

                    @Override
                    public void onFailure(Throwable error, String data) {
                        super.onFailure(error, data);
                    }
                }, true);
    }

    /**
     * Returns the suggested items that contain the filter text, compared case-insensitively under
     * Locale.ROOT; for example, filter "shelf" keeps "Main/Shelf 2". With an empty filter the
     * original list itself is returned, and null stays null; null items or values are skipped.
     */
    @Nullable
    final List<ErpIdPair> getInitialStockPickingItems(String filter) {
        List<ErpIdPair> result = mInitialStockPickingItems;

        if (!ValueHelper.isEmpty(filter) && result != null) {
            result = new ArrayList<>();
            for (ErpIdPair item : mInitialStockPickingItems) {
                if (item != null && item.getValue() != null
                        && item.getValue().toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Loads quants for the in-stock-first location list. A non-empty filter adds a
     * case-insensitive match on location_id ahead of mDomainQuant. Only id and location_id are
     * requested, ordered by location_id ascending. If the response carries no records the consumer
     * is never called, so the list is not rebuilt.
     */
    private void loadQuants(String filter, Consumer<List<StockQuantity>> onSuccess) {
        Object[] mergedDomain = mDomainQuant;

        if (!ValueHelper.isEmpty(filter)) {
            List<Object> dynamicDomainPart = new ArrayList<>();
            dynamicDomainPart.add(OEDomain.iLike("location_id", filter));

            mergedDomain = Stream.of(dynamicDomainPart, Arrays.asList(mDomainQuant))
                    .flatMap(Stream::of)
                    .toArray(Object[]::new);
        }

        // Keeps only those of the two wanted fields that StockQuantity declares.
        String[] quantFields = StockQuantity.getIntersectionFields(new String[]{"id", "location_id"},
                StockQuantity.getFields());

        ErpPageController controller = new ErpPageController(0, 0, "location_id ASC");

        ErpService.getInstance().getDataService().loadData("stock.quant",
                StockQuantity.fields(quantFields), null, mergedDomain, controller, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response.getResult() != null && response.getResult().getRecords() != null) {
                            List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                            onSuccess.accept(quants);
                        }
                    }
                });
    }

    /**
     * Lists distinct quant locations for the stock.quant model. The server is given a location_id
     * match on the filter, even an empty one, and the display values are filtered again on the
     * client with the same case-insensitive substring test, so both conditions must hold.
     */
    private void searchLocations(String filter, Object[] domain) {
        List<Object> dynamicDomainPart = new ArrayList<>();
        dynamicDomainPart.add(OEDomain.iLike("location_id", filter));

        Object[] mergedDomain = Stream.of(dynamicDomainPart, Arrays.asList(domain))
                .flatMap(Stream::of)
                .toArray(Object[]::new);

        ErpService.getInstance().getDataService().loadSearchData(mResourceModel, StockQuantity.fields(new String[]{"location_id"}), null,
                mergedDomain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants =
                                ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());

                        List<ErpIdPair> list = Stream.of(quants)
                                .map(StockQuantity::getLocation)
                                .withoutNulls().distinct()
                                .toList();

                        if (!ValueHelper.isEmpty(filter)) {
                            list = Stream.of(list)
                                    .filter(o -> o.getValue() != null &&
                                            o.getValue().toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)))
                                    .toList();

                        }
                        List<ErpIdPair> initialStockItems = getInitialStockPickingItems(filter);
                        mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), list, initialStockItems, ModelPickerDialogFragment.this);
                        mList.setAdapter(mRecyclerAdapter);
                        totalRecords = list.size();
                        refreshFilterView();
                    }
                }, true);
    }

    /**
     * Lot search with expiry-aware ordering. The server returns lots matching the filter by name
     * or expiration date. They may then be narrowed to lots held in the chosen location or
     * warehouse, and finally split into four groups that are sorted and concatenated for display.
     */
    private void searchLots(String filter, Object[] domain, Object odooContext, long limit, String orderBy) {
        mLoadingView.startLoading();

        Consumer<List<ErpRecord>> onSuccess = lots -> {
            Context context = getContext();
            if (context == null) return;

            // Both today and each life date go through roundToDays, and the comparison below is
            // >=, so a lot whose rounded life date equals today counts as valid.
            long today = ValueHelper.roundToDays(new Date()).getTime();

            List<StockProductionLot> validLots = new LinkedList<>();
            List<StockProductionLot> expiredLots = new LinkedList<>();
            List<StockProductionLot> noLifeDateLots = new LinkedList<>();
            List<StockProductionLot> zeroQuantityLots = new LinkedList<>();

            for (ErpRecord lotRecord : lots) {
                StockProductionLot lot = new StockProductionLot(lotRecord);
                Date lifeDate = lot.getLifeDate();
                Long lifeDateDays = lifeDate != null ? ValueHelper.roundToDays(lifeDate).getTime() : null;
                float quantity = lot.getQuantity();
                // Lots are sorted into four groups, for example with quantity 5 and a life date
                // three days ahead: valid; quantity 5 and a life date yesterday: expired; quantity
                // 2 and no date: no life date; quantity 0: zero quantity whatever its date.
                if (quantity > 0 && lifeDateDays != null && lifeDateDays >= today) {
                    validLots.add(lot);
                } else if (quantity > 0 && lifeDateDays != null) {
                    expiredLots.add(lot);
                } else if (quantity > 0) {
                    noLifeDateLots.add(lot);
                } else {
                    zeroQuantityLots.add(lot);
                }
            }

            // FEFO sorting of valid lots: two lots with the same lifeDate -> move first the one with biggest quantity
            Collections.sort(validLots, (left, right) -> {
                int comparisonResult = left.getLifeDate().compareTo(right.getLifeDate());
                if (comparisonResult == 0) {
                    return -Float.compare(left.getQuantity(), right.getQuantity());
                } else {
                    return comparisonResult;
                }
            });
            // Move biggest quantities first
            Collections.sort(expiredLots, (left, right) -> -Float.compare(left.getQuantity(), right.getQuantity()));
            // Move biggest quantities first
            Collections.sort(noLifeDateLots, (left, right) -> -Float.compare(left.getQuantity(), right.getQuantity()));
            // Zero quantity lots: FEFO sorting: two lots with the same lifeDate -> move first the one with biggest quantity
            Collections.sort(zeroQuantityLots, (left, right) -> {
                // Among zero-quantity lots, undated lots sort before dated ones; dated lots are
                // ordered by date, and ties on date or two undated lots put the larger quantity
                // first.
                Date leftLifeDate = left.getLifeDate();
                Date rightLifeDate = right.getLifeDate();
                if (leftLifeDate != null) {
                    if (rightLifeDate == null) {
                        return 1;
                    } else {
                        int res = leftLifeDate.compareTo(rightLifeDate);
                        return res != 0 ? res : -Float.compare(left.getQuantity(), right.getQuantity());
                    }
                } else return rightLifeDate != null ? -1 : -Float.compare(left.getQuantity(), right.getQuantity());
            });

            // Final order: valid lots, then undated lots, then expired lots, then zero-quantity
            // lots, so the earliest usable expiry appears at the top.
            List<StockProductionLot> resultLots = new ArrayList<>(
                    validLots.size() + noLifeDateLots.size() + expiredLots.size() + zeroQuantityLots.size());
            resultLots.addAll(validLots);
            resultLots.addAll(noLifeDateLots);
            resultLots.addAll(expiredLots);
            resultLots.addAll(zeroQuantityLots);

            // The adapter shows the expiration date field and product_qty as second and third text
            // lines under each lot name.
            mRecyclerAdapter = new ModelPickerRecyclerAdapter(context, resultLots,
                    StockProductionLot.getLifeExpirationDateField(), "product_qty", this,
                    getInitialStockPickingItems(filter));
            mRecyclerAdapter.setShowSecondText(true);
            mRecyclerAdapter.setShowThirdText(true);
            mList.setAdapter(mRecyclerAdapter);
            totalRecords = resultLots.size();
            refreshFilterView();

            mLoadingView.stopLoading();
        };

        // A leading "|" makes this one OR condition: the lot name or its expiration date field
        // matches the filter. It is then AND-ed with the caller's domain, or with nothing when
        // that domain is null.
        List<Object> orDomain = new ArrayList<>();
        orDomain.add("|");
        orDomain.add(OEDomain.iLike("name", filter));
        orDomain.add(OEDomain.iLike(StockProductionLot.getLifeExpirationDateField(), filter));

        final Object[] mergedDomains = Stream
                .of(orDomain, domain != null ? Arrays.asList(domain) : Collections.emptyList())
                .flatMap(Stream::of)
                .toArray(Object[]::new);

        ErpPageController controller = new ErpPageController(0, (int) limit, orderBy);

        ErpService.getInstance().getDataService().loadSearchData(StockProductionLot.getModel(),
                StockProductionLot.fields(StockProductionLot.getFields()), odooContext,
                controller, mergedDomains,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response == null
                                || response.getResult() == null
                                || response.getResult().getRecords() == null) {
                            mLoadingView.stopLoading();
                            return;
                        }
                        List<ErpRecord> lots = response.getResult().getRecords();
                        // Since && binds tighter than ||, the lots are used as they are when
                        // neither a source location nor a warehouse was set, or when there are no
                        // lots. Otherwise the warehouse's locations are loaded first and then the
                        // quants of these lots.
                        if (sourceLocationForLots == null && lotWarehouseId == null || lots.isEmpty()) {
                            onSuccess.accept(lots);
                        } else {
                            ErpId[] lotIds = new ErpId[lots.size()];
                            for (int i = 0; i < lots.size(); i++) lotIds[i] = lots.get(i).getId();
                            Object[] warehouseDomain = OEDomain.create(OEDomain.eq("warehouse_id", lotWarehouseId));
                            loadStockLocations(warehouseDomain, childLocationIds -> {
                                List<Object> dynamicQuantDomainPart = new ArrayList<>();
                                // With a source location, quants must be in that location and, if
                                // a warehouse is also set, in one of its locations or in a
                                // location without a warehouse. With only a warehouse, quants must
                                // be in its locations and those locations must belong to a
                                // warehouse. Both cases also require one of these lots and
                                // internal usage.
                                if (sourceLocationForLots != null) {
                                    dynamicQuantDomainPart.add(OEDomain.eq("location_id", sourceLocationForLots));
                                    if (lotWarehouseId != null) {
                                        dynamicQuantDomainPart.add("|");
                                        dynamicQuantDomainPart.add(OEDomain.in("location_id", childLocationIds));
                                        dynamicQuantDomainPart.add(OEDomain.eq("location_id.warehouse_id", false));
                                    }
                                } else if (lotWarehouseId != null) {
                                    dynamicQuantDomainPart.add(OEDomain.in("location_id", childLocationIds));
                                    dynamicQuantDomainPart.add(OEDomain.neq("location_id.warehouse_id", false));
                                }
                                dynamicQuantDomainPart.add(OEDomain.in("lot_id", lotIds));
                                dynamicQuantDomainPart.add(OEDomain.eq("location_id.usage", "internal"));

                                loadStockQuantities(dynamicQuantDomainPart.toArray(), new String[]{"id", "lot_id"}, quants -> {
                                    // Despite its name, productIds collects the keys of the lots
                                    // that have at least one matching quant.
                                    HashSet<ErpId> productIds = new HashSet<>();
                                    for (StockQuantity quant : quants) {
                                        ErpIdPair lot = quant.getLot();
                                        if (!ValueHelper.isEmpty(lot)) {
                                            productIds.add(lot.getKey());
                                        }
                                    }

                                    List<ErpRecord> result = new ArrayList<>();
                                    for (ErpRecord erpRecord: lots) {
                                        StockProductionLot lot = new StockProductionLot(erpRecord);
                                        // A lot is kept if some matching quant refers to it or its
                                        // quantity is 0, so zero-quantity lots survive the
                                        // location narrowing.
                                        if (productIds.contains(erpRecord.getId()) || lot.getQuantity() == 0) {
                                            result.add(erpRecord);
                                        }
                                    }
                                    onSuccess.accept(result);
                                }, () -> onSuccess.accept(lots));
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String data) {
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onFail(ErpBaseResponse rsp) {
                        mLoadingView.stopLoading();
                    }
                },
                true);
    }

    /**
     * Fetches only the ids of the stock locations matching the domain, using an unlimited,
     * unsorted page, and passes them on as a list.
     */
    private void loadStockLocations(Object domain, Consumer<List<ErpId>> onSuccess) {
        Set<String> locationFields = new HashSet<>();
        locationFields.add("id");

        ErpService.getInstance().getDataService().loadData("stock.location",
                locationFields, new Object(), domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(response.getResult().getRecords().stream()
                                .map(ErpRecord::getId)
                                .collect(Collectors.toList()));
                    }
                });
    }

    /**
     * Loads quants with the requested fields that StockQuantity also declares. A response without
     * records, a transport failure or a server fail all run the same onFailure callback, so the
     * caller always gets exactly one answer.
     */
    private void loadStockQuantities(Object[] domain, String[] fields, Consumer<List<StockQuantity>> onSuccess, Runnable onFailure) {
        String[] newFields = StockQuantity.getIntersectionFields(StockQuantity.getFields(), fields);

        ErpService.getInstance().getDataService()
                .loadSearchData("stock.quant", StockQuantity.fields(newFields), null, domain,
                        new JsonResponseHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse response) {
                                if (response == null
                                        || response.getResult() == null
                                        || response.getResult().getRecords() == null) {
                                    onFailure.run();
                                    return;
                                }

                                List<StockQuantity> quants =
                                        ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                                onSuccess.accept(quants);
                            }

                            @Override
                            public void onFailure(Throwable error, String data) {
                                onFailure.run();
                            }

                            @Override
                            public void onFail(ErpBaseResponse rsp) {
                                onFailure.run();
                            }
                        }, true);
    }

    /**
     * Record search for models that need full records. Lots are handed to searchLots. Packages
     * with a non-empty filter get an OR on name or location_id. The fields come from
     * FieldsProvider for the model, and the loading view is stopped in onFinish, which the handler
     * is given on every request outcome.
     */
    private void searchRecords(String filter, Object[] domain, Object odooContext, long limit, String orderBy) {
        if (StockProductionLot.getModel().equals(mResourceModel)) {
            searchLots(filter, domain, odooContext, limit, orderBy);
            return;
        }

        List<Object> orDomain = new ArrayList<>();
        if (StockQuantPackage.getModel().equals(mResourceModel) && !filter.isEmpty()) {
            orDomain.add("|");
            orDomain.add(OEDomain.iLike("name", filter));
            orDomain.add(OEDomain.iLike("location_id", filter));
        }

        final Object[] mergedDomain = Stream.of(orDomain,
                domain != null ? Arrays.asList(domain) : Collections.emptyList()).flatMap(Stream::of).toArray(Object[]::new);
        ErpPageController controller = new ErpPageController(0, (int) limit, orderBy);

        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().loadSearchData(mResourceModel,
                ErpRecord.fields(FieldsProvider.getInstance().getFields(mResourceModel)),
                odooContext, controller,
                mergedDomain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Suggested items that the server did not return may be put in front of
                        // the results first, so they stay selectable.
                        List<ErpRecord> records = withMissingSuggestedItems(response.getResult().getRecords(), filter);
                        if (StockQuantPackage.getModel().equals(mResourceModel)) {
                            // Packages show their location as a second line; other models use the
                            // adapter with no second-line field.
                            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), records,
                                    "location_id", ModelPickerDialogFragment.this, getInitialStockPickingItems(filter));
                            mRecyclerAdapter.setShowSecondText(true);
                        } else {
                            mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(), records, null, ModelPickerDialogFragment.this, getInitialStockPickingItems(filter));
                        }
                        mList.setAdapter(mRecyclerAdapter);
                        totalRecords = records.size();
                        refreshFilterView();
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
                }, true);
    }

    /**
     * When alwaysShowSuggestedItems is set, puts in front of the records every matching suggested
     * item with a non-null key that ValueHelper.eq does not match to any record, in suggestion
     * order. For example, suggestions [A, B] and records [B, C] give [A, B, C].
     */
    private List<ErpRecord> withMissingSuggestedItems(List<ErpRecord> records, String filter) {
        List<ErpIdPair> suggestedItems = getInitialStockPickingItems(filter);
        if (!alwaysShowSuggestedItems || ValueHelper.isEmpty(suggestedItems)) return records;
        if (records == null) records = Collections.emptyList();

        List<ErpRecord> resultRecords = new ArrayList<>();
        for (ErpIdPair item : suggestedItems) {
            if (item == null || item.getKey() == null || Stream.of(records).anyMatch(r -> ValueHelper.eq(item, r))) continue;
            resultRecords.add(new ErpRecord(item));
        }
        resultRecords.addAll(records);
        return resultRecords;
    }

    /**
     * Loads manufacturing orders with only the single field named by the compare parameter and
     * shows one row per distinct value of it. totalRecords counts all loaded orders, not only the
     * distinct rows.
     */
    private void searchManufacturingRecords(Object[] domain, Object odooContext, long limit, String orderBy) {
        ErpPageController controller = new ErpPageController(0, (int) limit, orderBy);
        Set<String> fields = new HashSet<>();

        // The compare parameter is matched against localized label strings, so it must be exactly
        // one of these three labels for a field to be requested.
        if (compareParamForManufacturingOrders.equals(getString(R.string.titlle_reservation_state))) {
            fields.add("reservation_state");
        } else if (compareParamForManufacturingOrders.equals(getString(R.string.label_product))) {
            fields.add("product_id");
        } else if (compareParamForManufacturingOrders.equals(getString(R.string.company))) {
            fields.add("company_id");
        }
        ErpService.getInstance().getDataService().loadSearchData(mResourceModel,
                fields,
                odooContext, controller, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {

                        List<MrpProducation> productions =
                                ValueHelper.convertRecords(response.getResult().getRecords(), MrpProducation.converter());
                        mRecyclerAdapter = new ModelPickerRecyclerAdapter(getContext(),
                                getUniqueList(productions), ModelPickerDialogFragment.this, mInitialStockPickingItems, true);
                        mList.setAdapter(mRecyclerAdapter);
                        totalRecords = productions.size();
                        refreshFilterView();
                    }
                }, true);
    }

    /**
     * Collapses orders to one per distinct value of the compared attribute. The first record is
     * kept only if it has a product, an availability or a company. Each later record is compared
     * with the kept ones and added when none matches. Example for product: products P, P, Q give
     * rows P and Q.
     */
    private List<MrpProducation> getUniqueList(List<MrpProducation> records) {
        ArrayList<MrpProducation> filteredProducations = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            MrpProducation productionRecord = records.get(i);
            if (filteredProducations.size() == 0) {
                if (productionRecord.getProductId() != null ||
                        productionRecord.getMaterialAvailabity() != null ||
                        productionRecord.getCompany() != null) {
                    filteredProducations.add(productionRecord);
                }
            }

            // The flag starts as true, so a record is dropped when the kept list is empty (a first
            // record with none of the three values), or when the compare parameter matches none of
            // the three labels.
            boolean containFlag = true;
            for (MrpProducation filteredProductionRecord : filteredProducations) {
                if (compareParamForManufacturingOrders.equals(getString(R.string.label_product))) {
                    containFlag = productionRecord.getProductId().equals(filteredProductionRecord.getProductId());
                } else if (compareParamForManufacturingOrders.equals(getString(R.string.titlle_reservation_state))) {
                    if (productionRecord.getMaterialAvailabity() != null &&
                            productionRecord.getMaterialAvailabity().getValue().equals(filteredProductionRecord.getMaterialAvailabity().getValue())) {
                        containFlag = true;
                    } else {
                        containFlag = false;
                    }
                } else if (compareParamForManufacturingOrders.equals(getString(R.string.company))) {
                    containFlag = productionRecord.getCompany().equals(filteredProductionRecord.getCompany());
                }

                if (containFlag) {
                    break;
                }
            }
            if (!containFlag) {
                filteredProducations.add(productionRecord);
            }
        }
        return filteredProducations;
    }

    /**
     * Searches pickings with the warehouse domain and turns each into a pair of its id and source
     * document. Empty source documents and pairs already in the list are skipped before the
     * consumer is called.
     */
    private void searchPickingForSourceDocument(String query,
                                                Consumer<List<ErpIdPair>> onSuccess) {
        ErpService.getInstance().getDataService().loadSearchData("stock.picking",
                StockPicking.fields(StockPicking.getFields()), null, getDomainForSearchPicking(query),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse erpResponse) {
                        List<ErpIdPair> result = new ArrayList<>();
                        if (!ValueHelper.isEmpty(erpResponse.getResult().getRecords())) {
                            List<StockPicking> poList =
                                    ValueHelper.convertRecords(erpResponse.getResult().getRecords(), StockPicking.converter());
                            for (StockPicking item : poList) {
                                ErpIdPair pair = new ErpIdPair(item.getId(), item.getSourceDocument());
                                if (!ValueHelper.isEmpty(pair.getValue()) && !result.contains(pair)) {
                                    result.add(pair);
                                }
                            }
                        }
                        onSuccess.accept(result);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }, true);
    }

    /**
     * Builds the picking domain for putaway mode: an optional match of origin against the filter,
     * one location or picking type term chosen by the warehouse's reception steps, and state
     * "assigned". The warehouse's input and quality control location pairs must not be null,
     * because their keys are read first.
     */
    private List<Object> getDomainForSearchPicking(String filter) {
        ErpId inputLocationId = warehouse.getInputLocation().getKey();
        ErpId qualityLocationId = warehouse.getQualityControlLocation().getKey();
        List<Object> domains = new ArrayList<>();

        if (!ValueHelper.isEmpty(filter)) {
            domains.add(OEDomain.iLike("origin", filter));
        }

        // Two-step warehouses use the input location; three-step warehouses with a quality
        // location use that location; other warehouses with a quality location use the input
        // picking type; the rest fall back to the input location.
        if (warehouse.isTwoSteps()) {
            domains.add(OEDomain.eq("location_id", warehouse.getInputLocation().getKey()));
        } else if (warehouse.isThreeSteps() && qualityLocationId != null) {
            domains.add(OEDomain.eq("location_id", qualityLocationId));
        } else if (qualityLocationId != null) {
            domains.add(OEDomain.eq("picking_type_id", warehouse.getInputType().getKey()));
        } else {
            domains.add(OEDomain.eq("location_id", inputLocationId));
        }

        domains.add(OEDomain.eq("state", StockPickingState.ASSIGNED.getValue()));
        return domains;
    }

    /**
     * With quants set, keeps only the results whose key equals the lot key of some quant, in quant
     * order and each result once. For example, quants with lots 7 and 3 and results [3, 5, 7] give
     * [7, 3]. Without quants, or with empty results, the list is returned unchanged.
     */
    private List<ErpIdPair> filter(List<ErpIdPair> result) {
        if (resultQuant != null && !ValueHelper.isEmpty(result)) {
            List<ErpIdPair> filtered = new ArrayList<>();
            for (StockQuantity stockQuantity : resultQuant) {
                for (ErpIdPair item : result) {
                    if (stockQuantity.getLot() != null && stockQuantity.getLot().getKey().equals(item.getKey())) {
                        if (!filtered.contains(item)) {
                            filtered.add(item);
                            break;
                        }
                    }
                }
            }
            return filtered;
        }
        return result;
    }

    /**
     * Updates the filter field after each load. An empty filter with 1 to 14 rows disables it and
     * removes its background. Any other case restores and enables it, including 0 rows or text
     * already typed, so the user can always clear a search. Zero rows also sets the "no results
     * found" error.
     */
    final void refreshFilterView() {
        if (ValueHelper.isEmpty(mFilter.getText().toString())
                && totalRecords > 0
                && totalRecords < MIN_RECORDS_TO_SHOW_FILTER) {
            mFilter.setBackground(null);
            mFilter.setEnabled(false);
        } else {
            mFilter.setBackground(filterDefaultBackground);
            mFilter.setEnabled(true);
            mFilter.setVisibility(View.VISIBLE);
        }

        if (totalRecords == 0) {
            mInputLayout.setError(mInputLayout.getContext().getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    /**
     * Builds "&", type in (product, consu), "|" followed by one more "|" for each optional field
     * found, then the optional matches, name and default_code. With only barcode available this
     * gives & type | | barcode name default_code, which means type AND (barcode OR name OR
     * default_code).
     */
    private Object[] getDomainForProduct(String filter) {
        List<Object> dynamicDomainPart = new ArrayList<>(Arrays.asList("&",
                OEDomain.in("type", Arrays.asList("product", "consu")), "|"));

        List<Object> orPrefix = new ArrayList<>();
        List<Object> domains = new ArrayList<>();
        FieldsProvider fieldProvider = FieldsProvider.getInstance();

        if (fieldProvider.isContainsField("product.product", "manufacturer_pref")) {
            orPrefix.add("|");
            domains.add(OEDomain.iLike("manufacturer_pref", filter));
        }
        if (fieldProvider.isContainsField("product.product", "seller_ids")
                && fieldProvider.isContainsField("product.supplierinfo", "product_code")) {
            orPrefix.add("|");
            domains.add(OEDomain.iLike("seller_ids.product_code", filter));
        }

        // Only from version 9 on does the search include a case-insensitive barcode match.
        if (ErpService.getInstance().isV9AndHigher()) {
            orPrefix.add("|");
            domains.add(OEDomain.iLike("barcode", filter));
        }

        String barcodeField = "barcode_ids";
        // The barcode_ids match is added only when the multi-barcode model has a name field,
        // according to FieldsProvider.
        if (fieldProvider.isContainsField(ProductBarcodeMulti.getModel(), "name")) {
            orPrefix.add("|");
            domains.add(OEDomain.iLike(barcodeField, filter));
        }

        domains.add(OEDomain.iLike("name", filter));
        domains.add(OEDomain.iLike("default_code", filter));

        dynamicDomainPart.addAll(orPrefix);
        dynamicDomainPart.addAll(domains);
        return dynamicDomainPart.toArray();
    }

    /**
     * Returns the untrimmed filter text; loadData trims it separately before searching.
     */
    public String getFilterText() {
        return mFilter.getText().toString();
    }

    /**
     * Routes a tap by the selection mode fixed at creation.
     */
    @Override
    public void onItemClick(int position) {
        if (mIsMultipleSelection) {
            multipleItemClicked(position);
        } else {
            singleItemClicked(position);
        }
    }

    /**
     * A position at or beyond the adapter's item count is treated as the loading row and only
     * logged. Otherwise the dialog is dismissed and the result goes to the first listener that
     * applies: mListener gets a pair, built from the record when needed. The single listener gets
     * a record, fetched first unless in pair mode. The two-model listener gets the pair and
     * whether it came from the primary list.
     */
    private void singleItemClicked(int position) {
        if (position < mRecyclerAdapter.getItemCount()) {
            ModelPickerRecyclerAdapter.PickerDialogItem item =
                    mRecyclerAdapter.getItem(position);

            ErpRecord record = item.getRecord();
            ErpIdPair pair = null;
            if (item.isPair()) {
                pair = item.getPair();
            } else if (record != null) {
                // A row without a pair sends its record to the single listener at once; with pair
                // left null, none of the later single-listener branches runs again.
                if (mSingleListener != null) mSingleListener.pickedModel(record);
            }

            dismiss();

            if (mListener != null) {
                if (pair == null && record != null) pair = new ErpIdPair(record);
                mListener.pickedSingleModel(pair);
            } else if (mSingleListener != null && pair != null && !mIsPair) {
                loadDataById(pair);
            } else if (mSingleListener != null && pair != null && mIsPair) {
                mSingleListener.pickedModel(new ErpRecord(pair));
            } else if (multiModelPickerListener != null && params != null && item.isPair()) {
                multiModelPickerListener.pickedModel(item.getPair(), item.isPrimary());
            }
        } else {
            Logger.d("mERP", "Loading view clicked");
        }
    }

    /**
     * Builds a pair for the tapped row, adds it to mDomain's exclusions and records it. For
     * stock.picking the full record is then fetched and saved, which also reloads the list. For
     * other models only the list is reloaded, because erpRecords is filled only through
     * loadDataById.
     */
    private void multipleItemClicked(int position) {
        if (position < mRecyclerAdapter.getItemCount()) {
            ModelPickerRecyclerAdapter.PickerDialogItem item =
                    mRecyclerAdapter.getItem(position);

            ErpIdPair pair = item.getPair();
            ErpRecord record = item.getRecord();
            if (pair == null) pair = new ErpIdPair(record);

            mDomain = setDomainForSearch(pair);

            if (erpIdPairs == null) erpIdPairs = new ArrayList<>();

            erpIdPairs.add(pair);
            if (mResourceModel.equals("stock.picking")){
                loadDataById(pair);
            } else {
                loadData();
            }
        } else {
            Logger.d("mERP", "Loading view clicked");
        }
    }

    /**
     * Adds the record and reloads at once with an empty filter. Clearing the text also fires the
     * filter watcher, which queues another refresh 800 ms later.
     */
    private void saveMultipleRecords(ErpRecord record){
        if (erpRecords == null) {
            erpRecords = new ArrayList<>();
        }
        erpRecords.add(record);
        mFilter.setText(null);
        loadData();
    }

    /**
     * Fetches the full record for a picked pair, with a field set chosen by model, while a
     * progress dialog is shown; the dialog is hidden in onFinish. Putaway mode skips the fetch and
     * returns the pair wrapped as a record. Models not listed load with an empty field set.
     */
    private void loadDataById(ErpIdPair pair) {
        if (isPutawayMenu) {
            mSingleListener.pickedModel(new ErpRecord(pair));
            return;
        }
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, getActivity());

        Set<String> fields;
        switch (mResourceModel) {
            case "product.product":
                fields = ProductVariant.fields(ProductVariant.getFields());
                break;
            case "stock.location":
                fields = StockLocation.fields(StockLocation.getFields());
                break;
            case "stock.picking":
                fields = StockPicking.fields(StockPicking.getFields());
                break;
            case "mrp.production":
                fields = MrpProducation.fields(MrpProducation.getFields());
                break;
            case "stock.lot":
            case "stock.production.lot":
                fields = StockProductionLot.fields(StockProductionLot.getFields());
                break;
            case "uom.uom":
            case "product.uom":
                fields = UnitOfMeasure.fields(UnitOfMeasure.getFields());
                break;
            case "res.users":
                fields = User.fields(User.getFields());
                break;
            case "res.partner":
                fields = Customer.fields(Customer.getFields());
                break;
            case "account.invoice":
            case "delivery.carrier":
            case "starshipit.workstation":
            case "printnode.printer":
                fields = new HashSet<>();
                fields.add("name");
                fields.add("display_name");
                break;
            case "stock.quant.package":
            case "stock.package":
                fields = StockQuantPackage.fields(StockQuantPackage.getFields());
                break;
            default:
                fields = new HashSet<>();
                break;
        }

        dataService.loadModelData(mResourceModel, Collections.singleton(pair.getKey()),
                fields, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // In multi-selection mode the first result is wrapped as a StockPicking
                        // whatever the model. For stock.picking, the first pick fixes the picking
                        // type and narrows mDomain to it, before the record is saved and the list
                        // reloaded.
                        if (mIsMultipleSelection){
                            StockPicking record = new StockPicking(response.getResult().get(0));
                            if (mResourceModel.equals("stock.picking") && stockPickingTypeId == null){
                                stockPickingTypeId = record.getPickingType().getKey();
                                mDomain = setPickingTypeDomain();
                            }
                            saveMultipleRecords(record);
                        } else {
                            mSingleListener.pickedModel(response.getResult().get(0));
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Serializable so newInstance can put it in the argument bundle; onCreate reads it back, and a
     * non-null value turns on the two-list name search.
     */
    public static class TwoModelPickerParams implements Serializable {
        private final String primaryModel;
        private final String secondaryModel;
        private final String primaryHeader;
        private final String secondaryHeader;

        public TwoModelPickerParams(String primaryModel, String secondaryModel,
                                    String primaryHeader, String secondaryHeader) {
            this.primaryModel = primaryModel;
            this.secondaryModel = secondaryModel;
            this.primaryHeader = primaryHeader;
            this.secondaryHeader = secondaryHeader;
        }

        public String getPrimaryModel() {
            return primaryModel;
        }

        public String getSecondaryModel() {
            return secondaryModel;
        }

        public String getPrimaryHeader() {
            return primaryHeader;
        }

        public String getSecondaryHeader() {
            return secondaryHeader;
        }
    }

    /**
     * Receives the picked pair, or null when the tapped row had neither a pair nor a record.
     */
    public interface ModelPickerListener {
        void pickedSingleModel(@Nullable ErpIdPair pair);
    }

    public interface SinglePickerListener{
        void pickedModel(ErpRecord erpRecord);
    }

    /**
     * Receives all records saved in multi-selection mode when apply is tapped.
     */
    public interface MultiplePickerListener{
        void pickedModel(List<ErpRecord> record);
    }

    /**
     * Receives a pair from the two-model list; isPrimary tells which of the two lists it came
     * from.
     */
    public interface TwoModelPickerListener {
        void pickedModel(ErpIdPair pair, boolean isPrimary);
    }
}
