/*
 * Shows the move lines that still need putting away in one warehouse, and lets the user scan
 * products, lots and locations to set each line's destination and done quantity, then validate the
 * finished transfers. A warehouse is chosen first: loadInputLocation picks one, and applyWarehouse
 * runs searchPickingByLocation, which loads the ready pickings. searchPackOperation then loads
 * their lines, and setAdapter shows them. A scanned product or lot sets the adapter's focus line.
 * A scanned or picked location is written to that line by updateStockMoveLine, after which
 * checkingProcessedTransfer may validate the picking. The fields warehouse, stockPickings,
 * packingItems, fileterDomain and backorderIds are shared by these steps and are rebuilt on each
 * reload. Results from the line detail screen arrive through the "return" result listener and
 * trigger a reload.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.PutawayActivity;
import com.bririzo.merp.ui.warehouse.adapters.PutawayLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.ui.warehouse.util.PutawaySettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.SearchProductQuants;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements BackListenerFragment so that Back first clears an active picking filter before the
 * host handles it.
 */
public class PutawayFragment extends BaseScannerFragment implements BackListenerFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout relativeLayout;
    private TextView putawayMessage;
    /**
     * Re-read in onCreateView and again in onResume. Its isAutoValidate flag decides whether a
     * completed picking is validated at once or only after a confirmation dialog.
     */
    private PutawaySettings mSettings;
    private View headerLayout, mFilterLayout;
    private Toolbar toolbar;
    private Warehouse warehouse;
    private StockPickingFilter stockPickingFilter;
    /**
     * Extra domain terms built from the filter by updateData. When it is null, no filter terms are
     * added. Swipe refresh and the reload overloads reuse it, and finishValidate clears it.
     */
    private List<Object> fileterDomain;

    /**
     * The lines shown in the list. It is null until the first picking search succeeds, and
     * isReadyForScan relies on that to reject early scans. Each later success replaces it, with an
     * empty list if nothing matched.
     */
    private List<PackOperation> packingItems;
    /**
     * Ids of pickings reported as validated by the line screen. Every picking search excludes
     * pickings whose backorder_id is in this list. The list is emptied only when Back clears the
     * filters.
     */
    private List<ErpId> backorderIds = new ArrayList<>();

    /**
     * The pickings from the last search. It is looked up by id to copy picking-level data onto
     * lines and to find the picking of a line that was just saved.
     */
    List<StockPicking> stockPickings;

    /**
     * Recreated on every load. It holds the focus operation, which is the line a scanned location
     * is applied to.
     */
    private PutawayLineRecyclerAdapter lineRecyclerAdapter;
    private InternalTransferRepository repository = new InternalTransferRepositoryImp(mActivity);

    /**
     * Wires the list, the pull-to-refresh and the filter bar. Loading itself starts later, in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_putaway, container, false);
        this.setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.packing_list);

        // Settings are read for the PUTAWAY zone, so they are kept apart from other transfer
        // zones.
        WHTransferSettings settings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.PUTAWAY);
        mSettings = settings.getPutawaySettings(mActivity);

        // The host activity's toolbar is used only through its subtitle, which shows either the
        // warehouse name or a scan prompt.
        toolbar = ((ErpBaseUserActivity) getActivity()).getToolBar();

        headerLayout = view.findViewById(R.id.header_layout);

        mFilterLayout = view.findViewById(R.id.linearFilter);
        stockPickingFilter = new StockPickingFilter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        putawayMessage = (TextView) view.findViewById(R.id.putawayMessage);

        swipeContainer = view.findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull-to-refresh passes the stored filter domain, so a refresh keeps the active partner
        // or source-document filter.
        swipeContainer.setOnRefreshListener(() -> reloadPicking(null, fileterDomain));

        mFilterLayout.setOnClickListener(view1 -> openFilter());
        return view;
    }

    /**
     * Starts warehouse loading as soon as the view exists and keeps the list hidden until lines
     * arrive. It also listens on the parent fragment manager for a title request from the line
     * screen, which puts the warehouse name back into the subtitle.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadInputLocation(null);
        // Passes the product, packaging-type, source and lot profiles inherited from the base
        // scanner fragment, so scans of those kinds reach processScanResult.
        setSearchProfile(mProductProfile, mPackagingTypeProfile, mSourceProfile, mLotProfile);
        setListVisibility(false);

        getParentFragmentManager().setFragmentResultListener(
                "PutawayLineFragment.SET_TITLE",
                this,
                ((requestKey, result) -> toolbar.setSubtitle(warehouse.getName())));
    }

    /**
     * Loads the warehouses and applies one. With several, the user picks from a bottom sheet of
     * names, and the chosen index maps back to the same position in the warehouse list. With
     * exactly one, it is applied directly. With none, the dialog is hidden and no warehouse is
     * set, so scans are later rejected with the select-warehouse message. On an error a toast is
     * shown, and the third callback does nothing.
     */
    private void loadInputLocation(ProgressDialog dialog) {
        if (dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }

        // The lambdas below need an effectively final reference to the dialog, which may have just
        // been created.
        ProgressDialog finalDialog = dialog;
        repository.loadWarehouse(warehouses -> {
                    // The dialog is hidden before any choice is made. searchPickingByLocation
                    // shows the same dialog again once a warehouse is applied.
                    DialogUtil.hideDialog(finalDialog);
                    if (warehouses.size() > 1) {
                        List<String> strings = new ArrayList<>();
                        for (Warehouse warehouse : warehouses) {
                            strings.add(warehouse.getName());
                        }
                        openBottomSheetDialog(strings, position -> {
                            applyWarehouse(warehouses.get(position), finalDialog, null, null);
                        });
                    } else if (warehouses.size() == 1) {
                        applyWarehouse(warehouses.get(0), finalDialog, null, null);
                    }
                }, () -> {
                    showToast(getString(R.string.retry_unable_to_load_warehouse));
                    DialogUtil.hideDialog(finalDialog);
                },
                () -> {
                });
    }

    /**
     * The bottom sheet exists only on PutawayActivity. Under any other host no list appears and no
     * warehouse is applied.
     */
    private void openBottomSheetDialog(List<String> items, Consumer<Integer> onClick) {
        if (getActivity() instanceof PutawayActivity) {
            ((PutawayActivity) getActivity()).openBottomSheetList(items, onClick);
        }
    }

    /**
     * Opens the filter dialog with the fragment's own StockPickingFilter object. Applying it
     * rebuilds the domain from that object through updateData. On dismiss, the activity's toolbar
     * is set back as the support action bar.
     */
    private void openFilter() {
        Events.eventPutawayList("filter");

        StockPickingFilterDialogFragment dialogFragment = StockPickingFilterDialogFragment.newInstance(true, warehouse);
        dialogFragment.setStockPickingFilter(stockPickingFilter);
        dialogFragment.setUpdateStockPickingListener(() -> {
            Events.eventPutawayList("filter_apply");

            updateData();
        });

        dialogFragment.setDismissListener(() -> mActivity.setSupportActionBar(mActivity.findViewById(R.id.toolbar)));
        dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Rebuilds the filter domain from scratch on every call. For example, a partner with id 7 and
     * a source document "X" give two eq terms, on partner_id and origin, which are appended to the
     * base picking terms. With neither set the list is empty, adds nothing, and the reload is
     * effectively unfiltered.
     */
    private void updateData() {
        fileterDomain = new ArrayList<>();

        if (stockPickingFilter.getPartnerFilter() != null) {
            fileterDomain.add(OEDomain.eq("partner_id", stockPickingFilter.getPartnerFilter().getId()));
        }

        if (stockPickingFilter.getSourceDocumentFilter() != null) {
            fileterDomain.add(OEDomain.eq("origin", stockPickingFilter.getSourceDocumentFilter()));
        }

        reloadPicking(null, fileterDomain);
    }

    /**
     * All three reloadPicking overloads reload the current warehouse and create a progress dialog
     * when none is passed. This one keeps the stored filter and runs the callback once the new
     * list is in place.
     */
    private void reloadPicking(ProgressDialog dialog, Runnable runnable) {
        if (dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }
        applyWarehouse(warehouse, dialog, runnable, fileterDomain);
    }

    /**
     * Reloads with the stored filter and no follow-up callback.
     */
    private void reloadPicking(ProgressDialog dialog) {
        if (dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }
        applyWarehouse(warehouse, dialog, null, fileterDomain);
    }

    /**
     * Reloads with an explicit domain in place of the stored filter.
     */
    private void reloadPicking(ProgressDialog dialog, List<Object> domain) {
        if (dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }
        applyWarehouse(warehouse, dialog, null, domain);
    }

    /**
     * Stores the warehouse and searches its pickings. A null warehouse only stops the loaders and
     * keeps the previous state. The subtitle is set right after the search starts, because the
     * search finishes asynchronously.
     */
    private void applyWarehouse(Warehouse warehouse, ProgressDialog dialog, Runnable runnable, List<Object> domain) {
        if (warehouse == null) {
            DialogUtil.hideDialog(dialog);
            swipeContainer.setRefreshing(false);
            return;
        }
        this.warehouse = warehouse;
        ErpId inputLocationID = this.warehouse.getInputLocation().getKey();
        ErpId qualityControlLocationID = this.warehouse.getQualityControlLocation().getKey();
        searchPickingByLocation(this.warehouse, inputLocationID, qualityControlLocationID, runnable, dialog, domain);
        toolbar.setSubtitle(this.warehouse.getName());
    }

    /**
     * Same as the seven-argument form, but with no extra terms on the line query.
     */
    public void searchPickingByLocation(Warehouse warehouse, ErpId inputLocationId, ErpId qualityLocationId, Runnable onFinish,
                                        ProgressDialog dialog, List<Object> domain) {
        searchPickingByLocation(warehouse, inputLocationId, qualityLocationId, onFinish, dialog, domain, null);
    }

    /**
     * One-step warehouses have no putaway stage, so only a message is shown. Otherwise the picking
     * query's location term follows the warehouse steps: two steps use the input location, and
     * three steps with a quality location use that location. Any other case with a quality
     * location filters by the input picking type, and the rest use the input location. For
     * example, a three-step warehouse whose quality location id is null falls through both quality
     * branches and uses the input location.
     */
    public void searchPickingByLocation(Warehouse warehouse, ErpId inputLocationId, ErpId qualityLocationId, Runnable onFinish,
                                        ProgressDialog dialog, List<Object> domain, List<Object> packOperationsDomain) {
        if (warehouse.isOneStep()) {
            headerLayout.setVisibility(View.GONE);
            setListVisibility(false);
            swipeContainer.setRefreshing(false);
            DialogUtil.hideDialog(dialog);
            putawayMessage.setVisibility(View.VISIBLE);
            putawayMessage.setText(R.string.message_for_one_step_shipments_warehouses);
            return;
        }

        // Shows the dialog again, since loadInputLocation and dialogValidate hide it before
        // reaching here.
        DialogUtil.showDialog(dialog);

        List<Object> movesDomain = new ArrayList<>();
        if (warehouse.isTwoSteps()) {
            movesDomain.add(OEDomain.eq("location_id", inputLocationId));
        } else if (warehouse.isThreeSteps() && qualityLocationId != null) {
            movesDomain.add(OEDomain.eq("location_id", qualityLocationId));
        } else if (qualityLocationId != null) {
            movesDomain.add(OEDomain.eq("picking_type_id", warehouse.getInputType().getKey()));
        } else {
            movesDomain.add(OEDomain.eq("location_id", inputLocationId));
        }

        // Only pickings in the assigned state are listed.
        movesDomain.add(OEDomain.eq("state", StockPickingState.ASSIGNED.getValue()));
        // Leaves out backorders of pickings already validated from the line screen.
        if (!ValueHelper.isEmpty(backorderIds))
            movesDomain.add(OEDomain.notIn("backorder_id", backorderIds));

        if (domain != null)
            movesDomain.addAll(domain);

        // Queries stock.picking with the picking field list. A failure of either kind hides the
        // dialog and stops the refresh spinner.
        ErpService.getInstance().getDataService().loadSearchData(
                "stock.picking", StockPicking.fields(StockPicking.getFields()), null, movesDomain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Both lists are reset on each success so lines from an earlier search are
                        // never reused. On an empty result the list is hidden, and neither the
                        // line query nor onFinish runs.
                        stockPickings = new ArrayList<>();
                        packingItems = new ArrayList<>();
                        if (ValueHelper.isEmpty(response.getResult().getRecords())) {
                            setListVisibility(false);
                            swipeContainer.setRefreshing(false);
                            DialogUtil.hideDialog(dialog);
                        } else {
                            stockPickings = ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking.converter());
                            // The picking ids become an "in" term on picking_id, so only lines of
                            // these pickings are loaded.
                            List<ErpId> pickingId = new ArrayList<>();
                            for (StockPicking item : stockPickings)
                                pickingId.add(item.getId());
                            List<Object> searchDomain = new ArrayList<>();
                            searchDomain.add(OEDomain.in("picking_id", pickingId));
                            // Extra line terms come only from the seven-argument overload. The
                            // six-argument form passes null, and then nothing is added.
                            if (!ValueHelper.isEmpty(packOperationsDomain))
                                searchDomain.addAll(packOperationsDomain);
                            searchPackOperation(searchDomain, dialog, onFinish);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        DialogUtil.hideDialog(dialog);
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                        swipeContainer.setRefreshing(false);
                    }
                }, true);
    }

    /**
     * Loads the move lines ordered by product and groups them by picking. Inside each group the
     * comparator ranks lines whose done quantity exceeds their demand after all the others, and
     * treats every other pair as equal. For example, a group holding A (demand 5, done 6) and B
     * (demand 3, done 0) becomes B, A. The grouped lines then receive the picking-level fields,
     * and the list is rebuilt.
     */
    public void searchPackOperation(List<Object> domain, ProgressDialog dialog, Runnable onFinish) {
        if (dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        }
        String model = PackOperation.getModel();

        ErpPageController pageBuilder = new ErpPageController(0, 0, "product_id ASC");

        ProgressDialog finalDialog = dialog;
        ErpService.getInstance().getDataService().loadSearchData(
                model, PackOperation.fields(PackOperation.getFields()), null, pageBuilder, domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // On an empty result packingItems keeps the empty list set by the picking
                        // search, and setAdapter then hides the list.
                        if (ValueHelper.isEmpty(response.getResult().getRecords())) {
                            putawayMessage.setVisibility(View.VISIBLE);
                        } else {
                            putawayMessage.setVisibility(View.GONE);
                            packingItems =
                                    Stream.of(ValueHelper.convertRecords(response.getResult().getRecords(),
                                                    PackOperation.converter()))
                                            .groupBy(PackOperation::getPicking)
                                            .map(Map.Entry::getValue)
                                            .flatMap(packOperations ->
                                                    Stream.of(packOperations).sorted(((o1, o2) -> {
                                                        boolean overDone1 = o1.getProductQTY() < o1.getDoneQTY();
                                                        boolean overDone2 = o2.getProductQTY() < o2.getDoneQTY();

                                                        if (overDone1 && !overDone2)
                                                            return 1;
                                                        else if (overDone2 && !overDone1)
                                                            return -1;
                                                        else return 0;

                                                    }))
                                            )
                                            .toList();

                            // This must run after packingItems is assigned, because it walks that
                            // list and the stockPickings from the previous step.
                            setAdditionalFields();
                        }

                        // The adapter is rebuilt even when empty. The dialog and spinner are
                        // cleared from the adapter's attached-to-window callback rather than right
                        // away, while onFinish runs as soon as the adapter is set.
                        setAdapter(packingItems, onFinish, () -> {
                            DialogUtil.hideDialog(finalDialog);
                            swipeContainer.setRefreshing(false);
                        });
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtil.hideDialog(finalDialog);
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(finalDialog);
                        swipeContainer.setRefreshing(false);
                    }
                }, true);
    }

    /**
     * Makes one full pass over the lines for each enum value, five in all.
     */
    private void setAdditionalFields() {
        for (PutawayAdditionalFields field : PutawayAdditionalFields.values())
            getAdditionalField(field);
    }

    /**
     * Copies one picking-level value onto each line of that picking so the adapter can show it per
     * line. Lines with no picking key, or whose picking is not in stockPickings, are left
     * unchanged.
     */
    private void getAdditionalField(PutawayAdditionalFields field) {
        for (PackOperation operation : packingItems) {
            if (operation.getPicking() != null && operation.getPicking().getKey() != null) {
                StockPicking stockPicking = getStockPickingById(operation.getPicking().getKey());
                if (stockPicking != null) {
                    switch (field) {
                        case BACKORDER:
                            operation.setBackOrder(stockPicking.getBackOrder());
                            break;
                        case ASSIGN_OWNER:
                            operation.setAssignOwner(stockPicking.getAssignOwner());
                            break;
                        case SCHEDULED_DATE:
                            operation.setScheduledDate(stockPicking.getScheduledDatePicking());
                            break;
                        case DEADLINE:
                            operation.setDeadline(stockPicking.getDeadlineDate());
                            break;
                        case CONTACT:
                            operation.setContact(stockPicking.getPartner());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Linear search over the last loaded pickings. It returns null when nothing matches, and the
     * caller then skips that line.
     */
    private StockPicking getStockPickingById(ErpId id) {
        for (StockPicking stockPicking : stockPickings) {
            if (ValueHelper.eq(stockPicking, id))
                return stockPicking;
        }
        return null;
    }

    /**
     * Builds a new adapter for the list. The layout manager's scroll state is saved before the
     * adapter is replaced and restored after, so a reload keeps the scroll position. The list is
     * shown only when it has lines, and onLoad runs last.
     */
    private void setAdapter(List<PackOperation> packingItems, Runnable onLoad, Runnable onAttachedToWindow) {
        final RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();
        Parcelable recyclerViewState;
        if (recyclerViewLayoutManager != null) {
            recyclerViewState = recyclerViewLayoutManager.onSaveInstanceState();
        } else {
            recyclerViewState = null;
        }

        PutawayLineRecyclerAdapter.ClickListener clickListener = new PutawayLineRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(PackOperation packOperation) {
                Events.eventPutawayList("open_item");

                // A tapped line opens PutawayLineFragment on top of this one, which is hidden
                // rather than removed and goes onto the back stack. The tag marks it for back
                // handling. commitAllowingStateLoss lets the commit go through even after the
                // activity state has been saved.
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.id_content, PutawayLineFragment.newInstance(packOperation, warehouse),
                                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                        .addToBackStack(null)
                        .hide(PutawayFragment.this)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onClickLocation(PackOperation packOperation) {
                Events.eventPutawayList("change_destination_location");

                // The location tap asks for destination options with the choice dialog shown.
                searchAvailableFromQuants(packOperation, true, null);
            }
        };

        // Adapts the plain Runnable to the adapter's listener type. onAttachedToWindow must not be
        // null here.
        PutawayLineRecyclerAdapter.AttachedToWindowListener attachedToWindowListener = () -> onAttachedToWindow.run();
        lineRecyclerAdapter = new PutawayLineRecyclerAdapter(packingItems, clickListener, attachedToWindowListener,
                ErpService.getInstance().getSession().getTimeZone());

        recyclerView.setAdapter(lineRecyclerAdapter);

        if (recyclerViewState != null) {
            recyclerViewLayoutManager.onRestoreInstanceState(recyclerViewState);
        }

        // The empty-state layout and the list are toggled together by setListVisibility.
        setListVisibility(!ValueHelper.isEmpty(packingItems));

        if (onLoad != null) {
            onLoad.run();
        }
    }

    /**
     * Looks up the locations that already hold this product before the destination changes. A line
     * without a product or without a source location stops here with a message. With showOptions,
     * an empty result shows a toast and opens the full location picker. Otherwise the user chooses
     * among the found locations or opens "all locations", and the choice is saved. Without
     * showOptions the result only redraws the list.
     */
    public void searchAvailableFromQuants(PackOperation packOperation, boolean showOptions, Float packagingQTY) {
        if (packOperation.getProduct() == null) {
            showConfirmDialog(R.string.putaway_no_product);
            return;
        }
        if (packOperation.getLocation() == null) {
            showConfirmDialog(R.string.unable_to_change_destination_location);
            return;
        }

        new SearchProductQuants(mActivity, packOperation, warehouse,
                        (locations, locationNames) -> {
                            if (showOptions) {
                                if (locationNames.isEmpty()) {
                                    showToast(getString(R.string.no_quants_product, packOperation.getProduct().getValue()));
                                    inputLocation(packOperation);
                                } else {
                                    Events.eventPutawayList("change_destination_location_dialog");

                                    DialogUtil.showChooseRecordDialog(mActivity, locationNames, integer -> {
                                        Events.eventPutawayList("change_destination_location_dialog_select");

                                        // The chosen index is used on both locationNames and
                                        // locations, so the two lists must stay aligned. A
                                        // packaging quantity, when given, also replaces the done
                                        // quantity before saving.
                                        packOperation.put("location_dest_id", locations.get(integer));
                                        if (packagingQTY != null) {
                                            packOperation.put(PackOperation.getFieldDoneQty(), packagingQTY);
                                        }
                                        updateStockMoveLine(packOperation, progress -> {
                                            DialogUtil.hideDialog(progress);
                                            lineRecyclerAdapter.resetFocusOperation();
                                            updateScreenData();
                                        });
                                    }).setTitle(getString(R.string.change_destination)).setNeutralAction(R.string.all_locations, () -> {
                                        Events.eventPutawayList("change_destination_location_dialog_all_locations");

                                        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.location", true);
                                        // The picker is limited to locations whose usage is
                                        // internal.
                                        modelPickerDialogFragment.setDomain(new Object[]{OEDomain.eq("usage", LocationType.INTERNAL.getValue())});
                                        modelPickerDialogFragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
                                            @Override
                                            public void pickedSingleModel(ErpIdPair item) {
                                                Events.eventPutawayList("change_destination_location_dialog_all_locations_select");

                                                packOperation.put("location_dest_id", item);
                                                if (packagingQTY != null) {
                                                    packOperation.put(PackOperation.getFieldDoneQty(), packagingQTY);
                                                }
                                                // After saving, the focus is cleared and the
                                                // subtitle returns to the warehouse name. No
                                                // transfer-completion check runs on this path.
                                                updateStockMoveLine(packOperation, progress -> {
                                                    DialogUtil.hideDialog(progress);
                                                    lineRecyclerAdapter.resetFocusOperation();
                                                    updateScreenData();
                                                });
                                            }
                                        });
                                        modelPickerDialogFragment.setDomain(getDomainForLocation());
                                        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
                                    }).show().getDialog().getWindow().setLayout(ViewGroup
                                            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                            } else {
                                lineRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                );
    }

    /**
     * Sets the destination and fills the done quantity. On newer servers the line is also marked
     * picked, and the quantity goes into "quantity" instead of "qty_done". Without a packaging
     * quantity the full demand is used, so a line with demand 4 is saved as done 4. After the save
     * the focus is cleared, and checkingProcessedTransfer decides whether the picking can be
     * validated. That method also takes charge of the progress dialog.
     */
    private void updateLocationInPackOperation(PackOperation packOperation, ErpIdPair newLocation,
                                               Float packagingQTY) {
        packOperation.put("location_dest_id", newLocation);
        boolean isV17 = ErpService.getInstance().isV17();
        if (isV17 && !packOperation.isPicked())
            packOperation.put("picked", true);
        packOperation.put(isV17 ? "quantity" : "qty_done",
                packagingQTY != null ? packagingQTY : packOperation.getProductQTY());

        updateStockMoveLine(packOperation, progress -> {
            lineRecyclerAdapter.resetFocusOperation();
            checkingProcessedTransfer(packOperation, progress);
            updateScreenData();
        });
    }

    /**
     * Fallback used when no stock of the product is found: the user picks any internal location,
     * and it is saved with the full demand as the done quantity.
     */
    private void inputLocation(PackOperation packOperation) {
        Events.eventPutawayList("change_location_on_no_quants_dialog");

        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.location", true);
        modelPickerDialogFragment.setDomain(new Object[]{OEDomain.eq("usage", LocationType.INTERNAL.getValue())});
        modelPickerDialogFragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair item) {
                Events.eventPutawayList("change_location_on_no_quants_dialog_select");

                updateLocationInPackOperation(packOperation, item, null);
            }
        });

        modelPickerDialogFragment.setDomain(getDomainForLocation());
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * With a company on the warehouse, it matches records of that company or with no company set.
     * For example, company id 3 gives company_id in [3, false]. Without a warehouse or company it
     * returns an empty array.
     */
    public Object[] getDomainForLocation() {
        List<Object> domain = new ArrayList<>();
        if (warehouse != null && warehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id",
                    Arrays.asList(warehouse.getCompanyId().getKey(), false)));
        }

        return domain.toArray();
    }

    /**
     * Finds the first line, in list order, for the scanned product (and lot, when one is given)
     * whose done quantity differs from its demand in the unit of measure. On newer servers without
     * a qty_done field, an unpicked line counts as done 0. For example, if the first line for the
     * product has demand 5 and done 5, it is skipped and the next one with done 2 matches. Without
     * a match it shows a wrong-scan message and returns false.
     */
    private boolean searchProductInOperation(@NonNull ErpRecord erpRecord, Float packagingQTY, ErpRecord lot) {
        boolean isPutaway17 = ErpService.getInstance().isV17();
        boolean isDoneQtyContains = FieldsProvider.getInstance().isContainsField(
                PackOperation.getModel(), "qty_done");

        for (PackOperation packOperation : packingItems) {
            float quantity = (isPutaway17 && (!isDoneQtyContains) && !packOperation.isPicked()) ? 0 : packOperation.getDoneQTY();
            // The focus changes when there is no focus yet or the match is a different line.
            // Scanning the focused line again keeps it and skips the location lookup.
            boolean isFocusChanged = lineRecyclerAdapter.getFocusOperation() == null ||
                    !ValueHelper.eq(lineRecyclerAdapter.getFocusOperation(), packOperation);
            if (lot != null) {
                if (packOperation.getLot() != null &&
                        ValueHelper.eq(packOperation.getLot(), lot.getId()) &&
                        ValueHelper.eq(packOperation.getProduct(), erpRecord.getId()) &&
                        !(quantity == packOperation.getProductUomQTY())) {
                    handleFocusAndLocation(packOperation, isFocusChanged, packagingQTY);
                    updateScreenData();
                    return true;
                }
            } else if (ValueHelper.eq(packOperation.getProduct(), erpRecord.getId()) &&
                    !(quantity == packOperation.getProductUomQTY())) {
                handleFocusAndLocation(packOperation, isFocusChanged, packagingQTY);
                updateScreenData();
                return true;
            }
        }

        showWrongScan(getString(R.string.product_not_part_order));
        return false;
    }

    /**
     * On a new focus it scrolls to the top and, if the line has no known locations yet, looks them
     * up silently with no choice dialog.
     */
    private void handleFocusAndLocation(PackOperation foundOperation, boolean isFocusChanged, Float packagingQTY) {
        if (isFocusChanged) {
            lineRecyclerAdapter.setFocusOperation(foundOperation);
            recyclerView.scrollToPosition(0);
            if (ValueHelper.isEmpty(foundOperation.getLocations())) {
                searchAvailableFromQuants(foundOperation, false, packagingQTY);
            }
        }
    }

    /**
     * Same matching as the product scan, but by lot only, and the done quantity is compared with
     * the product quantity. The subtitle is refreshed even when the matched line already had
     * focus. It returns false with a wrong-scan message when no unfinished line carries the lot.
     */
    public boolean applyLot(StockProductionLot lot, Float packagingQTY) {
        boolean isPutaway17 = ErpService.getInstance().isV17();
        boolean isDoneQtyContains = FieldsProvider.getInstance().isContainsField(
                PackOperation.getModel(), "qty_done");

        return Stream.of(packingItems)
                .findIndexed((integer, operation) -> {
                    float quantity = (isPutaway17 && (!isDoneQtyContains) && !operation.isPicked())
                            ? 0 : operation.getDoneQTY();
                    return ValueHelper.eq(operation.getLot(), lot.getId()) &&
                            !(quantity == operation.getProductQTY());
                })
                .map(IntPair::getSecond)
                .executeIfPresent(operation -> {
                    if (lineRecyclerAdapter.getFocusOperation() == null ||
                            !ValueHelper.eq(lineRecyclerAdapter.getFocusOperation(), operation)) {
                        lineRecyclerAdapter.setFocusOperation(operation);
                        recyclerView.scrollToPosition(0);

                        if (ValueHelper.isEmpty(operation.getLocations())) {
                            searchAvailableFromQuants(operation, false, packagingQTY);
                        }
                    }
                    updateScreenData();
                })
                .map(result -> true)
                .orElseGet(() -> {
                    showWrongScan(getString(R.string.lot_not_part_order));
                    return false;
                });
    }

    /**
     * Prompts for a location scan for the focused product. Without a focus it shows the warehouse
     * name, so warehouse must be set.
     */
    private void updateScreenData() {
        if (lineRecyclerAdapter.getFocusOperation() != null &&
                lineRecyclerAdapter.getFocusOperation().getProduct() != null) {
            toolbar.setSubtitle(getString(R.string.scan_location_for_product,
                    lineRecyclerAdapter.getFocusOperation().getProduct().getValue()));
        } else {
            toolbar.setSubtitle(warehouse.getName());
        }
    }

    /**
     * Finds the picking of the saved line and tests whether every line of that picking is
     * finished. Without a qty_done field a line counts as finished when it is picked. Otherwise
     * done must equal demand exactly, so demand 3 with done 3 passes and done 4 does not. A
     * finished picking goes on to validation, and in every other case the dialog is hidden.
     */
    private void checkingProcessedTransfer(PackOperation packOperation, ProgressDialog dialog) {
        updateScreenData();

        Stream.of(stockPickings)
                .findIndexed((integer, stockPicking) -> ValueHelper.eq(stockPicking, packOperation.getPicking()))
                .map(IntPair::getSecond)
                .ifPresentOrElse(stockPicking -> {
                    boolean transferIsDone = Stream.of(packingItems)
                            .filter(operation -> ValueHelper.eq(operation.getPicking(), stockPicking))
                            .allMatch(operation -> {
                                if (!FieldsProvider.getInstance().isContainsField(PackOperation.getModel(),
                                        "qty_done")) {
                                    return operation.isPicked();
                                } else {
                                    return operation.getDoneQTY() == operation.getProductUomQTY();
                                }
                            });

                    if (transferIsDone)
                        validateTransfer(stockPicking, dialog);
                    else
                        DialogUtil.hideDialog(dialog);

                }, () -> {
                    DialogUtil.hideDialog(dialog);
                });
    }

    /**
     * Auto-validation skips the confirmation step.
     */
    private void validateTransfer(StockPicking stockPicking, ProgressDialog dialog) {
        if (mSettings.isAutoValidate()) {
            performValidate(stockPicking, dialog);
        } else {
            dialogValidate(stockPicking, dialog);
        }
    }

    /**
     * Dialog with only an OK button. Its action just logs.
     */
    private void showConfirmDialog(int messageStringRes) {
        DialogUtil.confirmDialog(mActivity).hideNegativeBtn()
                .setOkAction(R.string.ok, () -> {
                    Logger.d("mERP", "ok action on confirm");
                }).setMessage(messageStringRes).show();
    }

    /**
     * The progress dialog is hidden while the user decides. Confirming passes the same dialog on
     * so validation can show it again, and cancelling reloads the list.
     */
    private void dialogValidate(StockPicking stockPicking, ProgressDialog dialog) {
        DialogUtil.hideDialog(dialog);

        String message = getString(R.string.dialog_mess_do_you_want_validate_picking_format,
                stockPicking.getName());

        DialogUtil.confirmDialog(mActivity).setTitle(R.string.validate_picking).setMessage(message)
                .setOkAction(R.string.validate, () -> {
                    performValidate(stockPicking, dialog);
                }).setNegativeAction(new Runnable() {
                    @Override
                    public void run() {
                        reloadPicking(dialog);
                    }
                }).show();
    }

    /**
     * Saves one line by updating its parent picking with a one2many update on the picking's line
     * field. The update carries the done quantity, the destination id and, on newer servers, the
     * picked flag when set. getDestination and getPicking must be non-null. On success the
     * still-visible dialog is handed to onFinish, which must hide it. Each failure path hides it
     * here.
     */
    private void updateStockMoveLine(PackOperation packOperation, Consumer<ProgressDialog> onFinish) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpDataService dataService = ErpService.getInstance().getDataService();

        List<OE2ManyUpdateOperation> updates = new ArrayList<>();
        ErpRecord values = new ErpRecord();
        values.put(PackOperation.getFieldDoneQty(), packOperation.getDoneQTY());
        values.put("location_dest_id", packOperation.getDestination().getKey());
        if (ErpService.getInstance().isV17() && packOperation.isPicked())
            values.put("picked", true);
        updates.add(new OE2ManyUpdateOperation(packOperation.getId(), values));

        ErpRecord stockPicking = new ErpRecord();
        stockPicking.put(StockPicking.getLinesIDField(), updates);

        dataService.updateModel(stockPicking, packOperation.getPicking().getKey(),
                "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        onFinish.accept(progressDialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        super.onFailure(e, content);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse failure) {
                        super.onFail(failure);
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    /**
     * Success ends in finishValidate, and the other outcome reloads the list with the same dialog.
     */
    private void performValidate(StockPicking stockPicking, ProgressDialog dialog) {
        WarehouseService.shared().validateTransferStatus(mActivity, stockPicking,
                () -> finishValidate(dialog, stockPicking), () -> {
                    reloadPicking(dialog);
                }, false);
    }

    private void finishValidate(ProgressDialog dialog, StockPicking stockPicking) {
        Toast.makeText(mActivity, getString(R.string.transfer_has_been_validated, stockPicking.getName()),
                Toast.LENGTH_SHORT).show();

        // The filter object and its domain are cleared, so the reload runs unfiltered.
        stockPickingFilter = new StockPickingFilter();
        fileterDomain = null;
        reloadPicking(dialog);
    }

    /**
     * True shows the list and hides the empty-state layout, and false does the reverse.
     */
    private void setListVisibility(boolean visibility) {
        if (visibility) {
            relativeLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void handleScannedCode(String code) {
        super.handleScannedCode(code);
    }

    /**
     * Plain barcodes carry no packaging quantity, so null is forwarded and the done quantity is
     * left unchanged.
     */
    @Override
    protected void processScanResult(String barcode, int recordType, ErpRecord scanResultRecord) {
        processScanResult(barcode, recordType, scanResultRecord, null);
    }

    /**
     * Scans are accepted only after both the lines and the adapter exist. Otherwise it gives the
     * most specific reason, checked in order: no warehouse, a one-step warehouse, no line list
     * yet, or no operations.
     */
    private boolean isReadyForScan() {
        if ((packingItems == null) || (lineRecyclerAdapter == null)) {
            if (warehouse == null) {
                showWrongScan(R.string.select_warehouse);
            } else if (warehouse.isOneStep()) {
                showWrongScan(R.string.message_for_one_step_shipments_warehouses);
            } else if (packingItems == null) {
                showWrongScan(R.string.toast_scan_dropped_no_profiles);
            } else {
                showWrongScan(R.string.no_operations_found_putaway);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true on every path, including ignored and rejected scans. Record types other than
     * product, source location and lot leave result false. expectedBarcodeScan is called only
     * after a successful match.
     */
    @Override
    protected boolean processScanResult(String barcode, int recordType, ErpRecord scanResultRecord, Float packagingQTY) {
        if (!isAdded())
            return true;

        if (!isReadyForScan())
            return true;

        boolean result = false;

        if (scanResultRecord == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return true;
        }

        switch (recordType) {
            case REQUEST_CODE_SCAN_PRODUCT:
                Events.eventPutawayList("scan_product");

                result = searchProductInOperation(scanResultRecord, packagingQTY, null);

                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                Events.eventPutawayList("scan_source_location");

                // A scanned location applies only to the focused line.
                result = applyLocation(scanResultRecord);

                break;
            case REQUEST_CODE_SCAN_LOT:
                Events.eventPutawayList("scan_lot");

                result = applyLot(new StockProductionLot(scanResultRecord), packagingQTY);

                break;
        }

        if (result) {
            expectedBarcodeScan();
        }

        return true;
    }

    /**
     * Checks the parsed parts in order: product (with its lot, if any), then lot, then serial,
     * which is handled like a lot. The barcode's quantity is passed on as the packaging quantity.
     * The base handler runs at the end, but not after the early returns.
     */
    @Override
    protected void processHIBCBarcodeResult(String rawBarcode, HIBCBarcodeWrapper parsedBarcode) {
        if (!isAdded())
            return;

        if (!isReadyForScan())
            return;

        boolean result = false;

        final HIBCBarcodeResult productResult = parsedBarcode.getProduct();
        final HIBCBarcodeResult lotResult = parsedBarcode.getLot();
        final HIBCBarcodeResult serialResult = parsedBarcode.getSerial();
        final Float quantity = parsedBarcode.getQuantity();
        if (productResult != null) {
            ErpRecord lot = lotResult != null ? lotResult.getRecord() : null;
            result = searchProductInOperation(productResult.getRecord(), quantity, lot);
        } else if (lotResult != null) {
            result = applyLot(new StockProductionLot(lotResult.getRecord()), quantity);
        } else if (serialResult != null) {
            result = applyLot(new StockProductionLot(serialResult.getRecord()), quantity);
        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, rawBarcode));
        }

        if (result) {
            expectedBarcodeScan();
        }

        super.processHIBCBarcodeResult(rawBarcode, parsedBarcode);
    }

    /**
     * Registers, on the activity's fragment manager, the listener that receives results from the
     * line screen under the "return" key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String return_KEY = "return";
        final String putawayFragment_KEY = "pack_operation";
        final String FROM_PUTAWAY_SPLIT_KEY = "is_splitted";
        final String FROM_PUTAWAY_VALIDATE_KEY = "is_validated";

        final FragmentResultListener listener = new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // Forwarded Fragment Lifecycle Change Events
                final String LIFECYCLE_STATE_KEY = "PUTAWAY_LINE_FRAGMENT_LIFECYCLE_STATE";
                // Lifecycle messages forwarded from the line screen call the base class's onPause
                // or onResume directly. This class's own onResume, which reloads settings and the
                // subtitle, does not run on this path.
                final int lifecycleState = result.getInt(LIFECYCLE_STATE_KEY, -1);
                if (lifecycleState != -1) {
                    switch (lifecycleState) {
                        case 1:
                            PutawayFragment.super.onPause();
                            return;
                        case 2:
                            PutawayFragment.super.onResume();
                            return;
                        default:
                            return;
                    }
                }

                final PackOperation packOperation = (PackOperation) result.getSerializable(putawayFragment_KEY);
                final boolean isSplitted = result.getBoolean(FROM_PUTAWAY_SPLIT_KEY, false);
                final boolean isValidated = result.getBoolean(FROM_PUTAWAY_VALIDATE_KEY, false);

                // A validated line adds its picking id to backorderIds so that picking's
                // backorders stay hidden. After the reload, a line that was not split is checked
                // against the fresh pickings to see whether its transfer is now complete. With no
                // line in the result it is a plain reload.
                if (packOperation != null) {
                    if (isValidated && !ValueHelper.isEmpty(packOperation.getPicking())) {
                        backorderIds.add(packOperation.getPicking().getKey());
                    }

                    reloadPicking(null, () -> {
                        if (!isSplitted)
                            checkingProcessedTransfer(packOperation, null);
                    });
                } else {
                    reloadPicking(null);
                }
            }
        };

        mActivity.getSupportFragmentManager()
                .setFragmentResultListener(return_KEY, this, listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the scanned location record to the focused line as its destination, with no packaging
     * quantity. Without a focus it returns false and shows no message.
     */
    public boolean applyLocation(@NonNull ErpRecord scanResultRecord) {
        if (lineRecyclerAdapter.getFocusOperation() != null) {
            updateLocationInPackOperation(lineRecyclerAdapter.getFocusOperation(),
                    new ErpIdPair(scanResultRecord), null);
            return true;
        }

        return false;
    }

    /**
     * Settings are read again so changes made elsewhere apply on return. The subtitle is restored
     * once a warehouse exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (warehouse != null) {
            toolbar.setSubtitle(warehouse.getName());
        }

        WHTransferSettings settings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.PUTAWAY);
        mSettings = settings.getPutawaySettings(mActivity);
    }

    /**
     * With a partner or source-document filter set, Back clears both filters and the backorder
     * exclusions, then reloads with an empty domain. It returns true to consume the press. With no
     * filter it returns false and the host handles Back.
     */
    @Override
    public boolean onBackPressed() {
        if (stockPickingFilter.getPartnerFilter() != null || stockPickingFilter.getSourceDocumentFilter() != null) {
            stockPickingFilter.setPartnerFilter(null);
            stockPickingFilter.setSourceDocumentFilter(null);

            backorderIds.clear();
            updateData();

            return true;
        }

        return false;
    }

    /**
     * Every message here uses the wrong-scan toast style.
     */
    private void showToast(String message) {
        DialogUtil.showWrongToast(mActivity, message);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Each value names one picking-level field copied onto lines by getAdditionalField. A new
     * value needs its own case there, or the switch leaves it uncopied.
     */
    private enum PutawayAdditionalFields {
        BACKORDER, SCHEDULED_DATE, ASSIGN_OWNER, CONTACT, DEADLINE
    }

}
