/*
 * Shows one list screen of warehouse records: transfers, batches, clusters, waves, manufacturing
 * orders or inventory. It is the passive view for the ListPresenter that the ListType argument
 * selects. The newInstance factories pack the type and optional filters into the arguments Bundle.
 * onCreate reads them, and initPresenter builds the presenter before onCreateView wires the
 * toolbar, swipe refresh, filter bar, FAB menu and scan button. Typing, scrolling near the end,
 * scans, menu picks and activity results all go to the presenter. The presenter answers through
 * the BaseListView methods to fill the adapter, toggle views, show dialogs and open screens.
 * Fields such as loading, pickingIdToScroll and teamModeStartedPicking carry state from one
 * presenter callback to a later UI event.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.ManufacturingActivity;
import com.bririzo.merp.ui.warehouse.PickingWaveCreationActivity;
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.adapters.ErpDataAdapter;
import com.bririzo.merp.ui.warehouse.adapters.InventoryOdoo15Adapter;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.BatchPickingListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.InventoryOdoo15ListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.ListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.ManufacturingListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.StockPickingListPresenter;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.teammode.ui.JoinSessionDialog;
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeSessionActivity;
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeTileActions;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.TransferToBatchMenuUtilKt;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.ReviewManagerHelper;
import com.bririzo.merp.util.StartTransferEvent;
import com.bririzo.merp.util.StartTransferEventKt;
import com.bririzo.merp.util.ValueHelper;

import java.util.stream.Collectors;
import java.util.stream.LongStream;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

/**
 * Almost every method here dereferences presenter, so the fragment only works when it was built by
 * one of the newInstance factories, which always set arguments.
 */
public class ListFragment extends BaseScannerFragment implements BaseListView, View.OnClickListener {
    /**
     * Request code for the wave creation screen opened in transferToCreationBatchScreen.
     * onActivityResult here only reacts to request code 1, so results under this code get only the
     * superclass handling.
     */
    public static final int RELOAD_CODE = 27;
    /**
     * Argument keys for the Bundle. ARG_IS_RFID and ARG_LOCATION are read in onCreate, but no
     * factory in this class writes them, so they stay false and null unless a caller puts them in.
     */
    protected static final String TYPE_EXTRA = "ListFragment.TYPE_EXTRA";
    protected static final String ARG_IS_RFID = "ListFragment.ARG_IS_RFID";
    protected static final String ARG_LOCATION = "ListFragment.ARG_LOCATION";
    private static final String ARG_PICKING_TYPE = "OperationListFragment.ARG_PICKING_TYPE";
    private static final String ARG_SEARCH_CODE = "OperationListFragment.ARG_SEARCH_CODE";
    private static final String ARG_PICKING_TYPE_LIST = "ListFragment.ARG_PICKING_TYPE_LIST";
    private static final String ARG_PICKING_IDS = "ListFragment.ARG_PICKING_IDS";
    private static final String ARG_IS_BATCH_MENUS = "ListFragment.ARG_IS_BATCH_MENUS";
    private static final String ARG_WAVE = "ListFragment.ARG_WAVE";
    private static final String ARG_PICKING = "ListFragment.ARG_PICKING";
    protected boolean isRFID;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    private LoadingView loadingView;
    private FloatingActionButton mCreateButton;
    protected ListPresenter presenter;
    private Toolbar toolbar;
    private View filterLayout;
    private View headerLayout;
    private SearchView mSearchView;
    private TextView textViewState;
    private View stateLayout;
    /**
     * Picking to center on during the next setData call. It is passed, together with
     * reservePickingIdToScroll, to the presenter's getPositionByPickingId, and both are cleared
     * after that single scroll.
     */
    private ErpId pickingIdToScroll = null;
    private ErpId reservePickingIdToScroll = null;
    private LinearLayoutManager layoutManager;
    protected ErpDataAdapter adapter;
    private ListType type;
    /**
     * Paging gate. The scroll listener only asks for the next page while this is true, and it sets
     * it to false first. Only setLoading turns it back on, so one burst of scrolling requests at
     * most one page until the presenter re-arms it.
     */
    private boolean loading = true;
    /**
     * Read from the arguments in initPresenter and passed on to StockPickingNewRecyclerAdapter in
     * setAdapter, so initPresenter must run before initList.
     */
    private boolean isBatchMenus;
    private LinearLayout fabLayoutBatch, fabLayoutPicking;
    private View headerView;
    private TextView emptyDataMessage;
    private TextView fabLeftText;
    private View shadowView;
    protected ErpRecord location;
    /**
     * Assigned only by the newInstance overload that takes it and is not kept in the arguments
     * Bundle. The paths that run it skip it when it is unset, as after the fragment is recreated.
     */
    private Runnable reloadListener;
    /**
     * Picking whose team mode session screen startTeamModeSession launched. The
     * teamModeSessionScreen callback takes it once and clears it, then opens that picking's
     * details only for RESULT_OPEN_TRANSFER.
     */
    private StockPicking teamModeStartedPicking;

