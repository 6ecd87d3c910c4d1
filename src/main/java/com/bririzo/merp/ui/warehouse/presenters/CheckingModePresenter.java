/*
 * Drives a re-check screen where a user picks a stock picking or a manufacturing order, loads its
 * operation lines, and compares scanned quantities against the done quantities. Scan results flow
 * through processScanResult to handlers that either update matching lines in the view or add new
 * lines. Loading a document runs a chain of callbacks: operation lines, then products, then,
 * depending on server version, stock moves and lots, before the view gets the adapter. The
 * currently loaded document, the operation list, the picking types and the filter are shared state
 * used by every domain builder and by the validation report. The constructor starts loading
 * picking types asynchronously, so domain and filter decisions made before that callback see an
 * empty type list.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.text.Html;

import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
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
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.CheckingModeView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Holds at most one document at a time through handlePicking and handleMrpProduction, each of
 * which clears the other. Most work is asynchronous and ends in view callbacks rather than return
 * values.
 */
public class CheckingModePresenter {
    /**
     * Used for operation, product, move and lot requests; the picking, manufacturing order and
     * picking type list loads fetch the data service from the singleton again instead.
     */
    private final ErpDataService mService;
    /**
     * Empty until loadPickingTypes succeeds and replaces it. loadData and every filter-based
     * domain pass this list, so early calls work with no types.
     */
    private List<StockPickingType> pickingTypes = new ArrayList<>();
    private List<StockPicking> stockPickings = new ArrayList<>();
    private List<MrpProducation> mrpProductions = new ArrayList<>();
    /**
     * Replaced as a whole by loadPackOperations and updatePackOperationList, never edited in place
     * here except by mergeEqualsLines summing into kept lines. The scan handlers stream over it,
     * so it must not be null when a scan arrives.
     */
    protected List<PackOperation> mPackOperations;
    protected final CheckingModeView mView;

    /**
     * Package-private so subclasses and helpers in this package can read the current document
     * directly; null when no picking is loaded.
     */
    StockPicking stockPicking;
    MrpProducation mrpProduction;

    /**
     * May start null; loadPickingTypes then builds a default filter once the types arrive.
     */
    private StockPickingFilter mFilter;

    /**
     * Calls loadPickingTypes last, so the view must already accept showLoading when the presenter
     * is constructed.
     */
    public CheckingModePresenter(CheckingModeView view, @Nullable StockPickingFilter filter) {
        mService = ErpService.getInstance().getDataService();
        mView = view;
        mFilter = filter;
        mPackOperations = new ArrayList<>();
        loadPickingTypes();
    }

