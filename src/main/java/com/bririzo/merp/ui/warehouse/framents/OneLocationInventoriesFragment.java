/*
 * Lists stock inventories of one chosen state in a paged, pull-to-refresh list, and lets the user
 * search them, act on them, or scan a barcode to start a new one. loadData is the single path to
 * the server. The state popup, swipe refresh, debounced search, the adapter's validate, finish and
 * cancel actions, and onStart all call it with offset 0 to replace the list. The scroll listener
 * calls it with the current item count to append the next page of 20. mSearchDomain,
 * mInventoryState and the loading flag are shared state read by every load. Scans arrive through
 * processScanResult, which asks for confirmation and then either saves an inventory for a location
 * or opens the creation screen for a product.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.InventoryAdjustmentsCreationActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.adapters.InventoryAdapter;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.remote.InventoryService;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class OneLocationInventoriesFragment extends BaseScannerFragment {
    public static final String TAG = "OneLocationInventoriesFragment";
    /**
     * Request code passed with startActivityForResult when opening an inventory's details or the
     * inventory creation screen.
     */
    public static final int UPDATE_DATA = 1;
    /**
     * Passed as the first argument to InventoryService.saveInventory when the scanned barcode is a
     * location.
     */
    private static final String INVENTORY_LOCATION_FILTER = "none";
    /**
     * The what-code of the delayed message that fires the debounced search.
     */
    public static final int MESSAGE_MAKE_SEARCH = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mList;
    private InventoryAdapter mAdapter;
    private TextView labelStatus;
    private View headerView;
    private LoadingView mLoadingView;
    private List<Inventory> mData = new ArrayList<>();
    /**
     * State whose inventories are listed; the popup changes it, and every load sends it as the
     * state filter.
     */
    private InventoryState mInventoryState = InventoryState.IN_PROGRESS;
    /**
     * Guard for infinite scroll: it is cleared before a next-page request and set again only when
     * a page comes back with records, so an empty page stops further paging requests.
     */
    private boolean loading = true;
    /**
     * Search conditions added as one OR group to every load; null means no search filter.
     */
    private List<Object> mSearchDomain;
    private String mSearchText;
    /**
     * Bound to the main looper, so the delayed search and the view updates it starts run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_MAKE_SEARCH) {
                makeSearch(getSearchText());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Hands the base class the source location, product and packaging type scanner profiles it
        // inherits.
        setSearchProfile(mSourceProfile, mProductProfile, mPackagingTypeProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inventories, container, false);
        mLoadingView = rootView.findViewById(R.id.loading_view);
        labelStatus = rootView.findViewById(R.id.label_status);
        headerView = rootView.findViewById(R.id.header_view);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors
                (getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull-to-refresh reloads the first page of the current state and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadData(mInventoryState, 0, true) );
        initList(rootView);
        TextView textView = rootView.findViewById(R.id.textViewState);
        textView.setText(mInventoryState.getTitle());
        // Item ids 0, 1 and 2 map to in-progress, draft and validated in the click listener below.
        PopupMenu popup = new PopupMenu(mActivity, textView, Gravity.END);
        popup.getMenu().add(Menu.NONE, 0, 1, R.string.title_inventory_state_confirm);
        popup.getMenu().add(Menu.NONE, 1, 1, R.string.title_inventory_state_draft);
        popup.getMenu().add(Menu.NONE, 2, 1, R.string.title_inventory_state_done);

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    mInventoryState = InventoryState.IN_PROGRESS;
                    loadData(mInventoryState, 0, true);
                    break;
                case 1:
                    mInventoryState = InventoryState.DRAFT;
                    loadData(mInventoryState, 0, true);
                    break;
                case 2:
                    mInventoryState = InventoryState.VALIDATED;
                    loadData(mInventoryState, 0, true);
                    break;
                case 3:
                    mInventoryState = InventoryState.WAITING;
                    loadData(mInventoryState, 0, true);
                    break;
            }
            // The label is set after the switch so it matches mInventoryState and the state just
            // loaded.
            textView.setText(mInventoryState.getTitle());
            return true;
        });
        textView.setOnClickListener(v -> popup.show());

        ImageView scanButton;
        // On devices with the built-in scanner, its button is only made visible and gets no click
        // listener here; otherwise the camera button starts a camera scan.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = rootView.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = rootView.findViewById(R.id.scan_button);
            scanButton.setOnClickListener(v -> scanWithCamera());
        }
        scanButton.setVisibility(View.VISIBLE);
        return rootView;
    }

    private void initList(View rootView) {
        mList = rootView.findViewById(R.id.list);
        mList.setFocusable(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(layoutManager);
        setAdapter();

        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward scrolls are
                // ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    // Subtracting one makes the next page load once the last-but-one item is
                    // visible. For 20 items with 7 visible from position 12 (positions 12 to 18),
                    // 7 + 12 = 19 >= 19, so offset 20 is requested.
                    int totalItemCount = layoutManager.getItemCount() -1;
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // The adapter's item count becomes the offset, so the following 20
                            // records are appended rather than reloaded.
                            loadData(mInventoryState, mAdapter.getItemCount(), false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        myActionMenuItem.setVisible(true);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_title));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since the search already follows every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return getOnQueryTextChange(newText);
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    private boolean getOnQueryTextChange(String newText) {
        // Non-empty text schedules a debounced search; clearing the box drops the search filter
        // and reloads at once.
        if (!ValueHelper.isEmpty(newText)) {
            mSearchText = removeSpaces(newText);
            refreshSearchText();
        } else {
            resetSearch();
        }
        return false;
    }

    /**
     * Clears both the text and the conditions, so the next load lists every inventory of the
     * current state.
     */
    private void resetSearch() {
        mSearchText = "";
        mSearchDomain = null;
        loadData(mInventoryState, 0, true);
    }

    /**
     * Lowercases the text with the root locale and trims only leading and trailing whitespace;
     * inner spaces stay.
     */
    private String removeSpaces(String query){
        return query.toLowerCase(Locale.ROOT).trim();
    }

    private void refreshSearchText() {
        // Removing the pending message restarts the 800 ms wait, so fast typing runs only one
        // search, after the user pauses.
        mHandler.removeMessages(MESSAGE_MAKE_SEARCH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_MAKE_SEARCH, 800);
    }

    /**
     * Builds conditions that match the text against the name, the products, the line products and
     * the locations; loadData wraps them in an OR so any match counts.
     */
    private void makeSearch(String query) {
        mSearchDomain = new ArrayList<>();
        mSearchDomain.add(OEDomain.iLike("name", query));
        // Servers reported as version 13 or higher get the plural field names; older servers get
        // the single product and location fields.
        if (ErpService.getInstance().isV13AndHigher()) {
            mSearchDomain.add(OEDomain.iLike("product_ids", query));
        } else {
            mSearchDomain.add(OEDomain.iLike("product_id", query));
        }
        mSearchDomain.add(OEDomain.iLike("line_ids.product_id", query));
        if (ErpService.getInstance().isV13AndHigher()) {
            mSearchDomain.add(OEDomain.iLike("location_ids", query));
        } else {
            mSearchDomain.add(OEDomain.iLike("location_id", query));
        }
        loadData(mInventoryState,0, true);
    }

    private String getSearchText() {
        return mSearchText;
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    private void setAdapter() {
        // Returns without creating an adapter if the fragment is not attached, since the activity
        // and its preferences are needed.
        if (!isAdded()) return;
        String warehouseRole = ErpPreference.getWarehouseRole(mActivity);
        mAdapter = new InventoryAdapter(mActivity, warehouseRole, new InventoryAdapter.OrderClickListener() {
            @Override
            public void validate(final Inventory inventory) {
                // Asks for confirmation first; the callback passed to InventoryService then
                // reloads the first page so the changed state shows.
                DialogUtil.confirmDialog(mActivity)
                        .setTitle(R.string.label_validate_inventory)
                        .setMessage(R.string.validate_inventory_mess)
                        .setOkAction(() -> InventoryService.validateInventory(getActivity(), inventory, () -> loadData(mInventoryState, 0, true)))
                        .show();
            }
            @Override
            public void finishInventory(Inventory inventory) {
                // Finishes without a confirmation dialog, then reloads the same way as validate
                // and cancel.
                InventoryService.finishInventory(mActivity,inventory, () -> loadData(mInventoryState, 0, true));
            }
            @Override
            public void cancel(final Inventory inventory) {
                DialogUtil.confirmDialog(mActivity)
                        .setTitle(R.string.label_cancel_inventory)
                        .setMessage(R.string.cancel_inventory_mess)
                        .setOkAction(() -> InventoryService.cancelInventory(getActivity(), inventory, () -> loadData(mInventoryState, 0, true)))
                        .show();
            }
            @Override
            public void onClick(final Inventory inventory) {
                // Draft inventories must be started first; an inventory in any other state opens
                // its details directly.
                boolean isStartInventory = inventory.getState().equals(InventoryState.DRAFT);
                if (isStartInventory) {
                    startInventory(inventory);
                } else {
                    openInventory(inventory);
                }
            }
        });
        mList.setAdapter(mAdapter);
    }

    private void displayData() {
        mSwipeRefreshLayout.setRefreshing(false);
        setListVisibility();
        // loadData always assigns a freshly built list to mData, so the adapter gets a new
        // instance rather than a mutated one.
        mAdapter.submitList(mData);
        // An empty result also shows a toast, in addition to the empty header set above.
        if (mData.isEmpty()) {
            Toast.makeText(mActivity, R.string.search_result_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private void startInventory(Inventory inventory) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.label_start_inventory)
                .setMessage(R.string.start_inventory_mess)
                .setOkAction(R.string.label_ls_start, () ->
                        InventoryService.startInventory(getActivity(), inventory, () -> {
                            openInventory(inventory);
                        })
                )
                .show();
    }

    private void openInventory(Inventory inventory) {
        Intent intent = OneLocationInventoryDetailsActivity.newInstance(mActivity, inventory);
        mActivity.startActivityForResult(intent, UPDATE_DATA);
    }

    /**
     * Empty data hides the list, shows the header and makes the host's FAB title visible.
     * Non-empty data does the opposite and also sets the status label text.
     */
    private void setListVisibility() {
        int fabVisibility;
        if (ValueHelper.isEmpty(mData)) {
            mList.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            fabVisibility = View.VISIBLE;
        } else {
            mList.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            labelStatus.setText(R.string.create_inventory_adjustment_mess);
            fabVisibility = View.GONE;
        }
        // The host may be another activity, so the FAB call is made only when the host is
        // OneLocationInventoriesActivity.
        if (getActivity() instanceof  OneLocationInventoriesActivity) {
            ((OneLocationInventoriesActivity) getActivity()).setVisibilityFabTitle(fabVisibility);
        }
    }

    /**
     * Requests one page of 20 stock.inventory records starting at offset; isUpdate true replaces
     * mData and false appends to it. The loading view stops with its error flag on either failure
     * callback.
     */
    private void loadData(InventoryState state, int offset, final boolean isUpdate) {
        mLoadingView.startLoading();
        ErpDataService dataService = ErpService.getInstance().getDataService();

        // The OR'd search conditions, if any, come first, then the state condition holding the
        // single current state value.
        List<Object> domain = new ArrayList<>(3);
        if (mSearchDomain != null) {
            Collections.addAll(domain, OEDomain.or(mSearchDomain));
        }
        domain.add(OEDomain.in("state", new Object[]{state.getValue()}));
        ErpPageController pageController = new ErpPageController(offset, 20, "");
        dataService.loadData("stock.inventory",
                new HashSet<>(Arrays.asList(Inventory.getFields())),
                null,
                domain,
                pageController,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> records = response.getResult().getRecords();
                        // Only a non-empty page re-arms the scroll guard, so after the last page
                        // further scrolling requests nothing.
                        if (!records.isEmpty()){
                            loading = true;
                        }
                        if (isUpdate) {
                            mData = new ArrayList<>();
                        }
                        // Builds a new list from the old data plus the converted records instead
                        // of adding to mData in place.
                        List<Inventory> inventories = new ArrayList<>(mData);
                        inventories.addAll(ValueHelper.convertRecords(response.getResult().getRecords(), Inventory.converter()));
                        mData = inventories;
                        mLoadingView.stopLoading(false);
                        displayData();
                    }
                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        super.onFailure(throwable, errorResponse);
                        mLoadingView.stopLoading(true);
                    }
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the first page, so the list is refreshed each time the fragment
        // starts again.
        loadData(mInventoryState, 0, true);
    }

    /**
     * Reads the inventory adjustment setting that decides whether a new location inventory is
     * saved with "zero" or "counted".
     */
    private boolean isSetQtyToZero() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity).isSetQtyToZero();
    }

    private void askToSaveInventory(ErpRecord product, int barcodeType) {
        // The confirmation names the scanned record; nothing is saved or opened until the user
        // confirms.
        DialogUtil.confirmDialog(mActivity).setMessage(getString(R.string.create_inventory_of_location, product.getDisplayName())).setOkAction(() -> {
            // 11: scanned barcode is a location
            if (barcodeType == REQUEST_CODE_SCAN_SOURCE_LOCATION) {
                InventoryService.saveInventory(
                        INVENTORY_LOCATION_FILTER,
                        product,
                        null,
                        mActivity,
                        isSetQtyToZero() ?  "zero" : "counted"
                );
            }  else {
                // Any scan that is not a location, whether a product or a product taken from a
                // packaging, opens the creation screen with the record as an extra. The flags
                // clear activities above an existing instance and keep the new one out of history
                // once left.
                Intent intent = new Intent(mActivity, InventoryAdjustmentsCreationActivity.class);
                intent.putExtra("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_PRODUCT", product);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                mActivity.startActivityForResult(intent, OneLocationInventoriesFragment.UPDATE_DATA);
            }
        }).show();
    }

    @Override
    protected void processScanResult(String barcode, int barcodeType, ErpRecord scanResult) {
        // 18: scanned barcode is a product packaging
        boolean isPackaging = barcodeType == REQUEST_CODE_SCAN_PACKAGING_TYPE;

        if (scanResult != null) {
            // A packaging record is replaced by a record of its product; a packaging without a
            // product is dropped with no message.
            if (isPackaging) {
                ProductPackaging packaging = new ProductPackaging(scanResult);
                if (packaging.getProduct() == null) return;

                scanResult = new ErpRecord(packaging.getProduct());
            }
            expectedBarcodeScan();
            askToSaveInventory(scanResult, barcodeType);
        } else {
            // No record matched, so the wrong-scan message shows the barcode that was read.
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }

}
