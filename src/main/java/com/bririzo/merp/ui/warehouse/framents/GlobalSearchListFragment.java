/*
 * Runs a name search on the ERP server over one of five models and shows the matching id/name
 * pairs in a RecyclerView, then opens the tapped result. The model is picked in a single-select
 * tag bar. Searches start from scans, from the initial search code once the activity exists, from
 * tag changes, and from setFilteredData, which waits 500 ms through a Handler before searching. A
 * tapped row goes through loadModelData, which fetches the full record for pickings and orders,
 * and then to openItem: locations and products get an action chooser, pickings are state-checked
 * and their picking type is loaded before details open, and orders open the order lines screen.
 * Each successful search replaces mData, and displayData pushes it into the adapter together with
 * currentModel.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity;
import com.bririzo.merp.ui.warehouse.InventoryAdjustmentsCreationActivity;
import com.bririzo.merp.ui.warehouse.SaleOrderLinesActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.adapters.GlobalSearchRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class GlobalSearchListFragment extends BaseScannerFragment{
    /**
     * Bundle key for the result list; it is written in onSaveInstanceState and read in
     * onActivityCreated, both only below Android M.
     */
    private static  final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    /**
     * Argument key for the initial search code; newInstance writes it and onCreate reads it into
     * searchCode.
     */
    protected static final String ARG_SEARCH_CODE = "OperationListFragment.ARG_SEARCH_CODE";
    public static final String TAG = "GlobalSearchListFragment";
    /**
     * Results shown by the adapter; each successful search, reload click and clearSearch replaces
     * it with a new list instead of clearing it in place.
     */
    protected ArrayList<ErpIdPair> mData;
    private GlobalSearchRecyclerAdapter mAdapter;
    private LoadingView mLoadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String searchCode;
    private String currentModel;
    private LinearLayoutManager mLayoutManager;
    /**
     * Scroll metrics refreshed by the list's scroll listener on each downward scroll; only that
     * listener reads them.
     */
    private int totalItemCount, visibleItemCount, pastVisiblesItems;
    private TagView searchTag;
    private StockPickingType mStockPickingType;
    private Activity mActivity;
    /**
     * Chooser positions, in the order the actions are added in openProduct and openLocation: 0 is
     * instant inventory, 1 is quick info and 2 is one-location inventory, which only openLocation
     * offers.
     */
    private static final int INSTANT_INVENTORY = 0;
    private static final int INFO = 1;
    private static final int ONE_LOCATION_INVENTORY = 2;
    private static final int INTERNAL_TRANSFER = 2;
    /**
     * Cleared when the initial search runs in onActivityCreated or when a downward scroll nears
     * the end of the list; only the scroll listener reads it.
     */
    private boolean loading = true;

    /**
     * Message code for the delayed search, so setFilteredData can drop a pending search before it
     * posts a new one.
     */
    private static final int RELOAD = 1;

    // Use factory constructor of newInstance
    public static GlobalSearchListFragment newInstance(String searchCode) {
        // With a null code no arguments bundle is set, so searchCode stays null, pull-to-refresh
        // stays enabled and onActivityCreated starts no search.
        GlobalSearchListFragment fragment = new GlobalSearchListFragment();

        if (searchCode != null) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_SEARCH_CODE, searchCode);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here because initSearchProfile, the adapter, toasts and picking
        // screens use mActivity, and initSearchProfile must run after this line.
        mActivity = this.getActivity();
        if(getArguments() != null){
            if (getArguments().getString(ARG_SEARCH_CODE) != null) {
                searchCode = getArguments().getString(ARG_SEARCH_CODE);
            }
        }


        initSearchProfile();
    }

    private void initSearchProfile() {
        // Scanner search profile for pickings: the "stock.picking" model, StockPicking fields and
        // the wave-picking-by-name settings from the warehouse config.
        IWarehouseConfig config = Config.Warehouse.configFactory.config(mActivity);
        setSearchProfile(new ItemSearchTask.SearchProfile(
                11,
                "stock.picking",
                StockPicking.getFields(),
                config.getWaveStockPickingByNameSettings()
        ));
    }

    @Override
    protected void handleScannedCode(String itemCode) {
        // Scanned codes are searched in whichever model is selected in the tag bar, not only in
        // pickings.
        loadData(currentModel, itemCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_search_list, container, false);

        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        searchTag = (TagView) view.findViewById(R.id.tag_searchModel);

        mLoadingView.setOnReloadClickListener(onReloadListener);

        // Set on refresh listener (swipe)
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.action_bar),
                Color.WHITE
        );

        mSwipeRefreshLayout.setOnRefreshListener(() -> reloadData());

        // When opened with a search code, pull-to-refresh is turned off.
        if (searchCode != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }

        // Both calls must finish before onActivityCreated runs loadData: initList creates
        // mAdapter, which displayData needs, and initSearchTag sets currentModel, without which
        // loadData returns at once.
        initList(view);
        initSearchTag();

        return view;
    }

    /**
     * Single-select tag bar whose FilterItem models are the names sent to nameSearch; pickings
     * start selected and currentModel is set to match, so the first search targets
     * "stock.picking".
     */
    private void initSearchTag(){
        searchTag.setMultiSelect(false);
        List<FilterItem> modelTag = new ArrayList<>();
        modelTag.add(new FilterItem(getString(R.string.label_product), "product.product", false));
        modelTag.add(new FilterItem(getString(R.string.title_operations), "stock.picking", true));
        modelTag.add(new FilterItem(getString(R.string.sale_orders), "sale.order", false));
        modelTag.add(new FilterItem(getString(R.string.purchase_order), "purchase.order", false));
        modelTag.add(new FilterItem(getString(R.string.label_location), "stock.location", false));
        searchTag.addTags(modelTag);
        currentModel = "stock.picking";
        searchTag.setOnTagClickListener(this::changeModel);
    }

    /**
     * Re-runs the search with searchCode, the code from the arguments or setFilteredData; scanned
     * text is not stored there, and if searchCode is null loadData does nothing.
     */
    private void changeModel(FilterItem item){
        currentModel = item.getModel();
        loadData(currentModel, searchCode);

    }
    @Override
    public void onScan(String text) {
        super.onScan(text);

        // When the host is WarehouseHomeActivity, the scanned text is copied into its search
        // field.
        if (getActivity() instanceof WarehouseHomeActivity) {
            ((WarehouseHomeActivity) getActivity()).setSearchText(text);
        }

        loadData(currentModel, text);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores results only below M, matching the condition in onSaveInstanceState.
        if (savedInstanceState != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mData = (ArrayList<ErpIdPair>) savedInstanceState.getSerializable(STATE_DATA);
        }

        // The initial search runs here, after onCreateView has built the adapter and set
        // currentModel.
        if (searchCode != null) {
            loading = false;
            loadData(currentModel, searchCode);
        }
    }


    /**
     * Null codes are ignored and keep the previous code. Each call removes the pending RELOAD
     * message, so only the last code within 500 ms is searched: calls with "A" at 0 ms and "AB" at
     * 200 ms give a single search for "AB" at about 700 ms.
     */
    public void setFilteredData(String searchCode) {
        if (searchCode == null) {
            return;
        }

        this.searchCode = searchCode;

        Message searchMessage = new Message();
        searchMessage.obj = this.searchCode;
        searchMessage.what = RELOAD;

        handler.removeMessages(RELOAD);
        handler.sendMessageDelayed(searchMessage, 500L);
    }

    private synchronized void loadData(String model, String searchCode) {
        // A null model or code, or a detached fragment, returns without a request and leaves the
        // loading view as it is.
        if (model == null || searchCode == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        ErpService.getInstance().getDataService().nameSearch(searchCode, model, null, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                // A new list is built on each success; a null or empty result leaves it empty, so
                // the shown list is cleared.
                mData = new ArrayList<>();

                if(!ValueHelper.isEmpty(response.result)) {
                    mData.addAll(response.result);
                }

                displayData();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                // Server errors go through this handler's onFailure below, which passes the debug
                // text on and stops the loading view; the loading view is then stopped again here.
                onFailure(new Exception(), response.getError().getData().getDebug());

                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable e, String errorMessage) {
                super.onFailure(e, errorMessage);

                mLoadingView.stopLoading(true);
            }

        }, true);
    }

    /**
     * Uses currentModel as it is when the response arrives, not the model the request was made
     * for. The loading view is stopped with false here, while the failure paths pass true.
     */
    private void displayData() {
        mLoadingView.stopLoading(false);

        mSwipeRefreshLayout.setRefreshing(false);

        mAdapter.setModel(currentModel);
        mAdapter.setData(mData);
    }

    private void initList(View view) {
        // Recycler view and LayoutManager
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Gives the adapter an empty list when no data exists yet.
        if(mData == null){ mData = new ArrayList<>();}

        // Adapter
        mAdapter = new GlobalSearchRecyclerAdapter(mActivity, mData, this::loadModelData);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Near the end when first visible position plus visible count reaches
                        // total minus one: with 10 rows, first visible 4 and 5 visible, 9 >= 9
                        // clears loading.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount -1) {
                            loading = false;
                        }
                    }
                }
            }
        });
    }

    private void loadModelData(ErpIdPair item, String model){
        ErpDataService dataService = ErpService.getInstance().getDataService();
        HashSet<String> fields;

        // Locations and products open straight from the id/name pair with no request. Pickings and
        // orders fetch one record by key, with field sets built by StockProductionLot.fields and
        // Customer.fields around the model's own fields; any other model fetches with an empty
        // field set.
        switch (model){
            case "stock.location":
                openItem(model, new ErpRecord(item));
                return;
            case "stock.picking":
                fields = StockProductionLot.fields(StockPicking.getFields());
                break;
            case "sale.order":
                fields = Customer.fields(SaleOrder.getFields());
                break;
            case "purchase.order":
                fields = Customer.fields(PurchaseOrder.getFields());
                break;
            case "product.product":
                openItem(model, new ErpRecord(item));
                return;
            default:
                fields = new HashSet<>();
        }

        // The dialog is closed in onFinish whatever the outcome; an empty result opens nothing.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, getActivity());

        dataService.loadModelData(model, Collections.singleton(item.getKey()), fields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if(!ValueHelper.isEmpty(response.getResult())) {
                    openItem(model, response.getResult().get(0));
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        }, true);
    }

    private void openItem(String model, ErpRecord item){
        // Routes by model and ignores unknown models. Orders open SaleOrderLinesActivity with the
        // order id and OrderType, and FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back
        // stack once the user leaves it.
        switch (model){
            case "stock.location":
                openLocation(new ErpIdPair(item));
                break;
            case "stock.picking":
                checkingState(new StockPicking(item));
                break;
            case "sale.order":
                Intent intent = SaleOrderLinesActivity.newInstance(getActivity(), item.getId(), 0, OrderType.SALES);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            case "purchase.order":
                intent = SaleOrderLinesActivity.newInstance(getActivity(), item.getId(), 0, OrderType.PURCHASE);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            case "product.product":
                openProduct(item);
                break;
        }
    }

    @Override
    protected void processScanResult(String code, int requestMode, ErpRecord product) {

    }

    private void checkingState(StockPicking stockPicking) {
        // Only ASSIGNED or PARTIALLY_AVAILABLE pickings go on to load their type; any other state
        // shows a toast with the picking reference and its state label.
        if (!stockPicking.getState().equals(StockPickingState.ASSIGNED) && !stockPicking.getState().equals(StockPickingState.PARTIALLY_AVAILABLE)) {
            Toast.makeText(mActivity,
                    getString(R.string.search_picking_state,
                            stockPicking.getReference(),getString(stockPicking.getState().getResource())),
                    Toast.LENGTH_LONG).show();
        } else {
            loadPickingType(stockPicking);
        }
    }

    private void openPickingDetails(StockPicking stockPicking) {
        // Reads mStockPickingType, so it must only run after loadPickingType has set it.
        mActivity.startActivity(StockPickingDetailsActivity.newInstance(mActivity, mStockPickingType, stockPicking));
    }

    private void loadPickingType(StockPicking stockPicking) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        // Fetches the picking type record for the picking's type key, so details open only once
        // the type is known.
        dataService.loadModelData(
                "stock.picking.type",
                Collections.singleton(stockPicking.getPickingType().getKey()),
                StockPicking.fields(StockPickingType.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // An empty result opens nothing; onFinish still closes the dialog.
                        if (response.getResult().isEmpty()) {
                            return;
                        }

                        DialogUtil.hideDialog(dialog);

                        mStockPickingType = new StockPickingType(response.getResult().get(0));

                        openPickingDetails(stockPicking);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }


    private void productAction(int position, ErpRecord item) {
        // Positions follow openProduct's list; both actions pass the product id under their own
        // extra key.
        switch (position) {
            case INSTANT_INVENTORY:
                Intent intent = new Intent(getActivity(), InstantInventoryActivity.class);
                intent.putExtra("InstantInventoryActivity.PRODUCT_ID_EXTRA", item.getId());
                startActivity(intent);
                break;
            case INFO:
                intent = new Intent(getActivity(), InfoActivity.class);
                intent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", item.getId());
                startActivity(intent);
                break;
        }
    }

    private void openProduct(ErpRecord product) {
        List<String> actions = new ArrayList<>();
        actions.add(getString(R.string.instant_inventory));
        actions.add(getString(R.string.title_quick_info));

        DialogUtil.showChooseOneDialog(getActivity(), getString(R.string.share_chooser), actions, (position) -> {
            productAction(position, product);
        }, () -> {
        });
    }

    private void locationAction(int position, ErpIdPair location) {
        Intent intent;
        // Positions follow openLocation's list. Position 2 passes the location wrapped as an
        // ErpRecord and starts with NEW_TASK and CLEAR_TOP; position 0 passes the whole pair;
        // position 1 passes only its key, under the InstantInventoryActivity extra name.
        switch (position) {
            case ONE_LOCATION_INVENTORY:
                intent = new Intent(getActivity(), InventoryAdjustmentsCreationActivity.class);
                intent.putExtra("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_LOCATION", new ErpRecord(location));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case INSTANT_INVENTORY:
                intent = new Intent(getActivity(), InstantInventoryActivity.class);
                intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", location);
                startActivity(intent);
                break;
            case INFO:
                intent = new Intent(getActivity(), InfoActivity.class);
                intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", location.getKey());
                startActivity(intent);
                break;

        }

    }

    private void openLocation(ErpIdPair location) {
        final List<String> actions = new ArrayList<>();
        actions.add(getString(R.string.instant_inventory));
        actions.add(getString(R.string.title_quick_info));
        actions.add(getString(R.string.title_one_location_inventory));

        DialogUtil.showChooseOneDialog(getActivity(), getString(R.string.share_chooser), actions, (position) -> {
            locationAction(position, location);
        }, () -> {
        });
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only below M, matching the restore in onActivityCreated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mData != null) {
                outState.putSerializable(STATE_DATA, mData);
            }
        }
    }


    // Event listeners

    private View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows loading and empties mData before reloadData runs.
            mLoadingView.startLoading();
            mData = new ArrayList<>();
            reloadData();
        }
    };

    public void clearSearch() {
        // Shows an empty list through displayData; searchCode is kept, so a later model change
        // searches the last code again.
        mData = new ArrayList<>();
        displayData();
    }

    private void reloadData() {
    }

    // Handlers

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only String payloads start a search, and the search uses currentModel as it is when
            // the message is delivered.
            if (msg.obj instanceof String) {
                loadData(currentModel, (String) msg.obj);
            }

            return false;
        }
    });

}