    /**
     * A null record means the barcode lookup found nothing, and the toast includes the scanned id.
     * A type with no matching case is ignored. The qty argument is only used for product scans.
     * For transfers and manufacturing orders, expectedBarcodeScan is passed as a callback and runs
     * inside the apply method just before the view starts the document, rather than up front as in
     * the other cases.
     */
    public void processScanResult(String id, int type, ErpRecord data, Float qty) {
        if (data == null) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, id));
            return;
        }
        switch (type) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                Events.eventOrderRecheck("scan_packaging");
                mView.expectedBarcodeScan();
                applyPackaging(new ProductPackaging(data));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                Events.eventOrderRecheck("scan_product");
                mView.expectedBarcodeScan();
                applyProduct(new ProductVariant(data), qty);
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                Events.eventOrderRecheck("scan_lot");
                mView.expectedBarcodeScan();
                applyLotSerial(new StockProductionLot(data));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING:
                Events.eventOrderRecheck("scan_transfer");
                applyPicking(new StockPicking(data), mView::expectedBarcodeScan);
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_MANUFACTURING_ORDER:
                Events.eventOrderRecheck("scan_mo");
                applyMrpProduction(new MrpProducation(data), mView::expectedBarcodeScan);
                break;
        }
    }

    /**
     * The dialog result comes back through updateQty, which only forwards the new value to the
     * view.
     */
    public void onItemClick(PackOperation operation) {
        mView.showSetQtyDialog(operation);
    }

    public void updateQty(PackOperation operation, float qty) {
        mView.updateItemQty(operation, qty);
    }

    public void onClickTransferBtn() {
        mView.callManualPickingSearch();
    }

    /**
     * The body is built from the list the view passes in, not from mPackOperations, so it reflects
     * the quantities currently shown.
     */
    public void onClickValidateBtn(List<PackOperation> operations) {
        showSendReportDialog(getMessageBody(operations));
    }

    /**
     * The report model name follows which document is loaded. With neither loaded, no dialog is
     * shown and the body is dropped.
     */
    private void showSendReportDialog(String body) {
        if (stockPicking != null) {
            mView.showReportDialog("stock.picking", stockPicking.getId(), body);
        } else if (mrpProduction != null) {
            mView.showReportDialog("mrp.production", mrpProduction.getId(), body);
        }
    }

    /**
     * Builds plain text for the report. An empty list or a list with no discrepancies gives the
     * positive title (HTML stripped by Html.fromHtml(...).toString()) followed by a fixed second
     * string. Otherwise it gives the negative title plus one block per mismatched line: the
     * product name, optional lot, package, owner and location lines, and the difference computed
     * as scanned minus done. For example, 3 scanned against 5 done gives -2.
     */
    private String getMessageBody(List<PackOperation> operations) {
        if (operations.isEmpty() || areAllItemsHaveZeroDiscrepancies(operations)) {
            String messageTop = Html.fromHtml(mView.getString(R.string.checking_mode_result_chatter_title_positive_case)).toString();
            String messageBottom = mView.getString(R.string.no_items_left_odoo_version);
            return messageTop.concat(messageBottom);
        }
        String messageTop = Html.fromHtml(mView.getString(R.string.checking_mode_result_chatter_title_negative_case)).toString();
        String res = "";
        for (PackOperation items : operations) {
            // Lines whose scanned and done quantities are equal add nothing to the body.
            if (items.getQtyScanned() != items.getDoneQTY()) {
                res = res.concat(items.getProduct().getValue());
                res = res
                        .concat(items.getLot() != null ? "\n" + mView.getString(R.string.label_lot_sn) + " : " + items.getLot().getValue() : "")
                        .concat(items.getSourcePackage() != null ? "\n" + mView.getString(R.string.source_package) + " : " + items.getSourcePackage().getValue() : "")
                        .concat(items.getOwner() != null ? "\n" + mView.getString(R.string.label_owner) + " : " + items.getOwner().getValue() : "")
                        .concat(items.getDestination() != null ? "\n" + mView.getString(R.string.source_location) + " : " + items.getLocation().getValue() : "")
                        .concat("\n" + mView.getString(R.string.difference) + " : ")
                        .concat(ValueHelper.floatToString(items.getQtyScanned() - items.getDoneQTY()) + "\n");
            }
        }
        return messageTop.concat(res);
    }

    /**
     * Uses exact equality of the two quantities, so any fractional difference counts as a
     * discrepancy.
     */
    private boolean areAllItemsHaveZeroDiscrepancies(List<PackOperation> operations) {
        return operations.stream().allMatch(t -> t.getQtyScanned() == t.getDoneQTY());
    }


    /**
     * Fetches one picking by id. On a non-empty result the loading indicator stays up, because
     * handlePicking continues into loadPackOperations, which hides it. An empty result, a
     * transport failure or a server error hides it immediately.
     */
    public void loadPicking(ErpId id) {
        mView.showLoading();
        mService.loadModelData("stock.picking", Collections.singletonList(id), StockPicking.fields(StockPicking.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    if (response != null && !ValueHelper.isEmpty(response.getResult())) {
                        // Only the first record is used, and no after-load callback is passed.
                        handlePicking(new StockPicking(response.getResult().get(0)), null);
                    } else {
                        mView.hideLoading();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String responseString) {
                    mView.hideLoading();
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    mView.hideLoading();
                }
            });
    }

    /**
     * Mirrors loadPicking for manufacturing orders, with the same loading-indicator rules.
     */
    public void loadMrpProduction(ErpId id) {
        mView.showLoading();
        mService.loadModelData("mrp.production", Collections.singletonList(id), MrpProducation.fields(MrpProducation.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    if (response != null && !ValueHelper.isEmpty(response.getResult())) {
                        handleMrpProduction(new MrpProducation(response.getResult().get(0)), null);
                    } else {
                        mView.hideLoading();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String responseString) {
                    mView.hideLoading();
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    mView.hideLoading();
                }
            });
    }

    /**
     * Convenience overload with no callback.
     */
    public void applyPicking(StockPicking stockPicking) {
        applyPicking(stockPicking, null);
    }

    /**
     * Does not store the picking or load its lines; it only runs the callback and asks the view to
     * start the picking by id. A null picking skips both, so the callback does not run either.
     */
    public void applyPicking(StockPicking stockPicking, @Nullable Runnable onSuccess) {
        if (stockPicking != null) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            mView.startStockPicking(stockPicking.getId());
        }
    }

    /**
     * Same contract as applyPicking, for manufacturing orders.
     */
    public void applyMrpProduction(MrpProducation mrpProduction, @Nullable Runnable onSuccess) {
        if (mrpProduction != null) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            mView.startManufacturingOrder(mrpProduction.getId());
        }
    }

    /**
     * Clears the manufacturing order before setting the picking, so the operation domain, report
     * model and toolbar subtitle all refer to the picking. The operation load starts last because
     * its domain reads this field.
     */
    private void handlePicking(StockPicking stockPicking, @Nullable Runnable onSuccess) {
        mView.hideFilterLayout();
        mView.updateToolbarSubtitle(stockPicking.getName());
        mrpProduction = null;
        this.stockPicking = stockPicking;
        loadPackOperations(onSuccess);
    }

    /**
     * Mirror of handlePicking: clears the picking so getDomainForOperationsSearch takes the
     * manufacturing order branch.
     */
    private void handleMrpProduction(MrpProducation mrpProduction, @Nullable Runnable onSuccess) {
        mView.hideFilterLayout();
        mView.updateToolbarSubtitle(mrpProduction.getName());
        stockPicking = null;
        this.mrpProduction = mrpProduction;
        loadPackOperations(onSuccess);
    }

    /**
     * Lets the view push its edited list back, so later scans and refreshUI work on the same list
     * the view shows.
     */
    public void updatePackOperationList(List<PackOperation> operationList) {
        mPackOperations = operationList;
    }

    /**
     * Restores the subtitle and the list from the stored state. With no document loaded it only
     * hides the list and returns. With a document but no operations, the list is hidden while the
     * subtitle stays.
     */
    public void refreshUI(){
        if (stockPicking != null) {
            mView.hideFilterLayout();
            mView.updateToolbarSubtitle(stockPicking.getName());
        }else if (mrpProduction != null){
            mView.hideFilterLayout();
            mView.updateToolbarSubtitle(mrpProduction.getName());
        }else {
            mView.setListVisibility(false);
            return;
        }
        if (!ValueHelper.isEmpty(mPackOperations)){
            mView.setAdapter(mPackOperations);
            mView.setListVisibility(true);
        } else {
            mView.setListVisibility(false);
        }

    }

    /**
     * Pages of 20 pickings filtered by getDomainForPickings. setLoading(true) is only called when
     * the page returned records. Each page builds a new list, copying the previous pages unless
     * isResetList is set, so the adapter always receives a fresh list reference.
     */
    private void loadPickings(int page, boolean isResetList) {
        mView.showLoading();
        ErpPageController controller = new ErpPageController(page, 20, "");
        ErpService.getInstance().getDataService().loadData("stock.picking", StockPicking.fields(StockPicking.getFields()),
                null, getDomainForPickings(), controller, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response.getResult().getRecords().size() > 0) {
                            mView.setLoading(true);
                        }
                        if (isResetList) {
                            stockPickings = new ArrayList<>();
                        }
                        ArrayList<StockPicking> list = new ArrayList<>(stockPickings);
                        list.addAll(ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking.converter()));
                        stockPickings = list;
                        mView.setPickingAdapter(ListType.CHECKING_MODE, stockPickings);
                        mView.setListVisibility(true, true);
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Same paging as loadPickings, but it checks the response for nulls and clears and appends to
     * the existing list in place. When the response or its records are missing, the adapter is
     * left unchanged.
     */
    private void loadManufacturingOrders(int page, boolean reset) {
        mView.showLoading();
        ErpPageController controller = new ErpPageController(page, 20, "");
        ErpService.getInstance().getDataService().loadData("mrp.production", MrpProducation.fields(MrpProducation.getFields()),
                null, getDomainForManufacturings(), controller, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response != null && response.getResult() != null && response.getResult().getRecords() != null) {
                            List<MrpProducation> list = ValueHelper.convertRecords(response.getResult().getRecords(), MrpProducation.converter());
                            if (!list.isEmpty()) {
                                mView.setLoading(true);
                            }
                            if (reset) {
                                mrpProductions.clear();
                            }
                            mrpProductions.addAll(list);
                            mView.setManufacturingsAdapter(mrpProductions);
                            mView.setListVisibility(true, true);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Manufacturing orders are listed only when a filter exists and it reports that only
     * manufacturing picking types are selected among pickingTypes. Every other case, including a
     * null filter, lists pickings.
     */
    public void loadData(int page, boolean reset) {
        if (mFilter != null && mFilter.isOnlyManufacturingPickingTypesSelected(pickingTypes)) {
            loadManufacturingOrders(page, reset);
        } else {
            loadPickings(page, reset);
        }
    }


    /**
     * A picking takes precedence over a manufacturing order; with neither loaded it returns an
     * empty string.
     */
    public String getToolbarSubtitle() {
        if (stockPicking != null) {
            return stockPicking.getName();
        }
        if (mrpProduction != null) {
            return mrpProduction.getName();
        }
        return "";
    }

    public StockPicking getStockPicking() {
        return stockPicking;
    }

    public MrpProducation getMrpProduction() {
        return mrpProduction;
    }

    /**
     * Without a filter the domain is empty, so the server applies no constraint.
     */
    private Object[] getDomainForPickings() {
        List<Object> domain = new ArrayList<>();
        if (mFilter != null) {
            domain.addAll(mFilter.getDomain(pickingTypes));
        }
        return domain.toArray();
    }

    /**
     * Returns an empty domain without a filter, matching getDomainForPickings.
     */
    private Object[] getDomainForManufacturings() {
        if (mFilter != null) {
            return mFilter.getDomainForCheckingModeManufacturings(pickingTypes).toArray();
        }
        return new Object[]{};
    }

    /**
     * On V13 servers with allowed company ids, picking types are limited to those companies: the
     * "in" term is wrapped in a list inside a singleton list. Otherwise there is no domain. All
     * types are fetched in one unlimited, unsorted request. A filter passed to the constructor is
     * kept as is; only a missing one gets a default filter with ASSIGNED and DONE states.
     */
    private void loadPickingTypes() {
        List<ErpId> allowedCompaniesIds = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        List<Object> domain = ErpService.getInstance().isV13() && !ValueHelper.isEmpty(allowedCompaniesIds) ?
                Collections.singletonList(Arrays.asList(OEDomain.in("company_id", allowedCompaniesIds))) :
                Collections.emptyList();
        mView.showLoading();
        ErpService.getInstance().getDataService().loadData("stock.picking.type", StockPickingType.fields(StockPickingType.getFields()), null,
                domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        pickingTypes = ValueHelper.convertRecords(response.getResult().getRecords(), StockPickingType.converter());
                        if (mFilter == null) {
                            mFilter = new StockPickingFilter(pickingTypes);
                            mFilter.setDefaultState(new ArrayList<>(Arrays.asList(
                                    StockPickingState.ASSIGNED,
                                    StockPickingState.DONE
                            )));
                        }
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Selects the operation lines of the loaded document. For a manufacturing order with no moves
     * the term becomes move id equal to 0 instead of being left out, so the domain does not fall
     * back to quantity terms alone, which would match every line. On SaaS 18.2 and higher, lines
     * need a positive quantity and picked set. Older servers filter on the done-quantity field,
     * and V17 servers without qty_done on the model also require picked.
     */
    private Object[] getDomainForOperationsSearch() {
        List<Object> domain = new ArrayList<>();
        if (stockPicking != null) {
            domain.add(OEDomain.eq("picking_id", stockPicking.getId()));
        } else if (mrpProduction != null) {
            List<ErpId> idList = mrpProduction.getMoveId();
            if (!ValueHelper.isEmpty(idList)) {
                domain.add(OEDomain.in(PackOperation.getFieldMoveId(), idList));
            } else {
                domain.add(OEDomain.eq(PackOperation.getFieldMoveId(), 0));
            }
        }
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            domain.add(OEDomain.gt("quantity", 0));
            domain.add(OEDomain.eq("picked", true));
        } else {
            domain.add(OEDomain.gt(PackOperation.getFieldDoneQty(), 0));
            if (ErpService.getInstance().isV17()
                    && !FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
                domain.add(OEDomain.eq("picked", true));
            }
        }
        return domain.toArray();
    }

    /**
     * Loads all lines of the current document sorted by result package, then products for them.
     * SaaS 18.2 and higher stop there. 18.0 and higher also load moves for packaging and then lots
     * for life dates. Older servers load moves for packaging only. Every branch hides loading, may
     * merge equal lines, sets the adapter and then runs onSuccess, in that order. A failed line or
     * product request hides loading without calling onSuccess.
     */
    protected void loadPackOperations(@Nullable Runnable onSuccess) {
        mView.showLoading();
        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        controller.setSort("result_package_id DESC");
        mService.loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, getDomainForOperationsSearch(), controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // The converted list replaces the previous operations before enrichment,
                        // so scans arriving mid-chain see lines without products.
                        mPackOperations = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                        if (ErpService.getInstance().isVSaaS_18_0_AndHigher()
                                || ErpService.getInstance().isVSaaS_17_4_AndHigher()) {
                            // Merging happens before the product load so fewer ids are requested.
                            // Because mergeEqualsLines returns HashMap values, the server sort
                            // order is not kept after a merge.
                            mPackOperations = mergeEqualsLines(mPackOperations);
                        }
                        // Product ids are deduplicated by getOdooIds before the request.
                        loadProductsById(getOdooIds(mPackOperations, PackOperation::getProduct),
                                t -> {
                                    matchPackOperationsWithProducts(mPackOperations, t);
                                    if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                                        List<ErpId> moveIds = getOdooIds(mPackOperations, PackOperation::getMoveId);
                                        if (ErpService.getInstance().isVSaaS_18_0_AndHigher()) {
                                            loadStockMove(moveIds, moves -> {
                                                matchOperationsWithMoves(mPackOperations, moves);
                                                loadLots(
                                                        getOdooIds(mPackOperations, PackOperation::getLot),
                                                        lots -> {
                                                            matchOperationsWithLots(mPackOperations, lots);
                                                            mView.hideLoading();
                                                            // On a list that was already merged every key is
                                                            // unique, so merging again sums nothing and only
                                                            // reorders.
                                                            if (ErpService.getInstance().isVSaaS_17_4_AndHigher()) {
                                                                mPackOperations = mergeEqualsLines(mPackOperations);
                                                            }
                                                            mView.setAdapter(mPackOperations);

                                                            if (onSuccess != null) {
                                                                onSuccess.run();
                                                            }
                                                        }
                                                );
                                            });
                                        } else {
                                            loadStockMove(moveIds, newStock -> {
                                                // Same packaging match as matchOperationsWithMoves,
                                                // but lines without a move id are skipped
                                                // explicitly.
                                                for (PackOperation type : mPackOperations) {
                                                    ErpIdPair moveId = type.getMoveId();
                                                    if (moveId == null) {
                                                        continue;
                                                    }
                                                    for (StockMove stock : newStock) {
                                                        if (!ValueHelper.eq(stock, moveId)) {
                                                            continue;
                                                        }
                                                        type.setProductPackaging(stock.getProductPackagingId());
                                                        break;
                                                    }

                                                }
                                                mView.hideLoading();
                                                if (ErpService.getInstance().isVSaaS_17_4_AndHigher()) {
                                                    mPackOperations = mergeEqualsLines(mPackOperations);
                                                }
                                                mView.setAdapter(mPackOperations);

                                                if (onSuccess != null) {
                                                    onSuccess.run();
                                                }
                                            });
                                        }
                                    } else {
                                        mView.hideLoading();
                                        if (ErpService.getInstance().isVSaaS_17_4_AndHigher()) {
                                            mPackOperations = mergeEqualsLines(mPackOperations);
                                        }
                                        mView.setAdapter(mPackOperations);

                                        if (onSuccess != null) {
                                            onSuccess.run();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mView.hideLoading();
                    }
                });
    }

    // Distinct ids referenced by the given relation field of the operations
    private static List<ErpId> getOdooIds(List<PackOperation> operations, Function<PackOperation, ErpIdPair> field) {
        List<ErpId> ids = new ArrayList<>();
        for (PackOperation operation : operations) {
            ErpIdPair pair = field.apply(operation);
            // ids.contains relies on ErpId equality; ids keep first-seen order.
            if (pair != null && !ids.contains(pair.getKey())) {
                ids.add(pair.getKey());
            }
        }
        return ids;
    }

    /**
     * Requests product.product records whose id is in the list, all in one unlimited page. On a
     * server error it hides loading and never calls the consumer, which stops any callback chain
     * waiting on it.
     */
    protected void loadProductsById(List<ErpId> ids, Consumer<List<ProductVariant>> consumer) {
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.in("id", ids));
        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        mService.loadData("product.product", ProductVariant.fields(ProductVariant.getFields()),
                null, domain.toArray(), controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ProductVariant> variants = ValueHelper.convertRecords(response.getResult().getRecords(), ProductVariant::new);
                        consumer.accept(variants);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * The consumer runs only for a non-empty result, so an empty move list ends the chain without
     * updating the adapter. Loading is hidden in onFinish either way, and a server error also
     * shows a toast.
     */
    final void loadStockMove(final List<ErpId> idList, final Consumer<List<StockMove>> stockMoveConsumer) {
        mService.loadModelData("stock.move", idList, StockMove.fields(StockMove.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    if (!ValueHelper.isEmpty(response.getResult())) {
                        List<StockMove> list = ValueHelper.convertRecords(response.getResult(), StockMove.converter());
                        stockMoveConsumer.accept(list);
                    }
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    mView.showToast(mView.getString(R.string.toast_error));
                }

                @Override
                public void onFinish() {
                    mView.hideLoading();
                }
            });
    }

    /**
     * For each line, the first move equal to its move id, compared through ValueHelper.eq, sets
     * its packaging. Lines with no matching move keep their current packaging. Null lists are
     * ignored.
     */
    final void matchOperationsWithMoves(List<PackOperation> packOperations, List<StockMove> stockMoves) {
        if(packOperations == null || stockMoves == null) return;
        for (PackOperation type : packOperations) {
            ErpIdPair moveId = type.getMoveId();
            for (StockMove stock : stockMoves) {
                if (!ValueHelper.eq(stock, moveId)) {
                    continue;
                }
                type.setProductPackaging(stock.getProductPackagingId());
                break;
            }
        }
    }

    /**
     * A server error passes null to the consumer rather than skipping it, so the
     * loadPackOperations chain still reaches the adapter; matchOperationsWithLots ignores the
     * null.
     */
    final void loadLots(List<ErpId> ids, final Consumer<List<StockProductionLot>> consumer) {
        mService.loadModelData(StockProductionLot.getModel(), ids, StockProductionLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<StockProductionLot> lots = ValueHelper.convertRecords(response.getResult(), StockProductionLot::new);
                        consumer.accept(lots);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        consumer.accept(null);
                    }
                });
    }

    /**
     * Indexes lots by id for constant-time lookup. Collectors.toMap throws IllegalStateException
     * if two lots share an id. A line's life date is overwritten only when its lot is found and
     * has a life date.
     */
    final void matchOperationsWithLots(List<PackOperation> list, List<StockProductionLot> lots) {
        if(list == null || lots == null) return;
        Map<ErpId, StockProductionLot> map = lots.stream()
                .collect(Collectors.toMap(StockProductionLot::getId, l -> l));
        list.stream()
                .filter(t -> t != null && t.getLot() != null)
                .forEach(t -> {
                    StockProductionLot s = map.get(t.getLot().getKey());
                    if (s != null && s.getLifeDate() != null) {
                        t.setLifeDate(s.getLifeDate());
                    }
                });
    }

    /**
     * Lines with the same getClassID key collapse into the first one seen, whose done quantity
     * becomes the sum; the later lines are dropped. The kept operation is changed in place.
     * Example: two lines with the same product and lot and done quantities 2 and 3 become one line
     * with done 5. Scanned quantities are not summed.
     */
    final List<PackOperation> mergeEqualsLines(List<PackOperation> packOperations) {
        Map<String, PackOperation> map = new HashMap<>();
        for (PackOperation packOperation : packOperations) {
            String id = getClassID(packOperation);
            PackOperation parentOperation = map.get(id);
            if (parentOperation == null) {
                map.put(id, packOperation);
            } else {
                parentOperation.put(PackOperation.getFieldDoneQty(), parentOperation.getDoneQTY() + packOperation.getDoneQTY());
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * The key is built from the product display name, plus the lot key and the owner and source
     * package pair strings when present, joined by underscores. Lines that differ only in fields
     * outside the key merge.
     */
    private String getClassID(PackOperation packOperation) {
        return packOperation.getProduct().getValue()
                + (!ValueHelper.isEmpty(packOperation.getLot()) ? "_" + packOperation.getLot().getKey() : "")
                + (!ValueHelper.isEmpty(packOperation.getOwner()) ? "_" + packOperation.getOwner() : "")
                + (!ValueHelper.isEmpty(packOperation.getSourcePackage()) ? "_" + packOperation.getSourcePackage() : "");
    }

    /**
     * For each line, the first variant equal to its product reference is attached. Lines without a
     * match keep no variant.
     */
    final void matchPackOperationsWithProducts(List<PackOperation> packOperations, List<ProductVariant> variants) {
        for (PackOperation type : packOperations) {
            for (ProductVariant product : variants) {
                if (!ValueHelper.eq(type.getProduct(), product)) {
                    continue;
                }
                type.setProductVariant(product);
                break;
            }
        }
    }

    /**
     * Matches the scanned product to lines. With no line it adds a new line with the scanned
     * quantity, or 1 when qty is null. With one line it sends the new total to the view, rounded
     * to three decimals HALF_UP to drop float noise: for example 1.2 plus 0.35 gives 1.550. With
     * several lines it asks the user which line to update.
     */
    private void applyProduct(ProductVariant product, Float qty) {
        List<PackOperation> operations = mPackOperations.stream()
                .filter(pack -> ValueHelper.eq(product, pack.getProduct()))
                .collect(Collectors.toList());
        if (operations.size() == 0) {
            ErpRecord data = new ErpRecord();
            data.put("product_id", new ErpIdPair(product));
            PackOperation operation = new PackOperation(data);
            operation.setProductVariant(product);
            operation.setQtyScanned(qty != null ? qty : 1f);
            mView.addNewLine(operation);
            return;
        } else if (operations.size() == 1) {
            if (qty != null) {
                BigDecimal newQty = BigDecimal.valueOf(operations.get(0).getQtyScanned() + qty).setScale(3, RoundingMode.HALF_UP);
                mView.applyProduct(product, newQty.floatValue());
            } else {
                mView.applyProduct(product);
            }
            return;
        }

        // Uses the same key-against-id filter as getLinesNames, so the index chosen in the dialog
        // points at the same line in both lists.
        List<PackOperation> duplicates = mPackOperations.stream()
                .filter(pack -> ValueHelper.eq(pack.getProduct().getKey(), product.getId()))
                .collect(Collectors.toList());

        buildChooseLineDialog(product, (index) -> {
            PackOperation operation = duplicates.get(index);
            if (qty != null) {
                BigDecimal newQty = BigDecimal.valueOf(operation.getQtyScanned() + qty).setScale(3, RoundingMode.HALF_UP);
                mView.applyLine(operation, newQty.floatValue());
            } else {
                mView.applyLine(operation);
            }
        });
    }

    /**
     * The view shows one entry per matching line and calls the consumer back with the chosen
     * index.
     */
    private void buildChooseLineDialog(ProductVariant variant, Consumer<Integer> consumer) {
        mView.buildChooseLineDialog(variant.getName(), getLinesNames(variant), consumer);
    }

    /**
     * Each entry is the product name, followed by lot, owner and source package names on separate
     * lines when present, so lines of the same product can be told apart.
     */
    private List<String> getLinesNames(ProductVariant variant) {
        List<String> names = new ArrayList<>();
        List<PackOperation> operations = mPackOperations.stream()
                .filter(t -> ValueHelper.eq(t.getProduct().getKey(), variant.getId()))
                .collect(Collectors.toList());
        for (PackOperation t : operations) {
            String result = t.getProduct().getValue();
            if (t.getLot() != null) {
                result = result.concat("\n" + t.getLot().getValue());
            }
            if (t.getOwner() != null) {
                result = result.concat("\n" + t.getOwner().getValue());
            }
            if (t.getSourcePackage() != null) {
                result = result.concat("\n" + t.getSourcePackage().getValue());
            }
            names.add(result);
        }
        return names;
    }

    /**
     * A lot already on some line is handed to the view. Otherwise the lot's product is fetched and
     * a new line carrying both product and lot is added with quantity 1. Only the first returned
     * variant is used.
     */
    private void applyLotSerial(StockProductionLot lot) {
        boolean isProductScanned = mPackOperations.stream().anyMatch(t -> {
            if (!ValueHelper.isEmpty(t.getLot())) {
                return ValueHelper.eq(lot.getId(), t.getLot().getKey());
            }
            return false;
        });
        if (isProductScanned) {
            mView.applyLotSerial(lot);
        } else {
            mView.showLoading();
            loadProductsById(Collections.singletonList(lot.getProduct().getKey()), variants -> {
                mView.hideLoading();
                ErpRecord data = new ErpRecord();
                ProductVariant variant = variants.get(0);
                data.put("product_id", new ErpIdPair(variant));
                data.put("lot_id", new ErpIdPair(lot));
                PackOperation operation = new PackOperation(data);
                operation.setProductVariant(variant);
                operation.setQtyScanned(1f);
                mView.addNewLine(operation);
            });
        }

    }

    private void applyPackaging(ProductPackaging packaging) {
        mView.applyPackaging(packaging);
    }

    /**
     * Starts from the ready-and-done domain and adds the filter terms. The "|" prefix operator in
     * the domain joins the next two terms, so a search text matches either origin or name
     * case-insensitively.
     */
    public Object[] getDomainForSearchPicking(String constrain) {
        ArrayList<Object> domain = new ArrayList<>(Arrays.asList(StockPickingDomain.READY_AND_DONE.getDomain()));
        if (mFilter != null) {
            domain.addAll(mFilter.getDomain(pickingTypes));
        }
        domain.add("|");
        domain.add(OEDomain.iLike("origin", constrain));
        domain.add(OEDomain.iLike("name", constrain));
        return domain.toArray();
    }

    /**
     * With a filter, only the filter's terms are returned and the ready-and-done domain is not
     * added. Without one, the ready-and-done domain is used alone.
     */
    public Object[] getDomainForSearchPicking() {
        if (mFilter != null) {
            return mFilter.getDomain(pickingTypes).toArray();
        }
        return new ArrayList<>(Arrays.asList(StockPickingDomain.READY_AND_DONE.getDomain())).toArray();
    }

    /**
     * The view receives the live filter object together with the loaded types.
     */
    public void onClickFilter() {
        mView.openFilter(pickingTypes, mFilter, true);
    }

    /**
     * Always returns true, so the press counts as handled. With a document loaded, leaving
     * requires confirming the warning dialog; cancelling does nothing.
     */
    public boolean onBackPressed() {
        if (stockPicking == null && mrpProduction == null) {
            mView.onBack();
        } else {
            Events.eventOrderRecheck("exit_dialog");
            mView.showWarningDialog(
                    mView.getString(R.string.title_checking_mode_exit),
                    mView.getString(R.string.message_checking_mode_exit),
                    () -> {
                        Events.eventOrderRecheck("exit_dialog_confirm");
                        mView.onBack();
                    },
                    () -> {
                    }
            );
        }
        return true;
    }

    /**
     * Clears both documents but keeps mPackOperations, so refreshUI then only hides the list.
     */
    public void resetPicking() {
        stockPicking = null;
        mrpProduction = null;
    }

    public void onViewCreated() {
        // no need to use
    }

    public void onRfidResult(List<String> tagNumbers) {
        // no need to use
    }

    /**
     * Returns null, not an empty list.
     */
    public List<UnknownTagItem> getUnknownTagItems() {
        // no need to use
        return null;
    }
}
