/*
 * Drives the manufacturing-order list. It builds a search domain, loads pages of orders through
 * the repository and feeds them to the view, and turns row actions into repository calls followed
 * by a reload. Two flags record how the current searchText was entered. The domain builders read
 * isTextSearch, together with the inherited isRefresh, to choose partial or exact matching. The
 * load callback reads isScanSearch to decide whether to ask the view for the next barcode. Servers
 * at version 14 or higher use a separate domain builder that also applies the filter screen's
 * pickingFilter.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.app.Activity;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManufacturingListPresenter extends ListPresenter<MrpProducation, BaseListView> {

    /**
     * Set when the query text changes and cleared at the end of every loadData call, so only the
     * load that follows typing uses partial matching.
     */
    private boolean isTextSearch;
    /**
     * Set by a scan and cleared whenever a load result or failure arrives, after it has been used
     * to request the next scan.
     */
    private boolean isScanSearch;
    private StockPickingDomain pickingDomain;
    private StockPickingFilter pickingFilter;

    {
        // Base domain for every load; nothing in this class reassigns it.
        pickingDomain = StockPickingDomain.READY_MANUFACTURING;
        isTextSearch = false;
        isScanSearch = false;
    }

    public ManufacturingListPresenter(BaseListView view, InternalTransferRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public List<Object> getDomain() {
        // Copies the fixed base domain into a growable list, so search terms can be appended
        // without touching the pickingDomain array.
        List<Object> domain = new ArrayList<>(Arrays.asList(pickingDomain.getDomain()));
        if (!ValueHelper.isEmpty(searchText)) {
            // The prefix '|' makes the next two conditions alternatives, so a match on either the
            // order name or the product is enough; all other entries combine with AND.
            domain.add("|");
            // Typed text and refreshes use case-insensitive partial matching. Otherwise, as after
            // a scan, the value must equal the name or product exactly, so a scanned 'MO/0005'
            // matches only that order.
            if (isTextSearch || isRefresh) {
                domain.add(OEDomain.iLike("name", searchText));
                domain.add(OEDomain.iLike("product_id", searchText));
            } else {
                domain.add(OEDomain.eq("name", searchText));
                domain.add(OEDomain.eq("product_id", searchText));
            }
        }
        return domain;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null text leaves the flags alone; any non-null text, even an empty one, switches the
        // next load to partial matching and ends refresh mode.
        if (newText != null) {
            isTextSearch = true;
            isRefresh = false;
        }
        return super.onQueryTextChange(newText);
    }

    @Override
    public void handleScannedCode(String codeValue) {
        view.eventPickingList("scan");
        // The flag must be set before delegating, so a load started from the scanned code already
        // sees it.
        isScanSearch = true;
        super.handleScannedCode(codeValue);
    }


    /**
     * Order of terms: active operation types always, then the base domain unless a filter exists,
     * then the search alternatives, then the filter's manufacturing terms. If the filter gives no
     * terms but has one state selected, the base domain is added back. A filter with neither
     * leaves no base restriction at all.
     */
    private List<Object> getManufacturingDomainForOdoo14AndHigher() {
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("picking_type_id.active", true));
        if (pickingFilter == null)
            domain.addAll(Arrays.asList(pickingDomain.getDomain()));

        if (!ValueHelper.isEmpty(searchText)) {
            domain.add("|");
            if (isTextSearch || isRefresh) {
                domain.add(OEDomain.iLike("name", searchText));
                domain.add(OEDomain.iLike("product_id", searchText));
            } else {
                domain.add(OEDomain.eq("name", searchText));
                domain.add(OEDomain.eq("product_id", searchText));
            }
        }
        if (pickingFilter != null) {
            if (pickingFilter.getDomainForManufacturing().size() > 0) {
                domain.addAll(pickingFilter.getDomainForManufacturing());
            } else {
                if (pickingFilter.getOneState() != null)
                    domain.addAll(Arrays.asList(pickingDomain.getDomain()));
            }
        }
        return domain;
    }

    @Override
    public void onCreateView() {
        // Starts with no state filter and no floating menu. Newer servers show the filter and
        // header layouts instead of the state layout; older ones only hide the header.
        super.onCreateView();
        view.initStateFilter(null);
        view.setVisibilityFabMenu(View.GONE);
        boolean isV14AndHigher = ErpService.getInstance().isV14AndHigher();
        if (isV14AndHigher) {
            view.setVisibilityFilterLayout(View.VISIBLE);
            view.setVisibilityHeaderLayout(View.VISIBLE);
            view.setVisibilityStateLayout(View.GONE);
        } else {
            view.setVisibilityHeaderLayout(View.GONE);
        }
    }

    @Override
    public void onClickFilter() {
        // Created once and kept, so reopening the filter shows the previous choices.
        if (pickingFilter == null)
            pickingFilter = new StockPickingFilter(true);
        view.openFilter(pickingFilter, true);
    }

    public void setPickingFilter(StockPickingFilter pickingFilter) {
        // Null is ignored, so once set, the filter can be replaced but not cleared here, and the
        // newer-server domain keeps applying it.
        if (pickingFilter != null)
            this.pickingFilter = pickingFilter;
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search;
    }

    @Override
    public void onItemClick(MrpProducation mrpProduction) {
        Events.eventManufacturingList("open_mo");
        view.transferToManufacturingScreen(mrpProduction, false);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.title_mo_and_work_orders;
    }

    @Override
    public void loadData(final int offset, int limitPerPage, final boolean isReload) {
        super.loadData(offset, limitPerPage, isReload);

        // Sorts by start date ascending, then priority descending: two orders starting together
        // list the higher priority first. Version 8 and 17 servers get an empty order string.
        String order = ErpService.getInstance().isV8() ? "" : MrpProducation.getDateStartField() + " ASC, priority DESC";
        order = ErpService.getInstance().isV17() ? "" : order;
        ErpPageController pageController = new ErpPageController(offset, 20, order);
        // The domain is built here, before isTextSearch is cleared below, so this request still
        // uses the matching mode set by the last text change.
        repository.loadManufacturingOrders(ErpService.getInstance().isV14AndHigher() ? getManufacturingDomainForOdoo14AndHigher() : getDomain(),
                pageController, records -> {
                    // A search with nothing shown and nothing returned ends here with a toast,
                    // without redisplaying, and clears the scan flag so the next scan starts
                    // fresh.
                    if (ValueHelper.isEmpty(data) && ValueHelper.isEmpty(records) && !ValueHelper.isEmpty(searchText)) {
                        view.showToast(R.string.search_result_empty);
                        view.hideLoading();
                        view.setRefreshing(false);
                        isScanSearch = false;
                        return;
                    }

                    // A reload replaces the list; otherwise this page is appended after the
                    // earlier ones.
                    if (isReload) {
                        data.clear();
                    }

                    if (records.size() > 0) {
                        data.addAll(records);
                        view.setLoading(true);
                        view.setVisibilityHeader(View.GONE);
                    }

                    // After a scan that leaves rows in the list, the view is told to expect the
                    // next barcode; the flag is dropped either way.
                    if (isScanSearch) {
                        if (!ValueHelper.isEmpty(data))
                            view.expectedBarcodeScan();
                        isScanSearch = false;
                    }

                    displayData();

                }, () -> {
                    view.hideLoading();
                    isScanSearch = false;
                });
        isTextSearch = false;
    }


    @Override
    public ErpPageController getPageController(final int offset, int limitPerPage) {
        String order;
        // Sorts by priority first, then start date descending, which differs from the order used
        // in loadData; version 8 gets an empty order.
        order = ErpService.getInstance().isV8() ? "" : "priority DESC," + MrpProducation.getDateStartField() + " DESC";
        return new ErpPageController(offset, limitPerPage, order);
    }

    @Override
    public void onPerformAction(final MrpProducation data, int actionId) {
        // Cancel and quantity changes run only after their dialog confirms; unknown action ids do
        // nothing.
        switch (actionId) {
            case ManufacturingRecyclerAdapter.CANCEL:
                Events.eventManufacturingList("cancel_mo_dialog");
                view.showCancelMrpDialog(view.getFormatString(
                        R.string.ask_cancel_manufacturing, data.getName()), () -> {
                    Events.eventManufacturingList("cancel_mo_dialog_confirm");
                    actionMrpProduction(data.getId(), "action_cancel");
                });
                break;
            case ManufacturingRecyclerAdapter.PRODUCE:
                Events.eventManufacturingList("produce_mo");
                view.transferToManufacturingScreen(data, true);
                break;
            case ManufacturingRecyclerAdapter.CHANGE_QTY:
                Events.eventManufacturingList("change_qty_mo_dialog");
                view.showChangeQtyDialog(data, qty -> {
                    Events.eventManufacturingList("change_qty_mo_dialog_confirm");
                    updateItem(data.getId(), qty);
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        super.onActivityResult(requestCode, resultCode);

        // Only request code 1 returning RESULT_FIRST_USER triggers a reload here.
        if (requestCode == 1 && resultCode == Activity.RESULT_FIRST_USER) {
            reloadData();
        }
    }

    /**
     * Changes the planned quantity in two server calls: first a record with product_qty and mo_id
     * is created, then its returned id goes to changeProductionQty. A failure at either step only
     * hides loading. On success, a non-empty search is switched to partial matching for the
     * reload.
     */
    private void updateItem(ErpId erpId, float qt) {
        view.showLoading();
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("product_qty", qt);
        erpRecord.put("mo_id", erpId);

        repository.createChangeProductionQty(erpRecord, idChange -> repository.changeProductionQty(idChange,
                () -> {
                    if (!ValueHelper.isEmpty(searchText))
                        isTextSearch = true;
                    reloadData();
                }, view::hideLoading), view::hideLoading);
    }

    /**
     * Runs the named server action, e.g. 'action_cancel', on one order and reloads on success; a
     * failure only hides loading.
     */
    private void actionMrpProduction(ErpId erpId, String action) {
        view.showLoading();
        repository.workOrderAction(action, erpId, this::reloadData, view::hideLoading);
    }
}
