/*
 * Shows a product's completed stock history in a paged RecyclerView. By default it lists
 * stock.move records for the product; once setData switches to inventory mode, it lists
 * pack-operation lines filtered by company, location and an optional lot. onCreateView builds the
 * list and calls searchData(0). After that, the scroll listener and the search post-filter request
 * further pages, and each page is appended to mStockMoves, the same list the adapter holds. The
 * loading flag gates paging: it is cleared when a request starts and set again only when a page
 * returns at least one record. Typed search text is debounced through a main-looper Handler, which
 * starts an AsyncSearch that filters a snapshot copy off the main thread.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ProductHistoryListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * T is the element type of the record list. Both factories fix it to StockMove, while the
 * inventory query appends PackOperation records through an unchecked cast, so search tells the two
 * apart with instanceof.
 */
public class ProductHistoryFragment<T extends ErpRecord> extends BaseFragment {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment";

    /**
     * Argument keys read back in onCreate.
     */
    public static final String PRODUCT = "product";
    public static final String SHOW_TOOLBAR = "show_toolbar";
    RecyclerView mRecyclerView;
    /**
     * Holds every loaded page in load order. Its size is passed as the page argument of the next
     * request, and the adapter reads it by reference.
     */
    private List<T> mStockMoves;
    private ProductHistoryListRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private LoadingView mLoadingView;
    /**
     * These scroll metrics are written only by the scroll listener before it checks the load
     * threshold.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    private String searchText;
    /**
     * Set by the search listener and cleared by resetSearch. It decides whether a page callback
     * refreshes the adapter directly or re-runs the filter.
     */
    private boolean isSearch = false;
    private boolean needToShowToolbar;
    private static final int MESSAGE_REFRESH = 1;
    /**
     * Becomes true only through setData and selects the pack-operation query, the history title
     * and the hidden settings item.
     */
    private boolean isInventory;
    /**
     * True means another page may be requested. It is cleared when a request starts and restored
     * only by a non-empty page, so an empty page ends paging for good.
     */
    private boolean loading = true;

    /** Copy of the record list taken on the main thread for the background filter. */
    private List<T> mSearchSnapshot;

    private ErpRecord mProductData;
    private ErpId companyId;
    private ErpId locationId;
    private ErpIdPair lotId;


    /**
     * SHOW_TOOLBAR is not put into the arguments here, so getBoolean in onCreate yields false and
     * no toolbar is shown.
     */
    public static ProductHistoryFragment<StockMove> newInstance(ErpRecord product) {
        ProductHistoryFragment<StockMove> fragment = new ProductHistoryFragment<>();

        Bundle args = new Bundle();
        args.putSerializable(PRODUCT, product);
        fragment.setArguments(args);

        return fragment;
    }

    public static ProductHistoryFragment<StockMove> newInstance(ErpRecord product, boolean showToolbar) {
        ProductHistoryFragment<StockMove> fragment = new ProductHistoryFragment<>();

        Bundle args = new Bundle();
        args.putSerializable(PRODUCT, product);
        args.putSerializable(SHOW_TOOLBAR, showToolbar);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * These values take effect only if this runs before onCreateView, because the first searchData
     * call reads isInventory. When arguments are present, onCreate later replaces mProductData
     * with the PRODUCT argument.
     */
    public void setData(ErpRecord mProductData, ErpId companyId, ErpId locationId, ErpIdPair lotId) {
        this.mProductData = mProductData;
        this.companyId = companyId;
        this.locationId = locationId;
        this.lotId = lotId;
        isInventory = true;
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mProductData keeps any value from setData and needToShowToolbar stays
        // false.
        if (getArguments() != null) {
            mProductData = (ErpRecord) getArguments().getSerializable(PRODUCT);
            needToShowToolbar = getArguments().getBoolean(SHOW_TOOLBAR);
        }
        // Needed so onCreateOptionsMenu runs and the search menu appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected String getActionBarTitle() {
        if (isInventory) {
            return getString(R.string.history);
        }
        return getString(R.string.product_moves);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_history, container, false);

        // The layout's toolbar is hidden unless requested. When it is shown, it becomes the
        // activity's action bar, so updateToolbar writes its title there.
        if (needToShowToolbar) {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            mActivity.setSupportActionBar(toolbar);
        }
        // Created before init because the adapter is constructed with this list reference.
        mStockMoves = new ArrayList<>();
        init(rootView);

        // With no product, no request is made and the list stays empty.
        if (mProductData != null) {
            searchData(0);
        }

        return rootView;
    }

