/*
 * Shows a paged, filterable list of sale orders or purchase orders loaded from the ERP server, the
 * kind being fixed in onCreate from the order type extra. A fresh load starts in applyFilter,
 * which resets the counters and the list. generateDomain then builds the state, user and name
 * conditions, and loadOrders requests PAGE_COUNT records. generateSalesList appends them and
 * updateData rebuilds the adapter, whose scroll listener calls generateDomain again for the next
 * page. The state popup, swipe refresh, debounced search and duplicate action all restart through
 * applyFilter, and mLoadGeneration drops pages from a superseded load. A sale order edited
 * elsewhere comes back through onActivityResult to be saved and swapped into the list.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ScannerActivity;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.SaleOrdersListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.EndlessRecyclerViewScrollListener;
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Extends ScannerActivity, from which it uses scanWithCamera, setActionBarTitle and mContext. All
 * list and paging state lives in fields because each asynchronous callback reads them only when it
 * fires.
 */
public class SalesOrdersListActivity extends ScannerActivity {

    /**
     * Intent extra keys: the filter index as an int, the OrderType as a Serializable, and, when
     * editing a purchase order, the Order itself. The same keys are passed on to
     * SalesOrderCreationActivity.
     */
    public static final String EXTRA_STATE_SELECTION = "SalesOrdersListActivity.EXTRA_STATE_SELECTION";
    public static final String EXTRA_ORDER_TYPE = "SalesOrdersListActivity.EXTRA_ORDER_TYPE";
    public static final String EXTRA_ORDER = "SalesOrdersListActivity.EXTRA_ORDER";

    public static final String TAG_SALES = "Sales_Orders";
    public static final String TAG_PURCHASES = "Purchase_Orders";

    /**
     * Holds the loaded orders of either kind, in the order pages arrive. applyFilter replaces it
     * with a new list rather than clearing it, and updateData hands whatever list is current to a
     * fresh adapter.
     */
    private List<Order> mSaleOrdersList;
    private RecyclerView mRecyclerView;
    private SaleOrdersListRecyclerAdapter mAdapter;

    /**
     * Model name and field list used for every page request, set in onCreate to the sale or
     * purchase versions.
     */
    private String[] orderFields;
    private String orderModel;
    private boolean mIsSaleOrderMode;
    private OrderType mOrderType;

    private TextView mScanMessage;
    private TextView mTitleFab;
    private View mHeaderView;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Size of each page request, and the size the last page must reach for onLoadMore to ask for
     * another.
     */
    private static final int PAGE_COUNT = 20;
    /**
     * Number of records received since the last applyFilter, used to build the pagination of the
     * next request; after pages of 20 and 7 it is 27.
     */
    private int mCompletedCount;
    private String searchText;
    /**
     * Current state filter index: the popup offers 0 to 3 for sale orders and 0 to 1 for
     * purchases. It is also forwarded to the screens opened from here.
     */
    private int position = 0;
    private LoadingView mLoadingView;
    /**
     * Row to scroll to after updateData replaces the adapter. onLoadMore sets it, and refresh,
     * search and duplicate reset it to 0 so those reloads show the top.
     */
    private int mLastCount;
    /**
     * Value of mCompletedCount before the last page was added, so mSaleOrdersList.size() minus
     * this is the size of that page.
     */
    private int mPreviousCount;
    /**
     * Incremented by applyFilter. Page responses that belong to an earlier load are ignored.
     */
    private int mLoadGeneration;

    /**
     * Builds the launch intent; the order type goes in as a Serializable, and onCreate casts it
     * back from getSerializableExtra.
     */
    public static Intent newInstance (Context context, int selection, OrderType orderType) {
        Intent intent = new Intent(context, SalesOrdersListActivity.class);
        intent.putExtra(EXTRA_STATE_SELECTION, selection);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        return intent;
    }

    @Override
    public void onCreate (Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_sales_orders_list);

