/*
 * Drives a BaseListView showing picking waves for one of three ListType values, picking the title,
 * settings zone and empty-list message from that type. The active filter lives in the domain list:
 * applyFilter rebuilds it and reloads. getDomain copies it and appends search and version terms
 * for each repository.loadBatchPickings request. Results come back through generateWavesList into
 * the inherited data list and are then shown via displayData. Tapping a wave with no responsible
 * user first assigns it to the session user and then starts it. Closing a wave goes through a
 * confirmation dialog and then server validation.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.MenuItem;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatchPickingListPresenter extends ListPresenter<StockPickingWave, BaseListView> {
    /**
     * Action codes that onPerformAction switches on.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CLOSE = 2;
    /**
     * Starts as running waves assigned to the session user, which matches filter index 0 and the
     * "assign to me" label set in onCreateView.
     */
    private List<Object> domain = new ArrayList<>();
    /**
     * The wave last tapped or chosen for closing. The startTransfer and setDoneStatus callbacks
     * read it later, so it must be set before they run.
     */
    private StockPickingWave currentWave;
    private final ListType type;

    public BatchPickingListPresenter(ListType type, BaseListView view, InternalTransferRepository repository) {
        this.type = type;
        this.view = view;
        this.repository = repository;
        domain.addAll(Arrays.asList(
                OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()),
                OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId())
        ));
    }

    @Override
    public boolean onOptionsItemSelected(int id) {
        // Settings zone by list type: BATCH_PICKING opens PICKING_WAVE, PICKING_WAVE opens
        // WAVE_PICKING, and any other type opens CLUSTER_PICKING.
        if (id == R.id.warehouse_settings_menu) {
            if (ListType.BATCH_PICKING.equals(type)) {
                view.transferToSettingsScreen(StockPickingZone.PICKING_WAVE);
            } else if (ListType.PICKING_WAVE.equals(type)) {
                view.transferToSettingsScreen(StockPickingZone.WAVE_PICKING);
            } else {
                view.transferToSettingsScreen(StockPickingZone.CLUSTER_PICKING);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.setTextFilterView(R.string.picking_wave_assign_to_me);
        view.setVisibilityFilterLayout(View.INVISIBLE);
        // The popup gets the four labels from getStateFilter, which line up with positions 0 to 3
        // in onPopUpStateClick.
        view.initStateFilter(getStateFilter());
        view.setEmptyDataMessage(ListType.PICKING_WAVE == type ? R.string.empty_list_message_for_picking_wave : R.string.empty_list_message_for_batch);
        view.initList();
    }

    @Override
    public int getActionBarTitle() {
        if (ListType.BATCH_PICKING.equals(type)) {
            return R.string.title_picking_waves_button;
        } else if (ListType.PICKING_WAVE.equals(type)) {
            return R.string.title_picking_wave_button;
        }
        return R.string.title_cluster_picking_main_menu;
    }

    @Override
    public void onItemClick(StockPickingWave stockPickingWave) {
        currentWave = stockPickingWave;
        // Without a responsible user, startTransfer runs only after the server update succeeds. On
        // error, the loading indicator is just hidden.
        if (ValueHelper.isEmpty(stockPickingWave.getResponsibleString())) {
            updateWaveResponsible();
        } else {
            startTransfer();
        }
    }

    private void updateWaveResponsible() {
        view.showLoading();
        final ErpRecord record = new ErpRecord();
        // Sets both user_id and state, so claiming a wave also moves it to running.
        record.put("user_id", ErpService.getInstance().getSession().getUserId());
        record.put("state", StockPickingWaveState.RUNNING.getValue());
        repository.updateResponsible(record, currentWave.getId(),
                this::startTransfer,
                view::hideLoading);
    }

    private void startTransfer() {
        StockPickingWaveState state = currentWave.getState();
        // Only draft or running waves open the batch screen.
        if (StockPickingWaveState.DRAFT.equals(state) || StockPickingWaveState.RUNNING.equals(state)) {
            view.startBatch(currentWave.getId().longValue());
        } else {
            currentWave.getId().longValue();
        }
    }

    @Override
    public void onPerformAction(StockPickingWave stockPickingWave, int action) {
        switch (action) {
            case ACTION_START:
                view.transferToBatchPickingDetailsScreen(stockPickingWave.getId().longValue());
                break;
            case ACTION_PRINT:
                view.printPicking(stockPickingWave);
                break;
            case ACTION_CLOSE:
                currentWave = stockPickingWave;
                // setDoneStatus is the confirm callback, so it runs with currentWave set just
                // above.
                view.buildDialogCloseBatch(stockPickingWave.getName(), this::setDoneStatus);
                break;
        }

    }

    private void setDoneStatus() {
        if (currentWave == null) return;
        // A wave already done just reloads the list. Otherwise it is validated on the server, with
        // a reload on success and only hideLoading on failure.
        if (currentWave.getState().equals(StockPickingWaveState.DONE)) {
            reloadData();
        } else {
            repository.validateBatchPicking(currentWave.getId(), this::reloadData, view::hideLoading);
        }
    }

    @Override
    public void onPopUpStateClick(int groupPosition) {
        // Maps each popup position to the filter index of the same number and updates the label
        // shown.
        switch (groupPosition) {
            case 0:
                applyFilter(0);
                view.setTextFilterView(R.string.picking_wave_assign_to_me);
                break;
            case 1:
                applyFilter(1);
                view.setTextFilterView(R.string.picking_wave_all);
                break;
            case 2:
                applyFilter(2);
                view.setTextFilterView(R.string.title_state_in_progress);
                break;
            case 3:
                applyFilter(3);
                view.setTextFilterView(R.string.title_state_draft);
                break;
            case 4:
                applyFilter(4);
                view.setTextFilterView(R.string.unassigned);
                break;
        }
    }

    private void applyFilter(int index) {
        // Clears loaded items and the old domain so the rebuilt filter starts from an empty list.
        data = new ArrayList<>();
        domain = new ArrayList<>();
        switch (index) {
            case 0:
                domain.add(OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()));
                domain.add(OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId()));
                break;
            // An empty domain lists all waves, limited only by search text and the is_wave term
            // from getDomain.
            case 1:
                domain = new ArrayList<>();
                break;
            case 2:
                domain.add(OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()));
                break;
            case 3:
                domain.add(OEDomain.eq("state", StockPickingWaveState.DRAFT.getValue()));
                break;
            case 4:
                domain.add(OEDomain.eq("state", StockPickingWaveState.RUNNING.getValue()));
                // user_id set to false selects running waves with no assigned user.
                domain.add(OEDomain.eq("user_id", false));
                break;
        }
        reloadData();
    }

    @Override
    public void loadData(int currentPage, int itemsPerPage, boolean fromSearch) {
        // The super call shows loading and makes sure data is not null before the request.
        super.loadData(currentPage, itemsPerPage, fromSearch);
        repository.loadBatchPickings(
                getDomain(),
                new ErpPageController(currentPage, itemsPerPage, ""),
                list -> generateWavesList(list, fromSearch),
                () -> {
                    view.hideLoading();
                    view.setRefreshing(false);
                }
        );
    }

    @Override
    public List<Object> getDomain() {
        // Copies domain so the search and is_wave terms added per request never build up in the
        // stored filter.
        List<Object> params = new ArrayList<>(domain);
        if (!ValueHelper.isEmpty(searchText)) {
            params.add(OEDomain.iLike("name", searchText));
        }
        // Added only when the server reports version 15 or higher: true for PICKING_WAVE lists,
        // false for the other two types.
        if(ErpService.getInstance().isV15AndHigher()){
            params.add(OEDomain.eq("is_wave", ListType.PICKING_WAVE.equals(type)));
        }
        return params;
    }

    private void generateWavesList(List<StockPickingWave> waves, boolean fromSearch) {
        // An empty result with search text shows a toast and leaves data unchanged. An empty
        // result without search text goes on and redisplays the list.
        if (ValueHelper.isEmpty(waves) && !ValueHelper.isEmpty(searchText)) {
            view.showToast(R.string.search_result_empty);
            view.hideLoading();
            view.setRefreshing(false);
            return;
        }

        // Reloads pass fromSearch true and replace the list. Next-page loads pass false and
        // append.
        if (fromSearch) {
            data = new ArrayList<>();
        }
        data.addAll(waves);
        if (waves.size() > 0) view.setLoading(true);

        // The header, list and FAB title visibility change only once some items exist. An empty
        // list leaves them as they were.
        if (data.size() != 0) {
            view.setVisibilityHeader(View.GONE);
            view.setListVisibility(View.VISIBLE);
            view.setVisibilityFabTitle(View.GONE);
        }
        view.hideLoading();
        view.setRefreshing(false);

        loadNotes();
    }

    private void loadNotes() {
        displayData();
    }

    @Override
    public void prepareMenu(MenuItem item) {
        //currently not implemented
    }

    @Override
    public void onClickFirstFab() {
        super.onClickFirstFab();
        view.transferToCreationBatchScreen(WaveCreationMode.MODE_BATCH_PICKING);
    }

    @Override
    public int getMenuResource() {
        return R.menu.picking_wave_list_menu;
    }

    @Override
    public void onClickSecondFab() {
        super.onClickSecondFab();
        view.transferToCreationBatchScreen(WaveCreationMode.MODE_PICKING_WAVE);
    }

    /**
     * Replaces the base FAB-menu toggle. CLUSTER_PICKING opens batch-picking creation,
     * BATCH_PICKING opens picking-wave creation, and PICKING_WAVE does nothing. Both paths reset
     * isFABOpen through the super calls.
     */
    @Override
    public void onClickFab() {
        switch (type) {
            case CLUSTER_PICKING:
                onClickFirstFab();
                break;
            case BATCH_PICKING:
                onClickSecondFab();
                break;
            default:
                //currently not implemented
                break;
        }
    }

    /**
     * Label order must match positions 0 to 3 handled in onPopUpStateClick.
     */
    private List<String> getStateFilter() {
        List<String> result = new ArrayList<>();
        result.add(view.getFormatString(R.string.picking_wave_assign_to_me));
        result.add(view.getFormatString(R.string.picking_wave_all));
        result.add(view.getFormatString(R.string.title_state_in_progress));
        result.add(view.getFormatString(R.string.title_state_draft));
        return result;
    }
}