    /**
     * The subtitle falls back to the record name when no display name is set.
     */
    private void updateToolbar() {
        mActivity.setActionBarTitle(getActionBarTitle());
        if (mProductData != null) {
            mActivity.setActionBarSubTitle(mProductData.getDisplayName() != null ? mProductData.getDisplayName() : mProductData.getName());
        }
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the title update to a later main-thread pass instead of running it inside
        // onResume.
        requireView().post(this::updateToolbar);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The settings item belongs to another menu, and inventory mode hides it if it is present.
        if (isInventory) {
            MenuItem menuItem = menu.findItem(R.id.warehouse_settings_menu);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops any items already inflated into this menu.
        menu.clear();
        inflater.inflate(R.menu.search_moves_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                isSearch = true;
                // A blank query restores the full list immediately, with no delayed search.
                if (newText == null || newText.trim().isEmpty()) {
                    resetSearch();
                    searchText = "";
                    return false;
                }

                // The query is lowercased and stripped of leading spaces; for example, "  Abc"
                // becomes "abc". The filter then starts 800 ms after the last keystroke.
                searchText = removeSpaces(newText.toLowerCase());
                refreshTextSearch(800);

                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.search_title));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Strips leading spaces by recursion, e.g. "  ab" → " ab" → "ab". The caller has already
     * checked that the trimmed text is non-empty, so a non-space character ends the recursion
     * before substring could see an empty string.
     */
    private String removeSpaces(String searchText) {
        String letter = searchText.substring(0, 1);

        if (letter.equals(" ")) {
            return removeSpaces(searchText.replaceFirst(" ", ""));
        } else {
            return searchText;
        }
    }

    /**
     * Runs on the AsyncTask worker thread and reads only mSearchSnapshot. The else-if chains add
     * each record at most once. Text fields match by substring, except quantity, and the StockMove
     * date string is compared without lowercasing.
     */
    private List<T> search(String searchText) {
        List<T> filter = new ArrayList<>();

        for (T record : mSearchSnapshot) {
            if (record instanceof StockMove) {
                StockMove move = (StockMove) record;

                if (move.getPartner() != null && move.getPartner().getValue().toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (move.getSourceDocument() != null && move.getSourceDocument().toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (Float.toString(move.getProductUomQty()).toLowerCase().equals(searchText)) {
                    filter.add(record);
                } else if (move.getTransferRef() != null && move.getTransferRef().getValue().toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (move.getDate() != null && ValueHelper.applyDateTimeTranslation(getContext(), move.getDate(), ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone()).toString().contains(searchText)) {
                    filter.add(record);
                } else if (move.getStatus() != null && getString(move.getStatus().getTitle()).toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (move.getSourceLocation() != null && move.getSourceLocation().getValue().toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (move.getDestinationLocation() != null && move.getDestinationLocation().getValue().toLowerCase().contains(searchText)) {
                    filter.add(record);
                }
            } else if (record instanceof PackOperation){
                PackOperation operation = (PackOperation) record;

                if (operation.getLocation() != null && operation.getLocation().getValue().toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (operation.getDestination() != null && operation.getDestination().getValue().toLowerCase().contains(searchText)) {
                    filter.add(record);
                } else if (operation.getDate() != null && ValueHelper.dataToString(ValueHelper.applyDateTimeTranslation(mActivity, operation.getDate(), ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone())).contains(searchText)) {
                    filter.add(record);
                } else if (operation.getReference() != null && operation.getReference().toLowerCase().contains(searchText)) {
                    filter.add(record);
                }
            }
        }
        return filter;
    }

    /**
     * Runs on the main thread and reads searchText when the delayed message fires, so the latest
     * query is used.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                AsyncSearch asyncSearch = new AsyncSearch();
                asyncSearch.execute(searchText);
            }
        }
    };

    private class AsyncSearch extends AsyncTask<String, Void, List<T>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Copied on the main thread so that pages appended to mStockMoves during the
            // background filter do not change the list being iterated.
            mSearchSnapshot = new ArrayList<>(mStockMoves);
            mLoadingView.startLoading();
        }

        @Override
        protected List<T> doInBackground(String... strings) {
            return search(strings[0]);
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // When fewer than three records match and paging is still open, the next page is
            // fetched. With isSearch set, that page's callback calls refreshTextSearch(0), so this
            // repeats until three matches exist or an empty page ends paging. The loading view
            // stays visible meanwhile.
            if (result.size() < 3 && loading) {
                loading = false;
                // The record count is passed as the page argument; with 20 records loaded
                // this is 20. The first load passes 0.
                searchData(mStockMoves.size());
            } else {
                mLoadingView.stopLoading();
            }
            // The filtered result is shown even while another page is being fetched.
            mAdapter.submitRecords(result);
        }
    }

    private void refreshTextSearch(long delayMillis) {
        // Dropping the pending message restarts the delay, so only the last change within the
        // window starts a search.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delayMillis);
    }

    public void resetSearch() {
        isSearch = false;
        // Puts the full list back in the adapter.
        mAdapter.submitRecords(mStockMoves);
    }

    private void init(View rootView) {
        // Layout settings
        mLoadingView = rootView.findViewById(R.id.loading_view);
        mRecyclerView = rootView.findViewById(R.id.history_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the same list instance, so notifyDataSetChanged after addAll shows the
        // appended pages.
        mAdapter = new ProductHistoryListRecyclerAdapter(mStockMoves, ErpService.getInstance().getSession().getTimeZone());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Triggers near the end of the list. For example, with 10 children
                        // visible, the first at position 9 and 20 items, 19 >= 19 loads the next
                        // page. Clearing loading first stops later scroll events from sending
                        // duplicate requests.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount -1) {
                            mLoadingView.startLoading();
                            loading = false;
                            searchData(mStockMoves.size());
                        }
                    }
                }
            }
        });
    }


    /**
     * Chooses the query by mode; both branches append to mStockMoves.
     */
    private void searchData(int page) {
        if (isInventory) {
            searchDataLine(page, companyId, locationId, lotId);
        } else {
            searchStockMove(page);
        }
    }

    private void searchStockMove(int page) {
        mLoadingView.startLoading();

        // Only done moves of this product are requested.
        Object[] domain = new Object[]{
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("state", "done")
        };

        // Every StockMove field is requested except description_picking.
        Set<String> fields = new HashSet<>(Arrays.asList(StockMove.getFields()));
        fields.remove("description_picking");

        // Pages of 20 records, newest first.
        ErpService.getInstance().getDataService().loadData("stock.move", fields, null, domain, new ErpPageController(page, 20, "date DESC"), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                List<StockMove> stockMovesResponse = ValueHelper.convertRecords(result.getResult().getRecords(), StockMove.converter());
                // An empty page leaves loading false, so neither scrolling nor the search
                // post-filter asks for more.
                if (stockMovesResponse.size() > 0) {
                    loading = true;
                }
                mStockMoves.addAll((List<T>) stockMovesResponse);

                // While searching, the filter is re-run at once over the enlarged list instead of
                // showing all records.
                if (!isSearch) {
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.stopLoading();
                } else {
                    refreshTextSearch(0);
                }
            }
        }, true);
    }

    /**
     * Loads done inventory lines for the product in the given company. The prefix "|" combines
     * only the next two terms, so a line matches when either its source or its destination is the
     * location. All other terms are ANDed, and the lot filter compares against the pair's key.
     */
    private void searchDataLine(int page, ErpId companyId, ErpId locationId, ErpIdPair lotId) {
        mLoadingView.startLoading();
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id", mProductData.getId()));
        domain.add(OEDomain.eq("company_id", companyId));
        domain.add("|");
        domain.add(OEDomain.eq("location_id", locationId));
        domain.add(OEDomain.eq("location_dest_id", locationId));
        domain.add(OEDomain.eq("state", "done"));
        domain.add(OEDomain.eq("is_inventory", "true"));
        if (lotId != null) {
            domain.add(OEDomain.eq("lot_id", lotId.getKey()));
        }

        // Pages of 50 records, oldest first, unlike the stock-move query.
        ErpService.getInstance().getDataService().loadData(PackOperation.getModel(), new HashSet<>(Arrays.asList(PackOperation.getFields())), null, domain, new ErpPageController(page, 50, "date ASC"), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                List<PackOperation> stockMovesResponse = ValueHelper.convertRecords(result.getResult().getRecords(), PackOperation.converter());
                if (stockMovesResponse.size() > 0) {
                    loading = true;
                }
                mStockMoves.addAll((List<T>) stockMovesResponse);

                if (!isSearch) {
                    mAdapter.notifyDataSetChanged();
                    // This path also refreshes the title and subtitle after each page.
                    updateToolbar();
                    mLoadingView.stopLoading();
                } else {
                    refreshTextSearch(0);
                }
            }
        }, true);
    }

}
