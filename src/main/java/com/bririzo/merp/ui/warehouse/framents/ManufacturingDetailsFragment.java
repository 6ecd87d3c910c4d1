/*
 * Shows one manufacturing order (an mrp.production record) with its stock moves in a list, plus an
 * expandable button menu that runs server actions on the order. The order passed in the arguments
 * only supplies the id: onActivityCreated calls loadManufacturingOrder, which fetches a fresh
 * record and then calls loadIStockMoves, and that in turn calls displayData. displayData uses
 * updateUI to work out which menu entries to offer from the order's flags, then builds the list
 * adapter. Menu clicks either open another fragment or call actionMrpProduction, which reloads the
 * order on success unless the host activity is finishing. Barcode scans and row taps lead to the
 * stock move lines screen only when the server is V14.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingOrderRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * Shared state is the current order (mrpProducation), replaced by each successful load, and the
 * stock move list (mData). erpId is set once and never changes, so every reload and every action
 * targets the order this fragment was created for.
 */
public class ManufacturingDetailsFragment extends BaseScannerFragment implements View.OnClickListener, LotPickerDialogFragment.ModelPickerListener {

    /**
     * The key holds the whole serialized order, not only its id; onCreate reads it back and takes
     * the id from it.
     */
    protected static final String ARG_PRUDUCTION_ID = "production_id";
    /**
     * Replaced with a freshly fetched record by loadManufacturingOrder; the title, the menu flags,
     * the info dialog and the lot dialog all read whichever instance is current.
     */
    private MrpProducation mrpProducation;
    private ErpId erpId;
    private ErpBaseActivity mActivity;
    private LoadingView mLoadingView;
    /**
     * Null means not loaded or being reloaded; displayData turns null into an empty list before
     * handing it to the adapter.
     */
    protected List<StockMove> mData;

    private RecyclerView mListView;
    private ManufacturingOrderRecyclerAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while the action menu is expanded; the main button's click reads it to choose between
     * showFABMenu and closeFABMenu.
     */
    private boolean isFABOpen = false;

    /*BUTTON*/
    private FloatingActionButton fab;
    private LinearLayout fabMarkDone;
    private LinearLayout fabCheckAvailability;
    private LinearLayout fabCreateWorkOrders;
    private LinearLayout fabProduce;
    private LinearLayout fabOpenWorkOrder;
    private TextView fabTextOpenWorkOrder;

    /**
     * Bundle key for the stock move list, written and read only on API levels below 23.
     */
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";

    /**
     * These five flags are computed by updateUI and read by showFABMenu, so they stay false until
     * the first load finishes, and the menu then shows nothing.
     */
    private boolean isMarkDoneVisible;
    private boolean isCreateWorkOrdersVisible;
    private boolean isCheckAvailabilityVisible;
    private boolean isProduceVisible;
    private boolean isOpenWorkOrder;

