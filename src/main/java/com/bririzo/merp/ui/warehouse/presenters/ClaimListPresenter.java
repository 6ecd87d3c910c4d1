/*
 * Presents the list of returns claims, paging them from InternalTransferRepository into the shared
 * list view. loadData fetches a page filtered by getDomain, and generateClaimList merges that page
 * into the inherited data list, replacing it on refresh and appending otherwise, then redraws.
 * Item taps and the first floating button open the claim creation screen. Row actions and the
 * second button lead to batch-picking screens. The searchText used for filtering and the data list
 * both come from ListPresenter.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class ClaimListPresenter extends ListPresenter<Claim> {

    /**
     * Base filter terms; getDomain copies this list before adding search and stage terms, so
     * repeated loads never grow it.
     */
    private List<Object> domain = new ArrayList<>();
    /**
     * Action codes matched in onPerformAction; any other value does nothing there.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CLOSE = 2;

    public ClaimListPresenter(BaseListView view, InternalTransferRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.setTextFilterView(com.bririzo.merp.R.string.picking_wave_my_running);
        view.setVisibilityFilterLayout(View.INVISIBLE);
        view.setVisibilityHeaderLayout(View.GONE);
        view.setEmptyDataMessage(com.bririzo.merp.R.string.empty_list_message_for_claim);
        view.initList();
    }

    @Override
    public int getActionBarTitle() {
        return com.bririzo.merp.R.string.returns_menu;
    }

    @Override
    public int getMenuResource() {
        return com.bririzo.merp.R.menu.menu_search;
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Returning false leaves every menu item unhandled by this presenter.
        return false;
    }

    @Override
    public void onItemClick(Claim model, boolean longClick) {
        // Short and long taps are treated alike.
        view.transferToCreationClaimScreen(model);
    }

    @Override
    public void onPerformAction(Claim model, int action) {
        switch (action) {
            case ACTION_START:
                view.transferToBatchPickingDetailsScreen(model.getId().longValue());
                break;
            case ACTION_PRINT:
                view.printPicking(model);
                break;
        }
    }

    @Override
    public void loadData(int offset, int limit, boolean refresh) {
        super.loadData(offset, limit, refresh);

        // The refresh flag doubles as the clear flag, so a refresh replaces the list while paging
        // appends; the second callback only stops the loading and pull-to-refresh indicators.
        repository.loadClaims(getDomain(),
                new ErpPageController(offset, limit, ""),
                batches -> generateClaimList(batches, refresh),
                () -> {
                    view.hideLoading();
                    view.setRefreshing(false);
                });
    }

    @Override
    public List<Object> getDomain() {
        List<Object> domainList = new ArrayList<>(domain);
        // With search text the terms form a prefix list in which each "|" joins the two terms
        // after it; for "abc" the three bars give invoice_id OR partner_id OR code OR name
        // matching "abc" through iLike.
        if (!ValueHelper.isEmpty(searchText)) {
            domainList.add("|");
            domainList.add("|");
            domainList.add("|");
            domainList.add(OEDomain.iLike("invoice_id", searchText));
            domainList.add(OEDomain.iLike("partner_id", searchText));
            domainList.add(OEDomain.iLike("code", searchText));
            domainList.add(OEDomain.iLike("name", searchText));
        }
        // The stage pair always closes the list: stage New OR Awaiting Product Return, placed
        // beside the search group so both must hold; with no search text it is the only filter.
        domainList.add("|");
        domainList.add(OEDomain.eq("stage_id.name", "New"));
        domainList.add(OEDomain.eq("stage_id.name", "Awaiting Product Return"));
        return domainList;
    }

    private void generateClaimList(List<Claim> claims, boolean clear) {
        // An empty page during a search ends loading without changing visibility; a refreshed
        // search with no hits shows an empty list rather than the previous results.
        if (ValueHelper.isEmpty(claims) && !ValueHelper.isEmpty(searchText)) {
            view.hideLoading();
            view.setRefreshing(false);
            if (clear) {
                this.data = new ArrayList<>();
                displayData();
            }
            return;
        }
        if (clear) this.data = new ArrayList<>();
        data.addAll(claims);

        // Only a non-empty page turns loading back on; an empty page without a search falls
        // through, keeping data as it was, or empty on refresh, and just redraws.
        if (claims.size() > 0) view.setLoading(true);

        if (data.size() != 0) {
            view.setVisibilityHeader(View.GONE);
            view.setListVisibility(View.VISIBLE);
            view.setVisibilityFabTitle(View.GONE);
        }
        displayData();
    }

    @Override
    public void onClickFab() {
        super.onClickFirstFab();
        // Passing null opens the creation screen without an existing claim.
        view.transferToCreationClaimScreen(null);
    }

    @Override
    public void onClickSecondFab() {
        super.onClickSecondFab();
        view.transferToCreationBatchScreen(WaveCreationMode.MODE_PICKING_WAVE);
    }
}