    // 1: delayed search refresh, 2: RFID scan result
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so presenter calls made from here are on the UI thread
            // whatever thread sent the message.
            switch (msg.what) {
                case 1:
                    // The search text is read when the message fires, not when it was queued.
                    // After the debounce in refreshTextSearch, this searches for whatever was
                    // typed last.
                    presenter.loadSearchData(presenter.getSearchText());
                    break;
                case 2:
                    presenter.processRFIDScanResult();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered while the field is initialised, because the Activity Result API rejects
     * registrations made after the fragment has been created.
     */
    private final ActivityResultLauncher<Intent> teamModeSessionScreen =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The picking is copied and the field cleared before anything else, so
                        // each launch's picking is used at most once. The list reloads on every
                        // return, whatever the result code.
                        final StockPicking startedPicking = teamModeStartedPicking;
                        teamModeStartedPicking = null;
                        presenter.reloadData();
                        // The details screen opens only when the session screen asked for it, a
                        // picking was recorded, and the presenter is the transfer presenter that
                        // understands ACTION_DETAILS.
                        if (result.getResultCode() == TeamModeSessionActivity.RESULT_OPEN_TRANSFER
                                && startedPicking != null
                                && presenter instanceof StockPickingListPresenter) {
                            ((StockPickingListPresenter) presenter)
                                    .onPerformAction(startedPicking, StockPickingNewRecyclerAdapter.ACTION_DETAILS);
                        }
                    });

    /**
     * Receives the result of the add-item transfer screen started in addNewItem.
     */
    private final ActivityResultLauncher<Intent> addNewItemInTransfer =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        // A toast appears only when the result carries both the product and
                        // picking extras. reloadListener runs for every non-null result, including
                        // one without data, so the batch refreshes even after a cancel.
                        if (result != null) {
                            final Intent data = result.getData();
                            if (data != null
                                    && data.getExtras().get("WarehouseTransferFragment.EXTRA_PRODUCT") != null
                                    && data.getExtras().get("WarehouseTransferFragment.EXTRA_PICKING") != null) {
                                final String product = data.getExtras().get("WarehouseTransferFragment.EXTRA_PRODUCT").toString();
                                final String picking = data.getExtras().get("WarehouseTransferFragment.EXTRA_PICKING").toString();
                                showToast(getFormatString(R.string.product_has_been_added, product, picking));
                            }
                            if (reloadListener != null) {
                                reloadListener.run();
                            }
                        }
                    });

    /**
     * Factory for a transfer list. For STOCK_PICKING, a non-null picking makes initPresenter build
     * the presenter around that picking, and pickingType, pickingTypeIds and searchFilter are then
     * not used.
     */
    @NonNull
    public static ListFragment newInstance(@NonNull ListType type, StockPickingType pickingType, long[] pickingTypeIds, String searchFilter, StockPicking picking) {
        final ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_EXTRA, type);
        args.putSerializable(ARG_PICKING_TYPE, pickingType);
        args.putString(ARG_SEARCH_CODE, searchFilter);
        args.putLongArray(ARG_PICKING_TYPE_LIST, pickingTypeIds);
        args.putSerializable(ARG_PICKING, picking);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Minimal factory. Every other argument is absent, so initPresenter reads nulls for the
     * picking type, ids, wave and picking, and false for isBatchMenus.
     */
    @NonNull
    public static ListFragment newInstance(@NonNull ListType type) {
        final ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_EXTRA, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a batch's transfers. The ids and wave feed the StockPickingListPresenter built
     * for BATCH_TRANSFERS. reloadListener is kept only on this instance and runs from reloadBatch
     * and after the add-item screen returns.
     */
    @NonNull
    public static ListFragment newInstance(@NonNull ListType type, ArrayList<ErpId> pickingIds, boolean isBatchMenus, StockPickingWave batch, Runnable reloadListener) {
        final ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_EXTRA, type);
        args.putSerializable(ARG_PICKING_IDS, pickingIds);
        args.putBoolean(ARG_IS_BATCH_MENUS, isBatchMenus);
        args.putSerializable(ARG_WAVE, batch);
        fragment.setArguments(args);
        fragment.reloadListener = reloadListener;
        return fragment;
    }

    @Override
    protected String getActionBarTitle() {
        // The presenter supplies the title resource, so this relies on onCreate having already
        // built it.
        return getString(presenter.getActionBarTitle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isRFID and location are read before super.onCreate runs, so they already hold their
        // argument values during it.
        if (getArguments() != null) {
            isRFID = getArguments().getBoolean(ARG_IS_RFID, false);
            location = (ErpRecord) getArguments().getSerializable(ARG_LOCATION);
        }
        super.onCreate(savedInstanceState);
        // mActivity must be set before initPresenter, because every presenter there receives a
        // repository created from it.
        mActivity = (ErpBaseActivity) getActivity();
        setHasOptionsMenu(true);
        // Without arguments, type and presenter stay null.
        if (getArguments() != null) {
            type = (ListType) getArguments().getSerializable(TYPE_EXTRA);
            initPresenter(getArguments());
        }
    }

    protected void initPresenter(Bundle arg) {
        final StockPickingType pickingType = (StockPickingType) arg.getSerializable(ARG_PICKING_TYPE);
        // Both StockPickingListPresenter constructors that take a domain always get READY here.
        final StockPickingDomain domain = StockPickingDomain.READY;
        final String searchCode = arg.getString(ARG_SEARCH_CODE);
        final long[] pickingTypeLongArray = arg.getLongArray(ARG_PICKING_TYPE_LIST);
        // A missing array gives a null list, not an empty one.
        final List<ErpId> pickingTypeIds = pickingTypeLongArray != null
                ? LongStream.of(pickingTypeLongArray)
                .boxed()
                .map(ErpId::new)
                .collect(Collectors.toList())
                : null;
        // Null when the Bundle has no ids, which is the case for every factory except the batch
        // one.
        final List<ErpId> pickingIds = (List<ErpId>) arg.getSerializable(ARG_PICKING_IDS);
        isBatchMenus = arg.getBoolean(ARG_IS_BATCH_MENUS, false);
        final StockPickingWave wave = (StockPickingWave) arg.getSerializable(ARG_WAVE);
        final StockPicking picking = (StockPicking) arg.getSerializable(ARG_PICKING);
        // CLUSTER_PICKING, BATCH_PICKING and PICKING_WAVE all get a BatchPickingListPresenter and
        // receive the type itself. Types with no case leave presenter unassigned.
        switch (type) {
            case STOCK_PICKING:
                // A given picking takes priority over the type, id and search filters. Only one of
                // the two constructors is used.
                if (picking != null) {
                    presenter = new StockPickingListPresenter(
                            this,
                            new InternalTransferRepositoryImp(mActivity),
                            picking,
                            domain
                    );
                } else {
                    presenter = new StockPickingListPresenter(
                            this,
                            new InternalTransferRepositoryImp(mActivity),
                            pickingType,
                            pickingTypeIds,
                            domain,
                            searchCode
                    );
                }
                break;
            case MANUFACTURING:
                final ManufacturingListPresenter manufacturingPresenter = new ManufacturingListPresenter(this, new InternalTransferRepositoryImp(mActivity));
                presenter = manufacturingPresenter;
                // The saved favourite manufacturing filter is set right after the presenter is
                // created, before any view or data exists.
                manufacturingPresenter.setPickingFilter(ErpPreference.getFavoriteFilterManufacturing(mActivity));
                break;
            case CLUSTER_PICKING:
            case BATCH_PICKING:
                presenter = new BatchPickingListPresenter(type, this, new InternalTransferRepositoryImp(mActivity));
                break;
            case BATCH_TRANSFERS:
                presenter = new StockPickingListPresenter(
                        this,
                        new InternalTransferRepositoryImp(mActivity),
                        pickingIds, wave
                );
                break;
            case PICKING_WAVE:
                presenter = new BatchPickingListPresenter(type, this, new InternalTransferRepositoryImp(mActivity));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout may lack a toolbar. In that case the activity's action bar is left as it is,
        // and setTitle and setSubtitle must not be called.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            mActivity.setSupportActionBar(toolbar);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        filterLayout = view.findViewById(R.id.linearFilter);
        stateLayout = view.findViewById(R.id.linearState);
        headerLayout = view.findViewById(R.id.header_layout);
        textViewState = (TextView) view.findViewById(R.id.textViewState);
        emptyDataMessage = (TextView) view.findViewById(R.id.empty_data_message);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull-to-refresh uses the reloadData(true) overload. The other reload paths here call
        // reloadData() directly or through updateData.
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.reloadData(true));
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        fabLayoutBatch = (LinearLayout) view.findViewById(R.id.fabLayoutBatch);
        fabLayoutPicking = (LinearLayout) view.findViewById(R.id.fabLayoutPicking);
        shadowView = view.findViewById(R.id.shadowView);
        headerView = view.findViewById(R.id.header_view);
        // Both FAB menu entries share this fragment's onClick, which closes the menu and
        // dispatches by view id.
        fabLayoutBatch.setOnClickListener(this);
        fabLayoutPicking.setOnClickListener(this);
        mCreateButton = (FloatingActionButton) view.findViewById(R.id.create_fab);
        fabLeftText = (TextView) view.findViewById(R.id.fab_title);
        mCreateButton.setOnClickListener(v -> presenter.onClickFab());

        // Wave lists hide the create button right away. onResume applies the same rule through
        // setVisibilityFabMenu.
        if (type == ListType.PICKING_WAVE) {
            mCreateButton.setVisibility(View.GONE);
        }

        // Only one of the two scan buttons is made visible, picked by whether the EMDK scanner is
        // supported on the device.
        final ImageView scanButton = MerpEMDKProvider.isEMDKSupported()
                ? (ImageView) view.findViewById(R.id.zebra_scanner_button)
                : (ImageView) view.findViewById(R.id.scan_button);
        scanButton.setVisibility(View.VISIBLE);
        // Called after every view field is assigned, so view callbacks made from it, such as
        // initList or the visibility setters, find their targets.
        presenter.onCreateView();
        // The inventory presenter gets its saved favourite filter only after its onCreateView has
        // run.
        if (type == ListType.INVENTORY_ODOO_15) {
            ((InventoryOdoo15ListPresenter) presenter).setPickingFilter(ErpPreference.getFavoriteFilterInventory(mActivity));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the presenter start work that needs the hosting activity to be fully created.
        presenter.onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the search view is expanded, the options menu is rebuilt. This is skipped for
        // inventory lists.
        if (type != ListType.INVENTORY_ODOO_15) {
            //noinspection ConstantConditions
            if (mSearchView != null && !mSearchView.isIconified()) {
                invalidateOptionsMenu();
            }
        }

        // The create button is hidden for STOCK_PICKING, BATCH_TRANSFERS, PICKING_WAVE and
        // MANUFACTURING, and for CLUSTER_PICKING when reusable packages are enabled for clusters.
        // It shows for every other type, such as BATCH_PICKING. This runs before
        // presenter.onResume, so the presenter can still override it.
        setVisibilityFabMenu(type == ListType.STOCK_PICKING || type == ListType.BATCH_TRANSFERS || type == ListType.PICKING_WAVE || type == ListType.MANUFACTURING
                || (type == ListType.CLUSTER_PICKING && WHTransferSettings.getInstance(mActivity, StockPickingZone.CLUSTER_PICKING)
                .isReusablePackagesForClusterEnabled()) ? View.GONE : View.VISIBLE);
        presenter.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening the details, warehouse transfer and
        // manufacturing screens.
        if (requestCode == 1) {
            // A picking changed on the closed screen becomes the scroll target, and its neighbour
            // id is computed at the same time.
            if (data != null && data.getSerializableExtra("PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID") != null) {
                setPickingIdToScroll((ErpId) data.getSerializableExtra("PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID"));
            }
            // Only the transfer presenter reloads here, and only when there is a picking to scroll
            // to or the list is empty. The scroll itself happens when the reloaded data reaches
            // setData.
            if (pickingIdToScroll != null || presenter.isDataEmpty()) {
                if (presenter instanceof StockPickingListPresenter) {
                    presenter.reloadData();
                }
            }
            this.presenter.onActivityResult(requestCode, resultCode);
            // Offers an app review only after a transfer was validated on the closed screen.
            if (resultCode == StockPickingDetailsFragment.RESULT_CODE_TRANSFER_VALIDATED) {
                ReviewManagerHelper.askReview(mActivity);
            }

        }
    }

    @Override
    public String getFormatString(int id, Object... objects) {
        return getString(id, objects);
    }

    @Override
    public void initStateFilter(List<String> states) {
        if (states != null) {
            final PopupMenu popup = new PopupMenu(mActivity, stateLayout, Gravity.END);
            for (int id = 0; id < states.size(); id++) {
                popup.getMenu().add(
                        Menu.NONE,
                        id,
                        Menu.NONE,
                        states.get(id)
                );
            }
            popup.setOnMenuItemClickListener(menuItem -> {
                presenter.onPopUpStateClick(menuItem.getItemId());
                return true;
            });
            // With null states, no popup is built and the state layout gets no click handler. The
            // filter layout is wired in either case.
            stateLayout.setOnClickListener(stateView -> popup.show());
        }
        filterLayout.setOnClickListener(v -> presenter.onClickFilter());
    }

    @Override
    public void setTextFilterView(int stringResId) {
        textViewState.setText(stringResId);
    }

    @Override
    public void initList() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        setAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only on downward scrolls. Example: 10 children on screen,
                // first visible position 89 and 100 items give 99 >= 99, so the next page is
                // requested once.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (loading && (visibleItemCount + pastVisibleItems) >= totalItemCount - 1) {
                        loading = false;
                        presenter.loadNextPage();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means each invalidation rebuilds the menu from the presenter's resource
        // without leftover items.
        menu.clear();
        // Every menu resource the presenter returns must hold an action_search item with a
        // SearchView action view. Otherwise the lookups below fail.
        inflater.inflate(presenter.getMenuResource(), menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();

        mSearchView.setQueryHint(getString(R.string.search_title));
        mSearchView.setIconified(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed without acting. Searching is driven only by
                // onQueryTextChange and the presenter's debounce request.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return presenter.onQueryTextChange(newText);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
        // Opening the search field records an analytics event, routed by list type in
        // eventPickingList.
        mSearchView.setOnSearchClickListener(view -> eventPickingList("search"));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The presenter sees every selection before the superclass does, and the return value
        // comes from the superclass.
        presenter.onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The presenter can adjust each item, for example its visibility, every time the menu is
        // prepared.
        for (int index = 0; index < menu.size(); index++) {
            presenter.prepareMenu(menu.getItem(index));
        }
    }

    @Override
    public void refreshTextSearch() {
        // Debounce for search: any pending search is dropped and a new one is queued 800 ms out.
        // Keystrokes at 0, 300 and 600 ms give a single search near 1400 ms.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 800);
    }

    @Override
    public void transferToDetailsScreen(StockPicking picking, StockPickingType pickingType) {
        // Opens with request code 1 so onActivityResult can scroll to and reload the changed
        // picking, unless the team mode join dialog takes over first.
        joinTeamModeThen(
                picking,
                () -> mActivity.startActivityForResult(StockPickingDetailsActivity.newInstance(mActivity, pickingType, picking), 1)
        );
    }

    @Override
    public void transferToDetailsScreen(StockPicking picking, StockPickingType pickingType, boolean batchModeStarted) {
        // Same as the two-argument version, but it tells the details screen whether batch mode has
        // started.
        joinTeamModeThen(
                picking,
                () -> mActivity.startActivityForResult(StockPickingDetailsActivity.newInstance(mActivity, pickingType, picking, batchModeStarted), 1)
        );
    }

    @Override
    public void startWarehouseTransfer(@NonNull StartTransferEvent startTransferEvent) {
        joinTeamModeThen(
                startTransferEvent.getPicking(),
                () -> {
                    // The intent is built from the event and marked as a started transfer. It is
                    // only launched once any team mode join step has passed.
                    final Intent intent = StartTransferEventKt.createIntent(startTransferEvent, requireContext());
                    intent.putExtra("WarehouseTransferActivity.EXTRA_TRANSFER_STARTED", true);
                    mActivity.startActivityForResult(intent, 1);
                }
        );
    }

    @Override
    public void startTeamModeSession(@NonNull StockPicking picking) {
        // Stored before launching, because the session screen's result callback reads it to decide
        // whether to open the details.
        teamModeStartedPicking = picking;
        TeamModeTileActions.startSession(this, picking, teamModeSessionScreen, () -> presenter.reloadData());
    }

    // Runs the screen transition [runnable] right away unless an active team mode
    // session shows the join dialog, which then runs it itself.
    private void joinTeamModeThen(StockPicking picking, Runnable runnable) {
        if (!JoinSessionDialog.showIfSessionActive(this, picking, runnable::run)) {
            runnable.run();
        }
    }

    @Override
    public void onScan(final String barcode) {
        // A non-empty barcode is trimmed. Workstation barcodes are consumed before any other
        // handling.
        String trimmed = barcode;
        if (!ValueHelper.isEmpty(barcode)) {
            trimmed = barcode.trim();
        }

        if (BarcodeUtil.applyWorkstationIfMatched(mActivity, trimmed)) {
            return;
        }

        if (trimmed.endsWith("\u001d")) {
            trimmed = trimmed.replace("\u001d", "");
        }
        final String finalizedBarcode = trimmed;
        // Scanned codes are always handled on the UI thread.
        mActivity.runOnUiThread(() -> handleScannedCode(finalizedBarcode));
    }

    @Override
    protected void handleScannedCode(String barcode) {
        // The two main-menu command codes always go to the superclass, even when the presenter
        // handles scans. Other codes go to the GS1 or plain path.
        if (presenter.isHandleScan() && !barcode.equals("O-CMD.MAIN-MENU") && !barcode.equals("O-CMDMAIN-MENU")) {
            if (isGS1Barcode(barcode)) {
                presenter.handleScannedGS1Code(new GS1BarcodeWrapper(ElementStrings.parse(barcode)));
            } else {
                presenter.handleScannedCode(barcode);
            }
        } else {
            super.handleScannedCode(barcode);
        }
    }

    private void setAdapter() {
        // STOCK_PICKING and BATCH_TRANSFERS share the transfer adapter. Types without a case leave
        // adapter unset.
        switch (type) {
            case STOCK_PICKING:
            case BATCH_TRANSFERS:
                attachAdapter(new StockPickingNewRecyclerAdapter(type, mActivity, new ArrayList<>(), isBatchMenus, presenter));
                break;
            case MANUFACTURING:
                attachAdapter(new ManufacturingRecyclerAdapter(presenter));
                break;
            case INVENTORY_ODOO_15:
                attachAdapter(new InventoryOdoo15Adapter(mActivity, new ArrayList<>(), presenter, isRFID));
            default:
                break;
        }
    }

    /**
     * The intersection bound ensures the object is both a RecyclerView adapter and an
     * ErpDataAdapter, so one instance fills the adapter field and the RecyclerView.
     */
    private <A extends RecyclerView.Adapter<?> & ErpDataAdapter<?>>
    void attachAdapter(A adapter) {
        this.adapter = (ErpDataAdapter) adapter;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void transferToExternalTransfersMenu(Warehouse warehouse, StockPickingType pickingType) {
        startActivity(ExternalTransferActivity.newInstance(mActivity, warehouse, pickingType));
    }

    @Override
    public boolean isExternalTransfersEnabled() {
        return ErpPreference.isExternalTransfersMenuEnabled(mActivity);
    }

    @Override
    public void reloadBatch() {
        if (reloadListener != null) {
            reloadListener.run();
        }
    }

    @Override
    public void addNewItem(StockPicking picking, StockPickingType pickingType) {
        // The result comes back through addNewItemInTransfer, which shows the added-product toast
        // and runs the reload listener.
        final Intent newIntent = WarehouseTransferActivity.newInstance11(
                mActivity,
                null,
                pickingType,
                picking,
                new long[]{},
                true,
                false,
                false,
                true,
                false,
                true,
                true,
                false,
                0,
                0
        );
        addNewItemInTransfer.launch(newIntent);
    }

    @Override
    public void assignBatchUserIfNeeded(ErpId uid, Runnable reloadAction) {
        // The assignment and the later reloadAction are left to the shared WarehouseService.
        WarehouseService.shared().assignWaveUserIfNeeded(mActivity, uid, reloadAction);
    }

    @Override
    public void showChangeQtyDialog(MrpProducation manufacture, Consumer<Float> qtyToProduceConsumer) {
        // The dialog starts with the order's current quantity selected. Empty input shows a toast
        // and never calls the consumer.
        DialogUtil.showCreateNewItemDialog(
                        mActivity,
                        ValueHelper.floatToString(manufacture.getProductQty())
                )
                .setTitle(R.string.change_qty_to_produce)
                .setEditTextHint(R.string.qty_to_produce)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setSelectAllOnFocus()
                .setOkAction(
                        R.string.ok,
                        qty -> {
                            if (!ValueHelper.isEmpty(qty)) {
                                qtyToProduceConsumer.accept(ValueHelper.dataToFloat(qty));
                            } else {
                                final String enterQtyAlertText = getString(R.string.please_input_correct_qty);
                                Toast.makeText(mActivity, enterQtyAlertText, Toast.LENGTH_SHORT).show();
                            }
                        }).show();
    }

    @Override
    public void showAssignStockPickingUserDialog(String userName, Runnable onAssign, Runnable onClose) {
        // When reassigning is prohibited, the dialog only offers to close, and onAssign never
        // runs. Otherwise yes runs onAssign and no runs onClose.
        if (ErpPreference.isProhibitReassigningTransfers(mActivity)) {
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.warning)
                    .setMessage(getString(R.string.assign_user_message, userName))
                    .setOkAction(R.string.close, onClose)
                    .hideNegativeBtn()
                    .show();
        } else {
            DialogUtil.confirmDialog(requireContext())
                    .setTitle(R.string.warning)
                    .setMessage(getString(R.string.main_assign_user_message, userName))
                    .setOkAction(R.string.toggle_yes, onAssign)
                    .setNegativeAction(R.string.toggle_no, onClose)
                    .show();
        }
    }

    @Override
    public void openFilter(final List<StockPickingType> pickings, StockPickingType stockPickingType, StockPickingFilter pickingFilter) {
        // Both filter overloads attach the same apply behaviour. The label shows the
        // filtered-state title when the states differ from the default, or the single default
        // state's label. Otherwise it is left unchanged.
        eventPickingList("filter");
        final StockPickingFilterDialogFragment filterFragment = StockPickingFilterDialogFragment.newInstance(stockPickingType, pickings);
        filterFragment.setStockPickingFilter(pickingFilter);
        filterFragment.setUpdateStockPickingListener(this::updateData);
        filterFragment.setApplyFilterListener(() -> {
            if (pickingFilter.stockPickingStatesDifferFromDefault()) {
                setTextFilterView(R.string.title_state_by_filter);
            } else if (pickingFilter.getOneDefaultState() != null) {
                setTextFilterView(pickingFilter.getOneDefaultState().getResource());
            }
        });
        filterFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void openFilter(StockPickingFilter stockPickingFilter, boolean showShowRegistered) {
        eventPickingList("filter");
        // This overload opens the dialog without picking types. The flag only controls whether the
        // show-registered option is offered.
        final StockPickingFilterDialogFragment filterFragment = StockPickingFilterDialogFragment.newInstance(showShowRegistered);
        filterFragment.setStockPickingFilter(stockPickingFilter);
        filterFragment.setUpdateStockPickingListener(this::updateData);
        filterFragment.setApplyFilterListener(() -> {
            if (stockPickingFilter.stockPickingStatesDifferFromDefault()) {
                setTextFilterView(R.string.title_state_by_filter);
            } else if (stockPickingFilter.getOneDefaultState() != null) {
                setTextFilterView(stockPickingFilter.getOneDefaultState().getResource());
            }
        });
        filterFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    protected void updateData() {
        // The menu is rebuilt before reloading so menu items reflect the updated filter.
        mActivity.invalidateOptionsMenu();
        presenter.reloadData();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    protected void processScanResult(String barcode, int barcodeType, ErpRecord locationDestination) {
        processScanResult(barcode, barcodeType, locationDestination, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int barcodeType, ErpRecord locationDestination, Float quantity) {
        presenter.processScanResult(barcode, barcodeType, locationDestination, quantity);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(final String barcode, final GS1BarcodeWrapper gs1BarcodeWrapper) {
        presenter.processGS1BarcodeResult(barcode, gs1BarcodeWrapper);
    }

    @Override
    protected void processHIBCBarcodeResult(final String barcode, final HIBCBarcodeWrapper hibcBarcodeWrapper) {
        presenter.processHIBCBarcodeResult(barcode, hibcBarcodeWrapper);
    }

    @Override
    protected void onRfidResult(List<String> barcodes) {
        successScan();
        presenter.onRfidResult(barcodes);
    }

    @Override
    public void eventPickingList(String assetsName) {
        if (type == ListType.MANUFACTURING) {
            Events.eventManufacturingList(assetsName);
        } else {
            Events.eventPickingList(assetsName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showToast(int text) {
        // Only the empty-search message plays the wrong-scan sound. Every message passed here is
        // shown as a short toast.
        Logger.d("toast", "empty result");
        // error sound for "search result is empty"
        if (text == R.string.search_result_empty) {
            wrongScan();
        }
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int textId, Object... params) {
        Toast.makeText(mActivity, getFormatString(textId, params), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setData(List<? extends ErpRecord> data) {
        // The list is handed to the adapter before scrolling. The cast below assumes the transfer
        // presenter whenever a scroll target is set.
        adapter.submitList(data);
        if (pickingIdToScroll != null) {
            final int itemPosition = ((StockPickingListPresenter) presenter).getPositionByPickingId(pickingIdToScroll, reservePickingIdToScroll);
            final int toolbarHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.standard_105);
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // Centers the item below the toolbar. With a 1200 px list and a 200 px dimension,
                // the item's top lands 600 − 100 = 500 px from the list top.
                layoutManager.scrollToPositionWithOffset(itemPosition, recyclerView.getHeight() / 2 - toolbarHeight / 2);
            }
            // Both ids are cleared so later pages or reloads do not scroll again.
            pickingIdToScroll = null;
            reservePickingIdToScroll = null;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Setting true re-arms the scroll listener for the next page request.
        this.loading = loading;
    }

    @Override
    public void setEnableRefreshing(boolean shouldReload) {
        swipeRefreshLayout.setEnabled(shouldReload);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebinds every row of whatever adapter is attached. It does nothing before initList.
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    protected boolean handleNumPadKeyEvent(final KeyEvent event) {
        return super.handleNumPadKeyEvent(event);
    }

    @Override
    public void transferToSettingsScreen(StockPickingType pickingType, Warehouse currentWarehouse) {
        startActivity(WarehouseSettingsActivity.newInstance(mActivity, currentWarehouse, pickingType));
    }

    @Override
    public void printPicking(ErpRecord data) {
        // The record is wrapped as a StockPickingWave for the batch print dialog, and the
        // completion callback does nothing.
        new PrintHelper((AppCompatActivity) requireActivity()).choosePrintDialogBatch(new StockPickingWave(data), () -> {
        });
    }

    @Override
    public void buildDialogCancelTransfer(String name, Runnable cancelTransfer) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(name)
                .setMessage(R.string.dialog_mess_do_you_want_cancel_transfer)
                .setOkAction(R.string.toggle_yes, cancelTransfer)
                .setNegativeAction(R.string.toggle_no, () -> {
                })
                .show();
    }

    @Override
    public void buildDialogValidateTransfer(String name, Runnable cancelTransfer) {
        // Only an OK action is set. The runnable, named cancelTransfer, runs when the user
        // confirms validation.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(name)
                .setMessage(R.string.dialog_mess_do_you_want_validate_transfer)
                .setOkAction(cancelTransfer)
                .show();
    }

    @Override
    public void setVisibilityFabMenu(int isVisible) {
        mCreateButton.setVisibility(isVisible);
    }

    @Override
    public void setVisibilityFabTitle(int isVisible) {
        fabLeftText.setVisibility(isVisible);
    }

    @Override
    public void setEmptyDataMessage(int message) {
        emptyDataMessage.setText(message);
    }

    @Override
    public void setPickingIdToScroll(ErpId pickingId) {
        this.pickingIdToScroll = pickingId;
        // The neighbour id is taken from the presenter's data at the moment the target is set, and
        // only the transfer presenter provides one.
        if (presenter instanceof StockPickingListPresenter) {
            reservePickingIdToScroll = ((StockPickingListPresenter) presenter).getNearestPickingId(pickingId);
        }
    }

    @Override
    public void showFABMenu() {
        shadowView.setVisibility(View.VISIBLE);
        fabLayoutBatch.setVisibility(View.VISIBLE);
        fabLayoutPicking.setVisibility(View.VISIBLE);
        // Opening rotates the button by 135 degrees and slides the entries up. closeFABMenu
        // reverses by −135, so opens and closes must alternate: two opens in a row leave it turned
        // 270 degrees.
        mCreateButton.animate().rotationBy(135);
        fabLayoutBatch.animate().alpha(1f);
        fabLayoutBatch.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayoutPicking.animate().alpha(1f);
        fabLayoutPicking.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
    }

    @Override
    public void closeFABMenu() {
        // Only the shadow is hidden. The two entries stay VISIBLE, faded to alpha 0 and moved back
        // to translation 0.
        shadowView.setVisibility(View.GONE);
        mCreateButton.animate().rotationBy(-135);
        fabLayoutBatch.animate().translationY(0);
        fabLayoutPicking.animate().translationY(0);
        fabLayoutBatch.animate().alpha(0f);
        fabLayoutPicking.animate().alpha(0f);
    }

    @Override
    public void onClick(View view) {
        // The menu closes before the presenter handles the chosen entry.
        closeFABMenu();
        int id = view.getId();
        if (id == R.id.fabLayoutBatch) {
            presenter.onClickFirstFab();
        } else if (id == R.id.fabLayoutPicking) {
            presenter.onClickSecondFab();
        }
    }

    @Override
    public void setListVisibility(int isVisible) {
        recyclerView.setVisibility(isVisible);
    }

    @Override
    public void setVisibilityHeader(int isVisible) {
        headerView.setVisibility(isVisible);
    }

    @Override
    public void setVisibilityHeaderLayout(int isVisible) {
        headerLayout.setVisibility(isVisible);
    }

    @Override
    public void setVisibilityStateLayout(int isVisible) {
        stateLayout.setVisibility(isVisible);
    }

    @Override
    public void setVisibilityFilterLayout(int isVisible) {
        filterLayout.setVisibility(isVisible);
    }

    @Override
    public void buildDialogCloseBatch(String name, Runnable validate) {
        int title_message;
        // The confirmation text depends on the list type. Any type other than cluster or wave uses
        // the batch message.
        switch (type) {
            case CLUSTER_PICKING:
                title_message = R.string.close_cluster_message;
                break;
            case PICKING_WAVE:
                title_message = R.string.close_wave_message;
                break;
            default:
                title_message = R.string.close_batch_message;
                break;
        }
        DialogUtil.confirmDialog(mActivity)
                .setTitle(name)
                .setMessage(title_message)
                .setOkAction(validate)
                .show();
    }

    @Override
    public void startBatch(long batchId) {
        // Both batch screens open the same activity. startBatch passes true and the details path
        // passes false, with the current type in both.
        startActivity(PickingWavesDetailActivity.newInstance(mActivity, batchId, true, type));
    }

    @Override
    public void transferToBatchPickingDetailsScreen(long batchId) {
        startActivity(PickingWavesDetailActivity.newInstance(mActivity, batchId, false, type));
    }

    @Override
    public void transferToCreationBatchScreen(WaveCreationMode waveMode) {
        // Started with RELOAD_CODE, which this class's onActivityResult does not handle itself.
        startActivityForResult(PickingWaveCreationActivity.newInstance(mActivity, waveMode, type), RELOAD_CODE);
    }

    @Override
    public void transferToSettingsScreen(StockPickingZone zone) {
        startActivity(WarehouseSettingsActivity.newInstance(mActivity, zone));
    }

    @Override
    public void transferToManufacturingScreen(MrpProducation item, boolean isBatchStarted) {
        // Request code 1, so returning runs the presenter's onActivityResult and the review check.
        startActivityForResult(ManufacturingActivity.newInstance(getActivity(), item, isBatchStarted), 1);
    }

    @Override
    public void showCancelMrpDialog(String message, Runnable cancelMO) {
        DialogUtil.confirmDialog(mActivity)
                .setMessage(message)
                .setOkAction(cancelMO)
                .show();
    }

    @Override
    public void print(StockPicking data) {
        (new PrintHelper(mActivity)).choosePrintDialog(data);
    }

    @Nullable
    @Override
    public CoroutineScope getLifecycleScope() {
        // Tied to the fragment's own lifecycle, so coroutines launched in it are cancelled when
        // the fragment is destroyed.
        return LifecycleOwnerKt.getLifecycleScope(this);
    }

    @Nullable
    @Override
    public VentorFilterSettings getVentorFilterSettings(@NonNull List<StockPickingType> types) {
        return ErpPreference.getVentorFilterSettings(mActivity, types);
    }

    @Nullable
    @Override
    public StockPickingFilter getFavoriteFilter() {
        return ErpPreference.getFavoriteFilter(mActivity);
    }

    @Override
    public void transferToBatch(ErpIdPair record, ListType type) {
        // Records with an empty value or key are ignored, and no menu is shown for them.
        if(!ValueHelper.isEmpty(record) && !ValueHelper.isEmpty(record.getKey())) {
            TransferToBatchMenuUtilKt.transferToBatchMenu(requireContext(), record, type);
        }
    }
}