    /**
     * The order must not be null, because onCreate calls getId on the deserialized value straight
     * away.
     */
    public static ManufacturingDetailsFragment newInstance(MrpProducation manufacturingOrder) {
        ManufacturingDetailsFragment fragment = new ManufacturingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRUDUCTION_ID, manufacturingOrder);
        fragment.setArguments(args);
        return fragment;
    }

    public ManufacturingDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an ErpBaseActivity, or this cast throws ClassCastException;
        // the field is used for the toolbar, dialogs, toasts and finishing.
        mActivity = (ErpBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setSearchProfile(mProductProfile);
        // Arguments set by newInstance are required; a fragment created another way has no
        // arguments, and this line fails with a NullPointerException.
        mrpProducation = (MrpProducation) getArguments().getSerializable(ARG_PRUDUCTION_ID);
        erpId = mrpProducation.getId();
    }

    @Override
    public void onScan(String barcode) {
        // Scans are dropped unless the server is V14, the same check that gates the row tap in
        // displayData, so no scan reaches processScanResult on other versions.
        if (!ErpService.getInstance().isV14()) {
            return;
        }
        super.onScan(barcode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveIndtanceState) {
        View rootView = inflater.inflate(R.layout.fragment_operations_list, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(toolbar);
        mLoadingView = rootView.findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(onReloadListener);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            Events.eventManufacturingDetails("pull_refresh");
            if (mData != null) {
                mData = null;
            }
            setTitle();
            loadIStockMoves();
        });
        initList(rootView);
        initFab(rootView);

        return rootView;
    }

    /**
     * All five menu layouts share this fragment as their click listener; onClick tells them apart
     * by view id.
     */
    private void initFab(View rootView) {
        /*BUTTON*/
        fabMarkDone = rootView.findViewById(R.id.fabLayout1);
        fabCheckAvailability = rootView.findViewById(R.id.fabLayout2);
        fabCreateWorkOrders = rootView.findViewById(R.id.fabLayout3);
        fabProduce = rootView.findViewById(R.id.fabLayout4);
        fabOpenWorkOrder = rootView.findViewById(R.id.fabLayout5);
        fabTextOpenWorkOrder = rootView.findViewById(R.id.fabTextOpenWorkOrder);
        fabMarkDone.setOnClickListener(this);
        fabCheckAvailability.setOnClickListener(this);
        fabCreateWorkOrders.setOnClickListener(this);
        fabProduce.setOnClickListener(this);
        fabOpenWorkOrder.setOnClickListener(this);

        // On V13 the create work orders entry is relabelled; onClick still sends button_plan for
        // it whatever the label.
        if (ErpService.getInstance().isV13()) {
            ((TextView) rootView.findViewById(R.id.tv_create_workorder)).setText(R.string.plan);
        }

        fab = rootView.findViewById(R.id.main_fab);
        fab.setOnClickListener(v -> {
            if (!isFABOpen) {
                Events.eventManufacturingDetails("fab_expand");
                showFABMenu();
            } else {
                Events.eventManufacturingDetails("fab_collapse");
                closeFABMenu();
            }
        });
    }

    /**
     * Only the entries whose flag is set become visible, and they stack upward in a fixed order,
     * one standard_55 step per visible entry. For example, with mark done hidden and check
     * availability and produce visible, check availability moves up 1 step and produce moves up 2.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fabMarkDone.setVisibility(isMarkDoneVisible ? View.VISIBLE : View.GONE);
        fabCheckAvailability.setVisibility(isCheckAvailabilityVisible ? View.VISIBLE : View.GONE);
        fabCreateWorkOrders.setVisibility(isCreateWorkOrdersVisible ? View.VISIBLE : View.GONE);
        fabProduce.setVisibility(isProduceVisible ? View.VISIBLE : View.GONE);
        fabOpenWorkOrder.setVisibility(isOpenWorkOrder ? View.VISIBLE : View.GONE);
        // The rotation is relative, so it depends on closeFABMenu applying the matching -135
        // degrees; isFABOpen keeps the two calls alternating from the main button.
        fab.animate().rotationBy(45 * 3);

        int factor = 1;
        if (isMarkDoneVisible) {
            fabMarkDone.animate().alpha(1);
            fabMarkDone.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * factor);
            // Setting 2 here gives the same result as incrementing from 1, since mark done is
            // always the first slot when visible.
            factor = 2;
        }
        if (isCheckAvailabilityVisible) {
            fabCheckAvailability.animate().alpha(1);
            fabCheckAvailability.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * factor);
            factor++;
        }
        if (isCreateWorkOrdersVisible) {
            fabCreateWorkOrders.animate().alpha(1);
            fabCreateWorkOrders.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * factor);
            factor++;
        }
        if (isProduceVisible) {
            fabProduce.animate().alpha(1);
            fabProduce.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * factor);
            factor++;
        }
        // Work orders is the last slot, so factor is not advanced after it.
        if (isOpenWorkOrder) {
            fabOpenWorkOrder.animate().alpha(1);
            fabOpenWorkOrder.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * factor);

            String workOrderString = getString(R.string.work_order);
            // With work orders present the label shows done and total counts, such as 2 of 5;
            // otherwise it shows the plain text.
            if (mrpProducation.getWorkorderCount() > 0) {
                workOrderString = getString(R.string.work_order_with_count, mrpProducation.getWorkorderDoneCount(), mrpProducation.getWorkorderCount());
            }
            fabTextOpenWorkOrder.setText(workOrderString);
        }
    }

    /**
     * Slides every entry back to the main button and fades it out, but it does not reset
     * visibility; the next showFABMenu sets visibility again.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fab.animate().rotationBy(-45 * 3);
        fabMarkDone.animate().translationY(0);
        fabCheckAvailability.animate().translationY(0);
        fabCreateWorkOrders.animate().translationY(0);
        fabOpenWorkOrder.animate().translationY(0);
        fabProduce.animate().translationY(0);

        fabMarkDone.animate().alpha(0);
        fabCheckAvailability.animate().alpha(0);
        fabCreateWorkOrders.animate().alpha(0);
        fabProduce.animate().alpha(0);
        fabOpenWorkOrder.animate().alpha(0);
    }

    /**
     * The title joins produced and planned quantity through format_num_num, such as 3 and 10, then
     * adds the product name through format_num_text. The subtitle is the order reference.
     */
    private void setTitle() {
        if (mrpProducation != null) {
            String productQty = getString(R.string.format_num_num, ValueHelper.floatToString(mrpProducation.getQtyProduced()), ValueHelper.floatToString(mrpProducation.getProductQty()));
            mActivity.setActionBarTitle(getString(R.string.format_num_text, productQty, mrpProducation.getProductId().getValue()));
            mActivity.setActionBarSubTitle(mrpProducation.getReference());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved list is only restored below API 23, matching onSaveInstanceState; a successful
        // load below replaces it anyway.
        if (savedInstanceState != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mData = (List<StockMove>) savedInstanceState.getSerializable(STATE_DATA);
        }
        // Every time the fragment is created it fetches the order again by id instead of trusting
        // the copy held in the arguments.
        mLoadingView.startLoading();
        loadManufacturingOrder(erpId);
    }

    /**
     * Update UI with data
     */
    private void displayData() {
        // This must run after both the order and mData are set; updateUI needs the order to
        // compute the menu flags.
        updateUI();

        mLoadingView.stopLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        if (mData == null) {
            mData = new ArrayList<>();
        }

        // The tap handler returns null as its result. On V14 it opens the lines screen for the
        // whole order, not for the tapped move, and on other versions it does nothing.
        mAdapter = new ManufacturingOrderRecyclerAdapter(stockMove -> {
            if (!ErpService.getInstance().isV14()) {
                return null;
            }
            expectedBarcodeScan();
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, StockMoveLinesFragment.newInstance(mrpProducation), "StockMoveLinesFragment.TAG")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            return null;
        });
        // A new adapter is created each time data arrives, so earlier list state is not carried
        // over.
        mAdapter.submitList(mData);
        mListView.setAdapter(mAdapter);
    }

    private void openWorkOrderFragment() {
        // Uses the work orders held on the cached order, without fetching them again.
        WorkOrdersFragment workOrdersFragment = WorkOrdersFragment.newInstance(mrpProducation.getWorkOrders());
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.id_content, workOrdersFragment, "com.bririzo.merp.ui.warehouse.framents.InfoFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    private void updateUI() {
        if (mrpProducation == null) return;

        isMarkDoneVisible = mrpProducation.isMarkAsDone();
        // Create work orders is offered only when all three hold: the state is confirmed, a
        // routing is set, and the order is locked.
        isCreateWorkOrdersVisible = mrpProducation.getState().equals(MrpProductionState.CONFIRMED)
                && (mrpProducation.getRoutingId() != null)
                && (mrpProducation.isLocked());
        isCheckAvailabilityVisible = mrpProducation.isCheckAvailability();
        isProduceVisible = mrpProducation.isButtonProduce();
        // Open work orders is offered whenever the order has at least one work order.
        isOpenWorkOrder = !ValueHelper.isEmpty(mrpProducation.getWorkOrders());

        // With no action to offer the main button is hidden completely rather than opening an
        // empty menu.
        if (!isOpenWorkOrder
                && !isMarkDoneVisible
                && !isCreateWorkOrdersVisible
                && !isCheckAvailabilityVisible
                && !isProduceVisible) {
            fab.hide();
        } else {
            fab.show();
        }
    }

    private void initList(View rootView) {
        mListView = rootView.findViewById(R.id.recycler_view);
        // Fixed size lets RecyclerView skip remeasuring itself when items change.
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * The reload button on the loading view starts over from the order fetch, so it also recovers
     * from a failed stock move load.
     */
    private View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mLoadingView.startLoading();
            loadManufacturingOrder(erpId);
        }
    };

    private void loadManufacturingOrder(ErpId productionId) {
        // Requests exactly one record by id with the field list MrpProducation declares. On
        // success it hands off to loadIStockMoves, which clears the loading view in displayData.
        ErpService.getInstance().getDataService().loadModelData("mrp.production", Collections.singleton(productionId), MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // An empty result means no order came back; nothing is replaced and the stock
                // moves are not loaded.
                if (!response.getResult().isEmpty()) {
                    mrpProducation = new MrpProducation(response.getResult().get(0));
                    setTitle();
                    loadIStockMoves();
                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                // Passing true leaves the loading view in its failed state with the reload option.
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable throwable, String json) {
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFinish() {
                // The no-argument stopLoading call runs whether the request succeeded or failed.
                mLoadingView.stopLoading();
            }
        });
    }

    private void loadIStockMoves() {
        // Cleared first so a failed request leaves no stale list behind.
        mData = null;

        ErpDataService erpService = ErpService.getInstance().getDataService();

        // The filter matches stock.move records whose id is among the move ids stored on the
        // current order, so mrpProducation must already be loaded.
        Object[] domain = OEDomain.create(OEDomain.in("id", mrpProducation.getMoveId().toArray()));
        // No page limit and no sort order, so every matching move is fetched at once, in the order
        // the server returns them.
        ErpPageController mErpPageController = ErpPageController.unlimitedUnsorted();

        // After a failed request mData stays null and the loading view shows the reload option.
        erpService.loadData("stock.move", new HashSet<>(Arrays.asList(StockMove.getFields())), null, domain, mErpPageController, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<ErpRecord> records = response.getResult().getRecords();
                // Converts the raw records to StockMove objects before they are shown.
                mData = ValueHelper.convertRecords(records, StockMove.converter());
                displayData();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                // Failures also stop the pull refresh spinner, which displayData would otherwise
                // have stopped.
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable throwable, String json) {
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingView.stopLoading(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void processScanResult(String barcode, int requestCode, ErpRecord product) {
        // Only product scans are handled; any other request code does nothing.
        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                Events.eventManufacturingDetails("scan_product");
                // A scan before the first list is shown is ignored, because there are no moves yet
                // to match against.
                if (mAdapter == null) {
                    break;
                }
                // The scanned product opens the lines screen at the first move for that product;
                // the break ends the loop so only one screen opens, and a product with no matching
                // move does nothing.
                for (StockMove item : mAdapter.getCurrentList()) {
                    if (ValueHelper.eq(item.getProduct(), product)) {
                        expectedBarcodeScan();
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.id_content, StockMoveLinesFragment.newInstance(mrpProducation), "StockMoveLinesFragment.TAG").addToBackStack(null).commitAllowingStateLoss();
                        break;
                    }
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Below API 23 the list is stored whole in the bundle; the cast needs the list to be
        // Serializable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mData != null) {
                outState.putSerializable(STATE_DATA, (Serializable) mData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The menu collapses before any action, which keeps the main button's rotation in step
        // with isFABOpen.
        closeFABMenu();
        if (v.getId() == R.id.fabLayout1) {
            Events.eventManufacturingDetails("fab_mark_done");
            // Mark done finishes the activity with RESULT_FIRST_USER when the server call succeeds.
            actionMrpProduction(erpId, "button_mark_done", this::returnToManufacturingList);
        } else if (v.getId() == R.id.fabLayout2) {
            Events.eventManufacturingDetails("fab_check_availability");
            // Check availability calls action_assign on the server and then reloads the order, so
            // the new flags show in the menu.
            actionMrpProduction(erpId, "action_assign", () -> loadManufacturingOrder(erpId));
        } else if (v.getId() == R.id.fabLayout3) {
            Events.eventManufacturingDetails("fab_create_workorders");
            actionMrpProduction(erpId, "button_plan", () -> loadManufacturingOrder(erpId));
        } else if (v.getId() == R.id.fabLayout4) {
            Events.eventManufacturingDetails("fab_produce");
            // Produce calls no server action; it opens the produce screen for this order id.
            openManufacturingProduce();
        } else if (v.getId() == R.id.fabLayout5) {
            Events.eventManufacturingDetails("fab_work_order");
            openWorkOrderFragment();
        }
    }

    /**
     * Shows a toast with the order name, then returns RESULT_FIRST_USER to the calling activity
     * and finishes. Because finish runs before actionMrpProduction checks isFinishing, no reload
     * follows.
     */
    private void returnToManufacturingList() {
        Toast.makeText(mActivity,
                getString(R.string.mo_has_been_validated, mrpProducation.getName()),
                Toast.LENGTH_SHORT).show();
        mActivity.setResult(Activity.RESULT_FIRST_USER);
        mActivity.finish();
    }

    private void openManufacturingProduce() {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, ManufacturingProduceFragment.newInstance(erpId), "com.bririzo.merp.ui.warehouse.framents.ManufacturingProduceFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the info action, which onOptionsItemSelected turns into the order details dialog.
        inflater.inflate(R.menu.manufacturing_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            Events.eventManufacturingDetails("menu_info");
            mrpProductionDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills a read-only dialog from the cached order; nothing is fetched for it.
     */
    private void mrpProductionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        View view = getActivity().getLayoutInflater().inflate(R.layout.manufacturing_detail_dialog, null);

        dialogBuilder.setView(view);

        TextView manufacturingName = view.findViewById(R.id.manufacturing_name_text_view);
        TextView product = view.findViewById(R.id.product_text_view);
        TextView qtyCount = view.findViewById(R.id.qty_count_text_view);
        TextView dateTextView = view.findViewById(R.id.date_text_view);
        TextView materialLocation = view.findViewById(R.id.material_text_view);
        TextView materialHeader = view.findViewById(R.id.material_title_text_view);
        TextView state = view.findViewById(R.id.state_text_view);

        manufacturingName.setText(mrpProducation.getReference());
        product.setText(mrpProducation.getProductId().getValue());
        qtyCount.setText(ValueHelper.floatToString(mrpProducation.getProductQty()));
        Date date = mrpProducation.getDatePlanned();
        // The translation can return a String or a Date; any other result, or a missing date,
        // leaves the date field empty.
        if (date != null) {
            Object translatedDate = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone());
            if (translatedDate instanceof String) {
                dateTextView.setText((String) translatedDate);
            } else if (translatedDate instanceof Date) {
                dateTextView.setText(ValueHelper.formatDate((Date) translatedDate, ErpService.getInstance().getSession().getTimeZone()));
            }
        }
        state.setText(mrpProducation.getState().getResource());

        // The material line is hidden for finished orders and when the order has no availability
        // value.
        if ( mrpProducation.getState().equals(MrpProductionState.DONE) || (ValueHelper.isEmpty(mrpProducation.getMaterialAvailabity().getValue()))) {
            materialLocation.setVisibility(View.GONE);
            materialHeader.setVisibility(View.GONE);
        } else {
            materialLocation.setText(mrpProducation.getMaterialAvailabity().getResource());
        }

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        // Back, the outside touch and OK all close the dialog.
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Calls the named server method on the given mrp.production record. Every failure path hides
     * the progress dialog. On success the runnable runs first and the order is reloaded
     * afterwards unless the activity is finishing.
     */
    public void actionMrpProduction(ErpId id, String function, Runnable onSuccessRunnable) {
        // The progress dialog opens before the request; every callback below hides it.
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_load_action, mActivity);
        WarehouseService.shared().workOrderAction("mrp.production", function, id, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The handler has two failure callbacks, one for the raw HTTP failure and one with
                // the text received, and each hides the progress dialog itself.
                super.onFailure(i, headers, bytes, throwable);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable throwable, String data) {
                super.onFailure(throwable, data);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onSuccess(ErpBaseResponse response) {
                // The dialog is hidden before the runnable runs, since the runnable may finish the
                // activity.
                DialogUtil.hideDialog(progressDialog);
                onSuccessRunnable.run();
                // The reload uses the erpId field rather than the id argument, and is skipped once
                // the runnable has finished the activity.
                if (!mActivity.isFinishing()) {
                    loadManufacturingOrder(erpId);
                }
            }
        });
    }

    /**
     * Opens the lot entry dialog; a name passed in is filled in, and an existing lot (oldLot not
     * null) locks the name field.
     */
    private void inputNewLot(String lotName, ErpId oldLot) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        View view = getActivity().getLayoutInflater().inflate(R.layout.new_lot_dialog, null);

        dialogBuilder.setView(view);

        final EditText nameView = view.findViewById(R.id.lot_name_text_view);
        if (lotName != null) {
            nameView.setText(lotName);
        }
        if (oldLot != null) {
            nameView.setEnabled(false);
        }

        final EditText quantityView = view.findViewById(R.id.lot_quantity_text_view);
        // The quantity defaults to the order's planned quantity, written by String.valueOf, so 10
        // appears as 10.0.
        quantityView.setText(String.valueOf(mrpProducation.getProductQty()));

        dialogBuilder.setTitle(getString(R.string.enter_lot_data));
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // An unparsable quantity counts as invalid input
                float quantity;
                try {
                    // Text that cannot be parsed, including an empty field, becomes NaN, and NaN
                    // fails both range checks below.
                    quantity = Float.parseFloat(quantityView.getText().toString());
                } catch (NumberFormatException e) {
                    quantity = Float.NaN;
                }
                // Rules: the name is not empty and 0 < quantity <= planned quantity. With a
                // planned 10, an entry of 5 passes, 0 fails, 12 fails, and abc becomes NaN and
                // fails.
                if (ValueHelper.isEmpty(nameView.getText()) || !(quantity > 0) || !(quantity <= mrpProducation.getProductQty())) {
                    // The snackbar is attached to the list behind the dialog, and its text is set
                    // to white.
                    Snackbar snackbar = Snackbar.make(mListView, R.string.correct_data, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();

                } else {
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

        // Not cancellable, so only OK or Cancel can close it.
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    @Override
    public void pickedSingleModel(ErpIdPair pair) {
        // A picked lot passes its name and id, so the name arrives locked.
        inputNewLot(pair.getValue(), pair.getKey());
    }

    @Override
    public void createNewRecord(String newModelName) {
        // A new lot has no id, so the typed name stays editable.
        inputNewLot(newModelName, null);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

}