        Intent intent = getIntent();
        if(intent != null) {
            position = intent.getIntExtra(EXTRA_STATE_SELECTION, 0);
            mOrderType = (OrderType) intent.getSerializableExtra(EXTRA_ORDER_TYPE);
            // Any value other than OrderType.SALES selects the purchase order model, field list
            // and title.
            if(mOrderType.equals(OrderType.SALES)) {
                mIsSaleOrderMode = true;
                orderModel = "sale.order";
                orderFields = SaleOrder.getFields();
                setActionBarTitle(R.string.create_sales_orders);
            } else {
                mIsSaleOrderMode = false;
                orderModel = "purchase.order";
                orderFields = PurchaseOrder.getFields();
                setActionBarTitle(R.string.create_purchase_order);
            }
        }

        mHeaderView = findViewById(R.id.header_view);
        mScanMessage = findViewById(R.id.message_tv);
        mTitleFab = findViewById(R.id.fab_title);
        mRecyclerView = findViewById(R.id.sale_orders_recycler_view);

        FloatingActionButton fabButton = findViewById(R.id.create_order_fab);
        // Opens the creation screen for a new order of the current type, with no EXTRA_ORDER,
        // passing the filter index along.
        fabButton.setOnClickListener(v -> {
            Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "create_new_order");
            Intent createOrder = new Intent(this, SalesOrderCreationActivity.class);
            createOrder.putExtra(EXTRA_STATE_SELECTION, position);
            createOrder.putExtra(EXTRA_ORDER_TYPE, mOrderType);
            startActivity(createOrder);
        });

        // Lookup the swipe container view
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull to refresh reloads the current filter from the first page; zeroing mLastCount makes
        // the rebuilt list scroll to the top.
        swipeContainer.setOnRefreshListener(() -> {
            mLastCount = 0;
            applyFilter(position);
        });

        mLoadingView = findViewById(R.id.loading_view);
        mSaleOrdersList = new ArrayList<>();

        if(UserService.getUserAccount(this) != null) {
            UserService.getUserAccount(this).getWHSettings();
        }

        // initStateFilter starts the first load through setFilter. swipeContainer, mLoadingView
        // and mSaleOrdersList must therefore be assigned before this call, since loadOrders and
        // generateSalesList use them.
        initStateFilter();
        // Shows the hardware scanner button when EMDK is supported, and the regular scan button
        // otherwise.
        ImageView zebraScan = MerpEMDKProvider.isEMDKSupported() ?
                findViewById(R.id.zebra_scanner_button) :
                findViewById(R.id.scan_button);
        zebraScan.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Clearing before inflating keeps repeated calls from stacking duplicate menu items.
        menu.clear();
        getMenuInflater().inflate(R.menu.sale_order_list_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if(null != searchView) {
            searchView.setIconified(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "manual_search");

                    if(null == newText) {
                        searchText = "";
                        return false;
                    }
                    searchText = removeSpaces(newText.toLowerCase());
                    refreshTextSearch();
                    return false;
                }
            });
        }
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem scan = menu.findItem(R.id.id_menu_scan);
        if (null != scan) {
            // The camera scan item is visible only when DeviceUtil.isHaveScanner returns false.
            scan.setVisible(!DeviceUtil.isHaveScanner(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();
        if (menuId == R.id.id_menu_scan) {

            Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "scan_with_camera");
            scanWithCamera();
        } else if (menuId == R.id.id_menu_settings) {
            Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "settings");
            openSettingsFragment();
        }

        // Items handled above still fall through to super, and its return value is what this
        // method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code 101 is checked, not the request code; editOrder starts
        // SaleOrderInfoActivity with request 111. The order returns as a map under that activity's
        // EXTRA_ORDER key.
        if (resultCode == 101 && data != null) {
            Map<String, Object> orderMap = (Map<String, Object>) data.getSerializableExtra("SaleOrderInfoActivity.EXTRA_ORDER");
            if (ValueHelper.isEmpty(orderMap)) {
                return;
            }

            SaleOrder saleOrder = new SaleOrder(new ErpRecord(orderMap));
            // An order without a customer is not written back.
            if (ValueHelper.isEmpty(saleOrder.getCustomer())) {
                return;
            }

            // Replace id/name pairs by plain ids, except for the order lines
            Map<String, Object> updatedData = Stream.of(saleOrder.toMap())
                    .map(entry -> {
                        // Entries are changed in place before being collected into a new map.
                        // Values that ValueHelper.dataToErpIdPair does not turn into a non-empty
                        // pair stay as they are.
                        if (!entry.getKey().equals("order_line")) {
                            ErpIdPair value = ValueHelper.dataToErpIdPair(entry.getValue());
                            if (!ValueHelper.isEmpty(value)) {
                                entry.setValue(value.getKey());
                            }
                        }
                        return entry;
                    }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

            updateSaleOrder(new ErpRecord(updatedData));
        }
    }

    @Override
    protected String getScreenAnalyticsKey() {
        // Any type other than SALES, including null, gets the purchase order key;
        // getAnalyticsScreenKey follows the same rule.
        if (OrderType.SALES.equals(mOrderType)) {
            return "UserStatisticPref.SO_TIME";
        } else {
            return "UserStatisticPref.PO_TIME";
        }
    }

    @Nullable
    @Override
    public String getAnalyticsScreenKey() {
        if (OrderType.SALES.equals(mOrderType)) {
            return "sale_orders_list";
        } else {
            return "purchase_orders_list";
        }
    }

    private void openSettingsFragment() {
        // Only PURCHASE opens the purchase zone settings; every other type opens the sale zone.
        startActivity(WarehouseSettingsActivity.newInstance(this, mOrderType.equals(OrderType.PURCHASE) ?
                StockPickingZone.PO : StockPickingZone.SO));
    }

    /**
     * Writes the record to sale.order, then rereads that order and swaps the fresh copy into the
     * list at the same index before rebuilding the adapter. The progress dialog is hidden when the
     * write fails, when the reread fails, or when the reread returns a record, even if the order
     * is not in the list.
     */
    private void updateSaleOrder(ErpRecord updateRecord) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
        ErpService.getInstance().getDataService().updateModel(updateRecord, updateRecord.getId(), "sale.order",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        loadSaleOrder(updateRecord.getId(), updatedOrder -> {
                            DialogUtil.hideDialog(progress);
                            if(!ValueHelper.isEmpty(mSaleOrdersList)) {
                                Stream.of(mSaleOrdersList)
                                        .findIndexed((index, value) -> ValueHelper.eq(value.getId(), updateRecord.getId()))
                                        .ifPresent(saleOrderIndexedValue -> {
                                            int index = saleOrderIndexedValue.getFirst();
                                            // Removing and then inserting at the same index keeps
                                            // the row in its place.
                                            mSaleOrdersList.remove(index);
                                            mSaleOrdersList.add(index, updatedOrder);
                                            updateData();
                                        });
                            }
                        }, () -> {
                            DialogUtil.hideDialog(progress);
                        });
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        DialogUtil.hideDialog(progress);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(progress);
                    }
                });
    }

    /**
     * Reads one sale.order by id with the SaleOrder field list. onSuccess gets the first record
     * and runs only when the result is not empty; onFailure runs on either failure callback.
     */
    private void loadSaleOrder(ErpId erpId, Consumer<SaleOrder> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadModelData("sale.order", Collections.singleton(erpId), SaleOrder.fields(SaleOrder.getFields())
                , new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            onSuccess.accept(new SaleOrder(response.getResult().get(0)));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Sets the title and runs the first load for position. It then builds a popup whose item ids
     * are the filter indices passed to setFilter: four items for sale orders, two for purchases.
     */
    private void initStateFilter(){

        TextView title = findViewById(R.id.textViewState);
        setFilter(position, title);

        PopupMenu popupMenu = new PopupMenu(this, title, Gravity.END);
        if(mIsSaleOrderMode) {
            popupMenu.getMenu().add(0, 0, 1, R.string.quotations);
            popupMenu.getMenu().add(0, 1, 1, R.string.sale_orders);
            popupMenu.getMenu().add(0, 2, 1, R.string.my_quotations);
            popupMenu.getMenu().add(0, 3, 1, R.string.my_sales_orders);
        } else {
            popupMenu.getMenu().add(0, 0, 1, R.string.requests_for_quotation);
            popupMenu.getMenu().add(0, 1, 1, R.string.purchase_orders);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "state_filter_item_click");
            setFilter(item.getItemId(), title);
            return true;
        });

        title.setOnClickListener(view -> {
            Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "show_state_filter");
            popupMenu.show();
        });
    }

    /**
     * Accepts indices 0 to 3. It stores the index, reloads through applyFilter and sets the title,
     * using sale or purchase wording for 0 and 1. Any other index does nothing: no load, position
     * unchanged, title unchanged.
     */
    private void setFilter(int i, TextView title){
        switch(i){
            case 0:
                position = 0;
                applyFilter(0);
                title.setText(mIsSaleOrderMode ? R.string.quotations : R.string.requests_for_quotation);
                break;

            case 1:
                position = 1;
                applyFilter(1);
                title.setText(mIsSaleOrderMode ? R.string.sale_orders : R.string.purchase_orders);
                break;

            case 2:
                position = 2;
                applyFilter(2);
                title.setText(R.string.my_quotations);
                break;

            case 3:
                position = 3;
                applyFilter(3);
                title.setText(R.string.my_sales_orders);
                break;
        }

    }

    /**
     * Runs on the main thread. It ignores the message code and reloads the current filter from the
     * top, which is what the debounced search needs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            mLastCount = 0;
            applyFilter(position);
        }
    };

    // Debounces the text search so the list is reloaded once typing pauses
    private void refreshTextSearch() {
        // Removing any pending message 1 before posting a new one means only the last change
        // within 800 ms triggers a load; typing 'abc' quickly gives one reload, 800 ms after the
        // 'c'.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 800);
    }

    /**
     * Requests one page of orderModel records matching domain, with pagination built from the
     * records already received and PAGE_COUNT.
     */
    private void loadOrders(Object domain) {
        // The loading view is shown only when the swipe indicator is not already spinning, so two
        // indicators never show at once.
        if(!swipeContainer.isRefreshing()) {
            mLoadingView.startLoading();
        }
        ErpPageController pagination = new ErpPageController(mCompletedCount, PAGE_COUNT, "");
        // Captured now and compared on success, so a page requested before a later applyFilter is
        // never appended to the new list.
        final int generation = mLoadGeneration;
        ErpService.getInstance().getDataService().loadData(orderModel, SaleOrder.fields(orderFields),null, domain, pagination, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                if (generation != mLoadGeneration) {
                    return;
                }
                generateSalesList(response.getResult().getRecords());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures only stop the indicators; the list already shown stays in place.
                super.onFailure(error, content);
                mLoadingView.stopLoading(false);
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                mLoadingView.stopLoading(false);
                swipeContainer.setRefreshing(false);
            }
        }, true);
    }

    /**
     * Appends one page and updates the counters onLoadMore relies on. A first page of 20 records
     * gives previous 0 and completed 20; a second page of 7 gives previous 20 and completed 27.
     */
    private void generateSalesList(List<ErpRecord> orders) {
        mPreviousCount = mCompletedCount;
        mCompletedCount += orders.size();

        for(ErpRecord saleOrder : orders) {
            Order order = mOrderType.equals(OrderType.SALES) ? new SaleOrder(saleOrder) : new PurchaseOrder(saleOrder);
            mSaleOrdersList.add(order);
        }

        // Zero here means the first page after a reset was empty, so the header with the create
        // hint replaces the list.
        if(mCompletedCount == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.VISIBLE);
            mTitleFab.setVisibility(View.VISIBLE);

            if (mIsSaleOrderMode) {
                mScanMessage.setText(R.string.empty_list_message_for_so);
            } else {
                mScanMessage.setText(R.string.empty_list_message_for_po);
            }

        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mHeaderView.setVisibility(View.GONE);
            mTitleFab.setVisibility(View.GONE);
        }
        // Called for every page, so the adapter and scroll listener are rebuilt each time.
        updateData();
    }

    /**
     * Sale orders open the info screen for a result, which comes back to onActivityResult.
     * Purchase orders open the creation screen with the order attached, and no result is expected.
     */
    private void editOrder(Order order) {
        if (OrderType.SALES.equals(mOrderType)) {
            startActivityForResult(SaleOrderInfoActivity.newInstance(this, order), 111);
        } else {
            Intent createOrder = new Intent(this, SalesOrderCreationActivity.class);
            createOrder.putExtra(EXTRA_STATE_SELECTION, position);
            createOrder.putExtra(EXTRA_ORDER_TYPE, mOrderType);
            createOrder.putExtra(EXTRA_ORDER, order);
            startActivity(createOrder);
        }

    }

    /**
     * After the user agrees, asks the server to confirm the order. On success it shows a toast,
     * hides the progress dialog and runs onConfirmed; onFinish hides the dialog as well.
     */
    private void askConfirmOrder(Order order, Runnable onConfirmed) {
        DialogUtil.confirmDialog(mContext)
                .setTitle(R.string.confirm_the_order)
                .setMessage(mContext.getString(R.string.so_po_confirm_order_message, order.getName()))
                .setOkAction(() -> {
                    Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "ok_action_in_confirm_order_dialog");
                    ProgressDialog loadDialog = DialogUtil.showProgress(R.string.progress_loading);
                    WarehouseService.shared().confirmOrder(order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                        @Override
                        public void onSuccess(ErpBaseResponse response) {
                            Toast.makeText(SalesOrdersListActivity.this.mContext, "Quotation " + order.getName() + " was confirmed", Toast.LENGTH_SHORT).show();
                            DialogUtil.hideDialog(loadDialog);
                            onConfirmed.run();
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(loadDialog);
                        }
                    });
                })
                .show();
    }

    /**
     * The delete button leads to cancelOrder, which decides whether a cancel step comes first.
     */
    private void askDeleteOrder(Order order, Runnable onDeleted) {
        DialogUtil.confirmDialog(this)
                .setTitle(R.string.delete_order_dialog_title)
                .setMessage(R.string.delete_order_message)
                .setOkAction(R.string.delete, () -> cancelOrder(order, onDeleted))
                .show();
    }

    // Purchase orders are cancelled before they are deleted
    private void cancelOrder(Order order, Runnable onDeleted) {
        Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "cancel_order");
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
        // The progress dialog shown here is handed to deleteOrder, which hides it. A failed cancel
        // hides it instead and skips the delete.
        if(!order.isSalesOrder()) {
            WarehouseService.shared().cancelOrder(order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                @Override
                public void onSuccess(ErpBaseResponse response) {
                    deleteOrder(progress, order, onDeleted);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    DialogUtil.hideDialog(progress);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    super.onFail(response);
                    DialogUtil.hideDialog(progress);
                }
            });
        } else {
            deleteOrder(progress, order, onDeleted);
        }
    }

    /**
     * Hides the given progress dialog on success and on both failure callbacks; onDeleted runs
     * only after a successful delete.
     */
    private void deleteOrder(ProgressDialog progress, Order order, Runnable onDeleted) {
        WarehouseService.shared().deleteOrder(order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                Toast.makeText(mContext, "Order was successfully deleted", Toast.LENGTH_SHORT).show();
                DialogUtil.hideDialog(progress);
                onDeleted.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(progress);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                DialogUtil.hideDialog(progress);
            }
        });
    }

    /**
     * Builds a new adapter over the current mSaleOrdersList with the session time zone, plus a new
     * scroll listener. It then restores the saved row and stops both loading indicators.
     */
    private void updateData() {
        mAdapter = new SaleOrdersListRecyclerAdapter(mSaleOrdersList, mOrderType, new SaleOrdersListRecyclerAdapter.OrderListener() {
            @Override
            public void onClick(Order order) {
                Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "manual_open_order_menu");

                // The lines screen gets the order's own type, and position here is the filter
                // index field.
                OrderType orderType = order.isSalesOrder() ? OrderType.SALES : OrderType.PURCHASE;
                Intent saleOrderIntent = SaleOrderLinesActivity.newInstance(mContext, order.getId(), position, orderType);
                startActivity(saleOrderIntent);
            }

            @Override
            public void onClickEdit(Order order) {
                Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "on_click_edit_order_menu");
                editOrder(order);
            }

            @Override
            public void onClickConfirm(Order order, int position) {
                Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "on_click_confirm_order_menu");
                askConfirmOrder(order, () -> {
                    if (mAdapter != null) {
                        mAdapter.removeItem(position);
                    }
                });
            }

            @Override
            public void onClickDelete(Order order, int position) {
                Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "on_click_delete_order_menu");
                askDeleteOrder(order, () -> {
                    if (mAdapter != null) {
                        mAdapter.removeItem(position);
                    }
                });
            }

            @Override
            public void onClickDuplicate(Order order) {
                Events.eventSaleOrPurchaseOrderList(mIsSaleOrderMode, "duplicate_order_menu");
                ProgressDialog loadDialog = DialogUtil.showProgress(R.string.progress_loading);
                WarehouseService.shared().duplicateSaleOrder(order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                        Toast.makeText(mContext, "Copy of order successfully complete", Toast.LENGTH_SHORT).show();
                        DialogUtil.hideDialog(loadDialog);
                        // Reloads the current filter from the top so the copy shows up in the
                        // list.
                        mLastCount = 0;
                        applyFilter(position);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(loadDialog);
                    }
                });
            }
        }, ErpService.getInstance().getSession().getTimeZone());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                mLastCount = page - visibleThreshold - 1;
                // Only request the next page if the last one came back full
                if(mSaleOrdersList.size() - mPreviousCount >= PAGE_COUNT) {
                    generateDomain(position);
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
        // A new adapter starts at the top, so this returns to the row saved by onLoadMore, or to
        // row 0 after a reset.
        mRecyclerView.scrollToPosition(mLastCount);
        mLoadingView.stopLoading(false);
        swipeContainer.setRefreshing(false);
    }

    /**
     * Starts a fresh load by resetting both counters and swapping in a new list before requesting
     * the first page.
     */
    private void applyFilter(int selection) {
        mLoadGeneration++;
        mCompletedCount = 0;
        mPreviousCount = 0;
        mSaleOrdersList = new ArrayList<>();
        generateDomain(selection);
    }

    /**
     * Builds the conditions for selection plus the name search and starts loading them; all
     * conditions are sent together as one domain list.
     */
    private void generateDomain(int selection) {
        List<Object> domain = new ArrayList<>();
        Object userDomain = OEDomain.eq("user_id", ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()));
        String[] stateSuccessExcluded = {SaleOrderState.CANCELLED.getValue(), SaleOrderState.DONE.getValue(), SaleOrderState.SALE.getValue()};
        String[] stateDraftExcluded = {SaleOrderState.CANCELLED.getValue(), SaleOrderState.QUOTATION_SENT.getValue(), SaleOrderState.DRAFT.getValue()};
        switch (selection) {
            case 0:
                // Quotations: sale orders that are not cancelled, sale or done; for purchases,
                // only the draft state.
                if(mOrderType.equals(OrderType.SALES)) {
                    String[] exclude = {SaleOrderState.CANCELLED.getValue(), SaleOrderState.SALE.getValue(), SaleOrderState.DONE.getValue()};
                    domain.add(OEDomain.notIn("state", exclude));
                } else {
                    domain.add(OEDomain.eq("state", PurchaseOrderState.DRAFT.getValue()));
                }
                break;
            case 1:
                // Confirmed orders: sale orders that are not cancelled, sent or draft; for
                // purchases, only the purchase state.
                if(mOrderType.equals(OrderType.SALES)) {
                    domain.add(OEDomain.notIn("state", stateDraftExcluded));
                } else {
                    domain.add(OEDomain.eq("state", PurchaseOrderState.PURCHASE.getValue()));
                }
                break;
            case 2:
                // Cases 2 and 3 use the sale order state lists whatever the order type, and also
                // limit results to the session user's orders. Any other selection adds no state
                // condition.
                domain.add(OEDomain.notIn("state", stateSuccessExcluded));
                domain.add(userDomain);
                break;
            case 3:
                domain.add(OEDomain.notIn("state", stateDraftExcluded));
                domain.add(userDomain);
                break;
        }
        // searchText, already lower-cased and trimmed by the search listener, is matched against
        // name with ilike, and this applies to every selection.
        if(!ValueHelper.isEmpty(searchText)){
            domain.add(OEDomain.iLike("name", searchText));
        }
        loadOrders(domain);
    }

    /**
     * Strips leading spaces one at a time, then trailing ones, recursing until neither end is a
     * space; inner spaces and other whitespace stay. '  so 1 ' becomes 'so 1', and an empty string
     * is returned as it is.
     */
    private String removeSpaces(String text){
        if(!text.isEmpty() && text.substring(0, 1).equals(" ")){
            return removeSpaces(text.replaceFirst(" ", ""));
        } else if(!text.isEmpty() && text.endsWith(" ")){
            return removeSpaces(text.substring(0, text.length()-1));
        } else {
            return text;
        }
    }

}
