/*
 * Shows a list of stock pickings (transfers) for one of four sources: a picking type, a scanned or
 * given search code, a single given picking, or the fixed picking ids of a wave. It moves the user
 * from that list to a details screen or into a transfer. Lists come through loadData, which builds
 * server domains from the filter, the search text and matching packaging products; on version 13
 * the current user's pickings are loaded first and the rest after them. Scans go through
 * callSearchPicking, which falls back to a pack-operation search when no picking matches. Choosing
 * a picking may recompute its pack operations, resolves its type and warehouse, and then opens
 * details or builds a StartTransferEvent from initial transfer data. Async callbacks change the
 * shared fields (pickingType, mWarehouse, pickingFilter, searchDomainList, isWaitResponse, data),
 * so results depend on the order in which responses arrive.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.MenuItem;
import android.view.View;

import com.annimon.stream.function.Consumer;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.FieldsUtilKt;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseTransferInitialDataUseCase;
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingUseCase;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl;
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository;
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl;
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeReassignGateKt;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelProvider;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.ViewModelKey;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.FlowUtilsKt;
import com.bririzo.merp.util.StartTransferEvent;
import com.bririzo.merp.util.StockPickingProcessingUtilKt;
import com.bririzo.merp.util.UiState;
import com.bririzo.merp.util.ValueHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlinx.coroutines.flow.Flow;

import static com.bririzo.merp.util.ValueHelper.floatToString;
import static com.bririzo.merp.util.ValueHelper.isEmpty;
import static com.bririzo.merp.util.ValueHelper.notNull;

public class StockPickingListPresenter extends ListPresenter<StockPicking, BaseListView> implements TransferPickingListener<StockPicking> {
    /**
     * Set by the second constructor or filled lazily by loadPickingType. It stays null in the
     * other constructors until a picking is opened. While null, domains carry no picking_type_id
     * clause and getSettings uses warehouse-zone settings instead of type settings.
     */
    private StockPickingType pickingType;
    /**
     * Filled asynchronously by loadWarehouse. While it is null, the settings menu item is not made
     * visible and onItemClick resolves a warehouse for each clicked picking.
     */
    private Warehouse mWarehouse;
    private StockPickingWave wave;
    /**
     * Holds "DESC" or "ASC". performSort toggles it, and getPageController applies it to priority
     * while ordering date and name in the opposite direction.
     */
    private String mSorting = "DESC";
    private boolean isAssignedToMe = true;
    /**
     * Number of entries in data that loadCurrentUserData put there. loadData subtracts it from the
     * page offset of the second, non-user query.
     */
    private int pickingWithUser = 0;
    /**
     * Holds the code passed to the second constructor, or the last text searched. It is reset to
     * an empty string after a successful picking search. setTitle shows it as the subtitle while
     * it is non-empty.
     */
    private String searchCode;
    /**
     * Picking chosen for validation in onPerformAction; finishValidate reads its name for the
     * success toast.
     */
    private StockPicking mActivePicking;
    private StockPickingFilter pickingFilter;
    private boolean isFilterCustom = false;
    private List<ErpId> pickingTypeIds;
    private List<StockPickingType> pickingTypes;
    /**
     * Domain of the last scan search. While it is non-empty, loadData ignores requests for pages
     * after the first, so paging does not append results of the normal list to search results.
     * onActivityResult clears it.
     */
    private List<Object> searchDomainList;
    private StockPickingDomain mStockPickingDomain;
    private StockPicking stockPicking;
    private List<ErpId> pickingIds;
    private List<ErpId> packagingProductIds;
    /**
     * Current session user. Version 13 uses it to split pickings into the user's own and the rest,
     * and version 14+ sorting uses it to group pickings. The wave constructor does not set it, so
     * it is null in that mode.
     */
    private ErpId assignedUser;
    /**
     * Guard against overlapping searches. While true, callSearchPicking and
     * callSearchPackOperation return without doing anything; every success and error path clears
     * it again.
     */
    private boolean isWaitResponse;

    /**
     * Set to the search code when a scan matches exactly one picking. It is passed to every
     * StockPickingDetailsViewModel factory built in openPickingDetails.
     */
    private String openItemByScannedCode = null;

    private final StockPickingDetailsRepository stockPickingDetailsRepository = new StockPickingDetailsRepositoryImpl();
    /**
     * The validate and initial-data use cases are built on the same stockPickingDetailsRepository
     * instance declared just above.
     */
    private final ValidateStockPickingUseCase validateStockPickingUseCase = new ValidateStockPickingUseCase(new WarehouseServiceAsync(), stockPickingDetailsRepository, new PackOperationsRepositoryImpl());
    private final GetWarehouseTransferInitialDataUseCase getWarehouseTransferInitialDataUseCase = new GetWarehouseTransferInitialDataUseCase(stockPickingDetailsRepository);


    /**
     * Opens one given picking: onActivityCreated calls pickingSelected with
     * transferToDetailsScreen false instead of loading a list. pickingType stays null until
     * loadPickingType fills it.
     */
    public StockPickingListPresenter(BaseListView view, InternalTransferRepository repository, StockPicking stockPicking, StockPickingDomain stockPickingDomain) {
        this.view = view;
        this.repository = repository;
        this.stockPicking = stockPicking;
        this.mStockPickingDomain = stockPickingDomain;
        this.assignedUser = ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId());
    }

    /**
     * Builds a list bound to one picking type. A non-null code makes onActivityCreated run a scan
     * search instead of the normal load, and non-empty pickingTypeIds make it load those types
     * first to build the filter.
     */
    public StockPickingListPresenter(BaseListView view, InternalTransferRepository repository, StockPickingType pickingType, List<ErpId> pickingTypeIds, StockPickingDomain stockPickingDomain, String code) {
        this.view = view;
        this.repository = repository;
        this.pickingType = pickingType;
        this.mStockPickingDomain = stockPickingDomain;
        this.searchCode = code;
        this.pickingTypeIds = pickingTypeIds;
        this.assignedUser = ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId());
    }

    /**
     * Wave mode. Because pickingIds is non-null, loadData goes through loadPickingsById, and the
     * state, header, refresh, sort, settings and search controls are hidden.
     */
    public StockPickingListPresenter(BaseListView view, InternalTransferRepository repository, List<ErpId> pickingIds, StockPickingWave wave) {
        this.view = view;
        this.repository = repository;
        this.pickingIds = pickingIds;
        this.wave = wave;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.initStateFilter(getStateFilter());
        view.setVisibilityHeader(View.GONE);

        // When the screen starts from a search code, pull-to-refresh is turned off, because a
        // refresh would replace the search result with the normal list.
        if (searchCode != null) {
            view.setEnableRefreshing(false);
        }
        view.setTextFilterView(StockPickingState.ASSIGNED.getResource());
        view.setVisibilityFabMenu(View.GONE);
        // A wave shows a fixed set of pickings, so the state selector, header and refresh are all
        // removed.
        if (pickingIds != null) {
            view.setVisibilityStateLayout(View.GONE);
            view.setVisibilityHeaderLayout(View.GONE);
            view.setEnableRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated() {
        // Whichever path is taken below, this runnable runs once. With picking types it runs after
        // they load, on success and on error; otherwise it runs right away. So pickingFilter is
        // settled before the first search or load reads it.
        Runnable afterFilterSetting = () -> {
            // The local copy keeps the starting code for the onSuccess check, because
            // callSearchPicking overwrites the field and resets it to an empty string after
            // results arrive.
            String searchCode = this.searchCode;
            if (searchCode != null) {
                view.setLoading(false);
                callSearchPicking(searchCode, () -> {
                    // An empty starting code still runs the search, but it does not re-arm the
                    // barcode scanner.
                    if (!ValueHelper.isEmpty(searchCode)) {
                        view.expectedBarcodeScan();
                    }
                });
            } else if (stockPicking != null) {
                pickingSelected(stockPicking, false);
            } else {
                super.onActivityCreated();
            }

            // The warehouse is loaded after the first search or load has started, on every path.
            // Its result only refreshes the options menu.
            loadWarehouse();
        };

        if (!isEmpty(pickingTypeIds)) {
            view.showLoading();
            repository.loadPickingTypes(pickingTypeIds, pickingTypes -> {
                view.hideLoading();
                this.pickingTypes = pickingTypes;

                // Filter settings are keyed by the picking type id as a string. A matching
                // WarehouseOperationsFilter is turned into a StockPickingFilter, and the current
                // type's name is added to it as a checked stock-type item.
                ErpId pickingTypeId = getStockPickingTypeId();
                StockPickingFilter filter = null;
                if (pickingTypeId != null && !ValueHelper.isEmpty(pickingTypes)) {
                    VentorFilterSettings ventorFilterSettings = view.getVentorFilterSettings(pickingTypes);
                    if (ventorFilterSettings != null) {
                        Map<String, VentorFilterSettings.WarehouseOperationsFilter> warehouseOperationsFilterMap =
                                ventorFilterSettings.getWarehouseOperationsFilters();
                        if (!ValueHelper.isEmpty(warehouseOperationsFilterMap)) {
                            VentorFilterSettings.WarehouseOperationsFilter warehouseOperationsFilter = warehouseOperationsFilterMap.get(pickingTypeId.stringValue());
                            if (warehouseOperationsFilter != null) {
                                filter = StockPickingFilter.fromWarehouseOperationsFilter(warehouseOperationsFilter);
                            }
                        }
                    }
                }
                if (filter != null) {
                    if (this.pickingType != null) {
                        FilterItem filterItem = new FilterItem(this.pickingType.getName());
                        filterItem.setChecked(true);
                        filter.addStockTypes(Collections.singletonList(filterItem));
                    }

                    setPickingFilter(filter);
                } else {
                    // With no saved operations filter for this type, the favorite filter is used.
                    // setPickingFilter drops a null filter, and drops any filter while pickingType
                    // is null.
                    setPickingFilter(view.getFavoriteFilter());
                }

                afterFilterSetting.run();
            }, () -> {
                view.hideLoading();
                afterFilterSetting.run();
            });
        } else {
            afterFilterSetting.run();
        }
    }

    /**
     * A filter is stored only when both it and pickingType are non-null. The filter label switches
     * to the by-filter title only when the filter's states differ from the default.
     */
    public void setPickingFilter(StockPickingFilter filter) {
        if (filter != null && pickingType != null) {
            this.pickingFilter = filter;
            if (filter.stockPickingStatesDifferFromDefault()) {
                view.setTextFilterView(R.string.title_state_by_filter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // Clearing the scan-search domain lets loadData page normally again after returning from
        // another screen.
        searchDomainList = null;
    }

    @Override
    public void onResume() {
        setTitle();
    }

    @Override
    public void handleScannedCode(String scannedCode) {
        // The scanner is re-armed only once a search result needs it: exactly one match, several
        // matches, or pack operations found.
        callSearchPicking(scannedCode, view::expectedBarcodeScan);
    }

    @Override
    public void handleScannedGS1Code(BaseScannerFragment.GS1BarcodeWrapper barcode) {
        // The product field of a GS1 code is preferred; the package field is used only when the
        // product field is missing.
        String code = barcode.getProductField() != null ? barcode.getProductField() : barcode.getPackageField();
        if (code != null) {
            view.eventPickingList("search_picking_by_gs1");
            callSearchPicking(code, view::expectedBarcodeScan);
        } else {
            view.showToast(R.string.search_result_empty);
        }
    }

    /**
     * On success the warehouse is stored and the menu is invalidated, so prepareMenu can show the
     * settings item. Both failure callbacks are empty, so mWarehouse then stays null. Without a
     * warehouse on the type, only the menu is refreshed.
     */
    private void loadWarehouse() {
        if (pickingType != null && pickingType.getWarehouse() != null) {
            repository.loadWarehouse(pickingType.getWarehouse().getKey(), mWarehouse -> {
                StockPickingListPresenter.this.mWarehouse = mWarehouse;
                view.invalidateOptionsMenu();
            }, () -> {}, () -> {});
        } else {
            view.invalidateOptionsMenu();
        }
    }

    /**
     * Turns barcode search text into the ids of products whose packaging matches it. On 18.2+ it
     * searches product UoM records that have a product and a barcode like the text. Otherwise it
     * searches packagings by barcode when that field exists, or else by name. Entries without a
     * product are dropped, and duplicates are removed in first-seen order; for example, packagings
     * for products 5, 5 and 7 give [5, 7].
     */
    private void loadProductPackaging(String searchText, Consumer<List<ErpId>> onSuccess, Runnable onError) {
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            List<Object> domain = new ArrayList<>();
            domain.add(OEDomain.neq("product_id", false));
            domain.add(OEDomain.iLike("barcode", searchText));
            repository.loadProductUoMs(domain, products -> onSuccess.accept(products.stream()
                    .filter(packaging -> notNull(packaging.getProduct()))
                    .map(packaging -> packaging.getProduct().getKey())
                    .distinct()
                    .collect(Collectors.toList())), onError);
        } else {
            List<Object> domain = new ArrayList<>();
            if (FieldsProvider.getInstance().isContainsField(ProductPackaging.getModelForDeliveryPackage(), "barcode")) {
                domain.add(OEDomain.iLike("barcode", searchText));
            } else {
                domain.add(OEDomain.iLike("name", searchText));
            }

            repository.loadProductPackaging(domain, products -> onSuccess.accept(products.stream()
                    .filter(product -> notNull(product.getProduct()))
                    .map(product -> product.getProduct().getKey())
                    .distinct()
                    .collect(Collectors.toList())), onError);
        }
    }

    /**
     * Runs only when no search is pending. The packaging lookup runs first; if it fails it is
     * treated as an empty list, so the picking search still runs.
     */
    public void callSearchPicking(String text, Runnable onSuccess) {
        if (!isWaitResponse) {
            searchCode = text;
            Trace myTrace = FirebasePerformance.startTrace("StockPickingListPresenter.callSearchPicking");
            Consumer<List<ErpId>> onPackagingLoaded = packagingProductIds -> {
                isWaitResponse = true;

                // These clauses are ORed together below, so a picking matches if any one of
                // product, name, origin, location (and the version-dependent extras) is like the
                // text.
                List<Object> domain = new ArrayList<>();
                domain.add(OEDomain.iLike("product_id", text));
                domain.add(OEDomain.iLike("name", text));
                domain.add(OEDomain.iLike("origin", text));
                domain.add(OEDomain.iLike("location_id", text));

                if (ErpService.getInstance().isV18andHigher() && FieldsUtilKt.isAdditionalBarcodesInstalled()) {
                    domain.add(OEDomain.iLike("product_id.barcode_ids", text));
                }

                // Products whose packaging barcode matched become one more alternative, so
                // scanning a packaging barcode finds pickings of that product.
                if (!ValueHelper.isEmpty(packagingProductIds)) {
                    view.eventPickingList("scan_packaging");
                    domain.add(OEDomain.in("product_id", packagingProductIds));
                }
                if (ErpService.getInstance().isV16AndHigher()) {
                    domain.add(OEDomain.iLike(String.join(".", "move_line_ids", "package_id", "name"), text));
                    domain.add(OEDomain.iLike(String.join(".", "move_line_ids", "result_package_id", "name"), text));
                }

                view.showLoading();

                // The OR block is then ANDed with a state restriction. The filter's full state
                // domain is used when present; otherwise a single state is used, taken from the
                // filter or defaulting to ASSIGNED.
                Object[] searchArgs = OEDomain.or(domain);
                if (pickingFilter != null && pickingFilter.getPickingStateDomain() != null) {
                    searchArgs = OEDomain.join(searchArgs, pickingFilter.getPickingStateDomain().toArray());
                } else {
                    StockPickingState state = StockPickingState.ASSIGNED;
                    if (pickingFilter != null && pickingFilter.getOneState() != null) {
                        state = pickingFilter.getOneState();
                    }

                    if (StockPickingFilter.getStateDomain(state) != null) {
                        searchArgs = OEDomain.join(searchArgs, OEDomain.create(StockPickingFilter.getStateDomain(state)));
                    }
                }
                // Restricting to the current picking type is optional. The final domain is kept in
                // searchDomainList, which also stops loadData from paging past the first page.
                searchDomainList = Arrays.asList(pickingType != null ? OEDomain.join(searchArgs, OEDomain.create(OEDomain.eq("picking_type_id", pickingType.getId()))) : searchArgs);
                loadStockPickingWO(searchDomainList,
                        ErpPageController.unlimitedUnsorted(),
                        pickings -> {
                            // The number of results picks the outcome: exactly one match opens
                            // that picking, none falls back to a pack-operation search, and more
                            // than one shows a list.
                            if (pickings.size() == 1) {
                                StockPicking picking = pickings.get(0);
                                openItemByScannedCode = searchCode;
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                                // Without a known warehouse or picking type, the picking's own
                                // type and warehouse are loaded. That lets the details-first
                                // choice follow that warehouse's settings; if either is missing,
                                // only the loading indicator is hidden.
                                if (mWarehouse == null || pickingType == null) {
                                    ErpIdPair erpIdPair = picking.getPickingType();
                                    if (!ValueHelper.isEmpty(erpIdPair)) {
                                        repository.loadPickingType(erpIdPair.getKey(), pickingType -> {
                                            ErpIdPair warehouseErpId = pickingType.getWarehouse();
                                            if (!ValueHelper.isEmpty(warehouseErpId)) {
                                                repository.loadWarehouse(warehouseErpId.getKey(), warehouse -> {
                                                            pickingSelected(picking, !isOpenDetailsScreenFirst(warehouse, pickingType));
                                                            view.hideLoading();
                                                            view.eventPickingList("scan_start");
                                                        },
                                                        view::hideLoading, () -> {});
                                            } else {
                                                view.hideLoading();
                                            }
                                        }, view::hideLoading);
                                    } else {
                                        view.hideLoading();
                                    }
                                } else {
                                    pickingSelected(picking, !isOpenDetailsScreenFirst());
                                    view.hideLoading();
                                    view.eventPickingList("scan_start");
                                }
                            } else if (pickings.size() == 0) {
                                // The flag is cleared first because callSearchPackOperation
                                // returns without doing anything while it is set.
                                isWaitResponse = false;
                                callSearchPackOperation(text, onSuccess);
                            } else {
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                                // Several matches are grouped by which field contains the text. A
                                // filter with more than one state only shows them; otherwise
                                // checkingReadyTransfer may open the single ready picking
                                // directly.
                                data = pickings;
                                data = sortPickings(data, text);

                                if (pickingFilter != null && !ValueHelper.isEmpty(pickingFilter.getPickingStateDomain()) && pickingFilter.getPickingStateDomain().size() != 1) {
                                    displayData();
                                } else {
                                    checkingReadyTransfer();
                                }
                                view.hideLoading();
                            }
                            // Clearing the code here makes later setTitle calls stop showing it as
                            // the subtitle.
                            searchCode = "";
                            isWaitResponse = false;
                            myTrace.stop();

                        }, () -> {
                            view.hideLoading();
                            isWaitResponse = false;
                            myTrace.stop();
                        });
            };
            loadProductPackaging(text, onPackagingLoaded, () -> onPackagingLoaded.accept(Collections.emptyList()));
        }
    }

    /**
     * Fallback when no picking matched the text. Pack operations are searched by location, and on
     * version 8 or 11+ also by lot. The pickings that own the matches are then loaded through
     * loadStockPickingByIds.
     */
    public void callSearchPackOperation(String text, Runnable onSuccess) {
        if (!isWaitResponse) {
            isWaitResponse = true;
            Object[] domain;
            if (ErpService.getInstance().isV11AndHigher() || ErpService.getInstance().isV8()) {
                domain = OEDomain.or(
                        OEDomain.iLike("location_id", text),
                        OEDomain.iLike("lot_id", text)
                );
            } else {
                domain = OEDomain.create(OEDomain.iLike("location_id", text));
            }

            repository.loadPackOperationsByDomain(domain, packOperations -> {
                // An empty result ends the scan with a toast. When there are matches, the picking
                // load runs asynchronously while onSuccess re-arms the scanner right away.
                if (packOperations.isEmpty()) {
                    view.hideLoading();
                    view.showToast(R.string.search_result_empty);
                    view.eventPickingList("scan_empty");
                } else {
                    getStockPicking(packOperations);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
                isWaitResponse = false;
            }, () -> {
                view.hideLoading();
                isWaitResponse = false;
            });
        }
    }

    private void getStockPicking(List<PackOperation> packOperations) {
        List<ErpId> pickingIds = distinctPickingIds(packOperations);
        loadStockPickingByIds(pickingIds);
    }

    /**
     * Collects the picking id of each pack operation, skipping operations without a picking and
     * keeping first-seen order. For example, operations on pickings 3, 3, none and 8 give [3, 8].
     */
    static List<ErpId> distinctPickingIds(List<PackOperation> packOperations) {
        LinkedHashSet<ErpId> ids = new LinkedHashSet<>();
        for (PackOperation po : packOperations) {
            if (po.getPicking() != null) {
                ids.add(po.getPicking().getKey());
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Builds the domain from an empty array: the state rule used in callSearchPicking, then the
     * optional picking type, then id in the given list. All parts are ANDed. The error callback is
     * empty.
     */
    private void loadStockPickingByIds(List<ErpId> pickingIds) {
        Object[] searchArgs = new Object[0];
        if (pickingFilter != null && pickingFilter.getPickingStateDomain() != null) {
            searchArgs = OEDomain.join(searchArgs, pickingFilter.getPickingStateDomain().toArray());
        } else {
            StockPickingState state = StockPickingState.ASSIGNED;
            if (pickingFilter != null && pickingFilter.getOneState() != null) {
                state = pickingFilter.getOneState();
            }

            if (StockPickingFilter.getStateDomain(state) != null) {
                searchArgs = OEDomain.join(searchArgs, OEDomain.create(StockPickingFilter.getStateDomain(state)));
            }
        }
        if (pickingType != null) {
            searchArgs = OEDomain.join(searchArgs, OEDomain.create(OEDomain.eq("picking_type_id", pickingType.getId())));
        }
        searchArgs = OEDomain.join(searchArgs, OEDomain.create(OEDomain.in("id", pickingIds)));
        loadStockPickingWO(Arrays.asList(searchArgs),
                ErpPageController.unlimitedUnsorted(),
                pickings -> {
                    // The result replaces data rather than appending to it. The
                    // single-versus-multi-state rule then decides between plain display and an
                    // automatic open.
                    data = pickings;
                    if (pickingFilter != null && !ValueHelper.isEmpty(pickingFilter.getPickingStateDomain()) && pickingFilter.getPickingStateDomain().size() != 1) {
                        displayData();
                    } else {
                        checkingReadyTransfer();
                    }
                },
                () -> {});
    }

    /**
     * Counts pickings in ASSIGNED or PARTIALLY_AVAILABLE state and stops at the second one. For
     * example, states [assigned, done, partially available] count as multiple, while [done,
     * assigned] opens the assigned picking.
     */
    private void checkingReadyTransfer() {
        StockPicking picking = null;
        boolean isOnePicking = true;

        for (StockPicking pick : data) {
            if (pick.getState().equals(StockPickingState.ASSIGNED) || pick.getState().equals(StockPickingState.PARTIALLY_AVAILABLE)) {
                if (picking != null) {
                    isOnePicking = false;
                    break;
                }
                picking = pick;
            }
        }
        // The list is displayed before any automatic open, so it is already filled behind the
        // transfer screen.
        setTitle();
        displayData();

        if (isOnePicking && picking != null) {
            view.eventPickingList("scan_start");
            pickingSelected(picking, true);
        } else {
            view.eventPickingList("scan_multiple");
        }
    }

    /**
     * An ASSIGNED, CONFIRMED or PARTIALLY_AVAILABLE picking that has no pack operations yet gets
     * them recomputed on the server before it is opened. If that fails, only the loading indicator
     * is hidden and nothing opens.
     */
    private void pickingSelected(StockPicking picking, boolean transferToDetailsScreen) {
        if (!picking.packOperationExist() && (picking.getState().equals(StockPickingState.ASSIGNED) || picking.getState().equals(StockPickingState.CONFIRMED) || picking.getState().equals(StockPickingState.PARTIALLY_AVAILABLE))) {
            view.showLoading();
            repository.recomputePackOperations(picking.getId(), () -> loadPackOperationType(picking, transferToDetailsScreen), view::hideLoading);
        } else {
            loadPackOperationType(picking, transferToDetailsScreen);
        }
    }

    /**
     * Makes sure pickingType is known before opening, because openPickingDetails and its settings
     * lookups depend on it.
     */
    private void loadPackOperationType(StockPicking picking, boolean transferToDetailsScreen) {
        if (pickingType == null) {
            loadPickingType(picking, () -> openPickingDetails(picking, transferToDetailsScreen));
        } else {
            openPickingDetails(picking, transferToDetailsScreen);
        }
    }

    /**
     * Stores the loaded type in the field. From then on the list treats the first opened picking's
     * type as its own type, both for later opens and for domains.
     */
    private void loadPickingType(StockPicking picking, Runnable onSuccess) {
        view.showLoading();
        repository.loadPickingType(
                picking.getPickingType().getKey(),
                pickingType -> {
                    this.pickingType = pickingType;
                    onSuccess.run();
                }, this.view::hideLoading);
    }

    /**
     * Chooses between the details screen and a direct transfer. Below version 11 the view gets the
     * flag and decides. When the flag is false the details screen opens. Otherwise initial
     * transfer data is loaded and turned into a StartTransferEvent.
     */
    private void openPickingDetails(StockPicking picking, boolean transferToDetailsScreen) {
        FirebasePerformance perf = FirebasePerformance.getInstance();
        Trace trace = perf.newTrace("StockPickingListPresenter.openPickingDetails");
        trace.start();

        if (!ErpService.getInstance().isV11AndHigher()) {
            view.transferToDetailsScreen(picking, pickingType, transferToDetailsScreen);
            trace.stop();
            return;
        }

        if (!transferToDetailsScreen) {
            view.hideLoading();
            view.transferToDetailsScreen(picking, pickingType);
            trace.stop();
            return;
        }

        Flow<UiState<WarehouseTransferInitialData>> moveItems = getWarehouseTransferInitialDataUseCase.invoke(pickingType, picking);
        // The flow reports Loading, Success or Error states. Only Success and Error stop the
        // performance trace.
        FlowUtilsKt.wrapFlowAsCallback(view.getLifecycleScope(), moveItems, state -> {
            if (state instanceof UiState.Success) {
                UiState.Success<WarehouseTransferInitialData> success = (UiState.Success<WarehouseTransferInitialData>) state;
                view.hideLoading();

                WarehouseTransferInitialData initialData = success.getData();
                StockPickingListItems stockPickingListItems = initialData.getStockPickingItemsData().getStockPickingListItems();
                List<StockMoveAdapter.ListItem> moveOperations = stockPickingListItems.getOperationsToPick();
                List<StockMoveAdapter.ListItem> completedMoveOperations = stockPickingListItems.getCompleteOperations();
                // When nothing is left to pick, the details view model is created under a key
                // built from the picking id, so the details screen finds it already filled, and
                // then that screen opens.
                if (isEmpty(moveOperations)) {
                    new GlobalViewModelProvider(StockPickingDetailsViewModel.getFactory(pickingType, picking, initialData, false, openItemByScannedCode)).get(
                            new ViewModelKey<>(StockPickingDetailsViewModel.class, picking.getId()));
                    view.transferToDetailsScreen(picking, pickingType);
                    trace.stop();
                    return;
                }

                // The first remaining item decides the kind of transfer. An item with neither a
                // pack operation that has an id nor a package level cannot start one, so the
                // details screen opens instead.
                StockMoveAdapter.ListItem firstItem = moveOperations.get(0);
                StockPackageLevel packageLevel = firstItem.getPackageLevel();
                PackOperation po = firstItem.getPackOperation();

                if ((po == null || po.getId() == null) && packageLevel == null) {
                    view.transferToDetailsScreen(picking, pickingType);
                    trace.stop();
                    return;
                }
                Warehouse warehouse = initialData.getWarehouse();
                boolean suggestNextProduct = getSettings(warehouse, pickingType).isSuggestNextProduct();
                boolean isTheLast = moveOperations.size() == 1;
                // Counts items, not quantities: pack operations with a positive quantity and
                // package levels not yet done. For example, operations with quantities 2, 0 and 5
                // plus one open package give 3. Math.toIntExact below throws ArithmeticException
                // if the count is beyond int range.
                long totalProductQuantity = moveOperations.stream()
                    .filter(item -> {
                        PackOperation operation = item.getPackOperation();
                        if (operation != null) {
                            return operation.getProductQTY() > 0;
                        }
                        StockPackageLevel stockPackageLevel = item.getPackageLevel();
                        if (stockPackageLevel != null) {
                            return !stockPackageLevel.isDone();
                        }
                        return false;
                    })
                    .count();
                int completedMoveSize = completedMoveOperations.size();
                StartTransferEvent event = null;
                // With next-product suggestion, the transfer starts at the first pack operation or
                // package level; without it, the whole picking is transferred along with the ids
                // of the operations already completed.
                if (suggestNextProduct) {
                    if (po != null) {
                        long[] ids = po.getPackOperationIdsOdoo11();
                        // On version 11+ a pack operation with no ids leaves event null, which
                        // ends in the error toast below.
                        if (ErpService.getInstance().isV11AndHigher() && ids != null && ids.length > 0) {
                            List<Long> completeIds = StockPickingProcessingUtilKt.getPackOperationIds(completedMoveOperations).stream()
                                .map(id -> id.longValue())
                                .collect(Collectors.toList());
                            event = new StartTransferEvent.PackOperationTransfer(
                                    warehouse,
                                    picking,
                                    pickingType,
                                    po,
                                    completeIds,
                                    false,
                                    false,
                                    isTheLast,
                                    Math.toIntExact(totalProductQuantity),
                                    completedMoveSize,
                                    false);
                        } else if (!ErpService.getInstance().isV11AndHigher()) {
                            event = new StartTransferEvent.PackOperationTransferOdoo10AndBelow(
                                    picking,
                                    pickingType,
                                    po.getId(),
                                    false,
                                    false,
                                    isTheLast,
                                    Math.toIntExact(totalProductQuantity),
                                    completedMoveSize,
                                    false);
                        }

                    } else if (ErpService.getInstance().isV11AndHigher()) {
                        event = new StartTransferEvent.PackageLevelTransfer(
                                warehouse,
                                picking,
                                pickingType,
                                packageLevel,
                                false,
                                false,
                                isTheLast,
                                Math.toIntExact(totalProductQuantity),
                                completedMoveSize,
                                false);
                    }
                } else {
                    List<Long> completeIds = StockPickingProcessingUtilKt.getPackOperationIds(completedMoveOperations).stream()
                            .map(id -> id.longValue())
                            .collect(Collectors.toList());
                    event = new StartTransferEvent.PickingTransfer(
                            warehouse,
                            pickingType,
                            picking,
                            false,
                            false,
                            isTheLast,
                            Math.toIntExact(totalProductQuantity),
                            completedMoveSize,
                            false,
                            completeIds);
                }

                if (event != null) {
                    // The user checks below apply only on version 13, and only when team mode does
                    // not require keeping the current responsible user.
                    ErpId currentUserId = ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId());
                    ErpIdPair responsibleUser = picking.getResponsibleUser();
                    final boolean isOdoo13 = ErpService.getInstance().isV13();
                    final boolean keepAssignedUser = TeamModeReassignGateKt.teamModeKeepsResponsibleUser(picking);
                    final StartTransferEvent finalEvent = event;
                    // The picking belongs to someone else, so the user must confirm taking it
                    // over. On confirm the current user is written, user_id is reloaded, and the
                    // view model is built before the transfer starts. Cancelling does nothing.
                    if (!keepAssignedUser && isOdoo13 && !ValueHelper.isEmpty(responsibleUser) && !ValueHelper.eq(responsibleUser.getKey(), currentUserId)) {
                        view.showAssignStockPickingUserDialog(
                                responsibleUser.getValue(),
                                () -> {
                                    view.showLoading();
                                    assignPickingUser(picking.getId(), currentUserId, pickingAssigned -> {
                                        view.hideLoading();
                                        if (pickingAssigned != null) {
                                            // The reloaded responsible user is copied into the
                                            // local picking so the list row shows the new owner
                                            // without a full reload. The row is marked as the
                                            // scroll target.
                                            picking.put("user_id", pickingAssigned.getResponsibleUser());
                                            view.setPickingIdToScroll(picking.getId());
                                        }
                                        new GlobalViewModelProvider(StockPickingDetailsViewModel.getFactory(
                                                        pickingType,
                                                        picking,
                                                        initialData,
                                                        false,
                                                        openItemByScannedCode
                                                ))
                                                .get(new ViewModelKey<>(StockPickingDetailsViewModel.class, picking.getId()));
                                        view.startWarehouseTransfer(finalEvent);
                                    }, view::hideLoading);
                                },
                                () -> {});
                    } else if (!keepAssignedUser && isOdoo13 && ValueHelper.isEmpty(responsibleUser)) {
                        view.showLoading();
                        assignPickingUser(picking.getId(), currentUserId, pickingAssigned -> {
                            view.hideLoading();
                            if (pickingAssigned != null) {
                                picking.put("user_id", pickingAssigned.getResponsibleUser());
                                view.setPickingIdToScroll(picking.getId());
                            }
                            new GlobalViewModelProvider(StockPickingDetailsViewModel.getFactory(
                                            pickingType,
                                            picking,
                                            initialData,
                                            false,
                                            openItemByScannedCode
                                    ))
                                    .get(new ViewModelKey<>(StockPickingDetailsViewModel.class, picking.getId()));
                            view.startWarehouseTransfer(finalEvent);
                        }, view::hideLoading);
                    } else {
                        new GlobalViewModelProvider(StockPickingDetailsViewModel.getFactory(pickingType, picking, initialData, false, openItemByScannedCode)).get(
                                new ViewModelKey<>(StockPickingDetailsViewModel.class, picking.getId()));
                        view.startWarehouseTransfer(event);
                    }
                } else {
                    // A null event means no kind of transfer could be built for the first item.
                    view.showToast(R.string.werehose_zone_verification_error_message);
                }
                trace.stop();
            } else if (state instanceof UiState.Loading) {
                view.showLoading();
            } else if (state instanceof UiState.Error) {
                view.hideLoading();
                view.showToast(R.string.werehose_zone_verification_error_message);
                trace.stop();
            }
        });
    }

    /**
     * Writes the user, then reloads only the user_id field of the picking and passes the result to
     * onComplete.
     */
    private void assignPickingUser(ErpId pickingId, ErpId userId, Consumer<StockPicking> onComplete, Runnable onError) {
        assignPickingUser(pickingId, userId, () -> repository.loadStockPicking(pickingId, new String[]{ "user_id" }, onComplete, onError), onError);
    }


    /**
     * Writes user_id on the picking through updateStockPicking; onComplete receives no data.
     */
    private void assignPickingUser(ErpId pickingId, ErpId userId, Runnable onComplete, Runnable onError) {
        ErpRecord userRecord = new ErpRecord("user_id", userId);
        repository.updateStockPicking(pickingId, userRecord, onComplete, onError);
    }

    /**
     * The entries here are positions 0 to 4 of onPopUpStateClick and must stay in that order. Only
     * ready, waiting and draft show counts, and only when the picking type is known.
     */
    private List<String> getStateFilter() {
        List<String> list = new ArrayList<>();
        list.add(getFilterText(StockPickingState.ASSIGNED.getResource(), pickingType == null ? 0 : pickingType.getReadyCount()));
        list.add(getFilterText(StockPickingState.CONFIRMED.getResource(), pickingType == null ? 0 : pickingType.getWaitingCount()));
        list.add(view.getFormatString(StockPickingState.DONE.getResource()));
        list.add(getFilterText(StockPickingState.DRAFT.getResource(), pickingType == null ? 0 : pickingType.getDraftCount()));
        list.add(view.getFormatString(StockPickingState.CANCELLED.getResource()));
        return list;
    }

    /**
     * A positive count is shown through the format_text_num string, which gets the state name and
     * the count from floatToString. A zero or negative count gives the bare state name.
     */
    private String getFilterText(int resource, float count) {
        return count > 0 ? view.getFormatString(R.string.format_text_num, view.getFormatString(resource), floatToString(count)) : view.getFormatString(resource);
    }

    @Override
    public void onPopUpStateClick(int position) {
        StockPickingState pickingState = null;
        // Positions outside 0 to 5 leave the state null, and the click is ignored.
        switch (position) {
            case 0:
                pickingState = StockPickingState.ASSIGNED;
                break;
            case 1:
                pickingState = StockPickingState.CONFIRMED;
                break;
            case 2:
                pickingState = StockPickingState.DONE;
                break;
            case 3:
                pickingState = StockPickingState.DRAFT;
                break;
            case 4:
                pickingState = StockPickingState.CANCELLED;
                break;
            case 5:
                pickingState = StockPickingState.HOLD_DELIVERY;
                break;
        }
        if (pickingState != null) {
            changeState(pickingState);
        }
    }

    public ErpId getStockPickingTypeId() {
        if (pickingType != null) {
            return pickingType.getId();
        }
        return null;
    }

    /**
     * The filter is created on first use. The chosen state is set as its one state, the label is
     * updated, and the list reloads with the new domain.
     */
    private void changeState(StockPickingState state) {
        if (pickingFilter == null) {
            pickingFilter = new StockPickingFilter(pickingType);
        }
        pickingFilter.addOneState(state);
        view.setTextFilterView(state.getResource());
        reloadData();
    }

    private void cancelValidate() {
        reloadData();
    }

    /**
     * For a display name with a colon, the title starts two characters after the first colon,
     * dropping the prefix and the space after the colon; "WH: Receipts" becomes "Receipts". The
     * warehouse name is the subtitle, but a non-empty search code takes its place.
     */
    private void setTitle() {
        if (pickingType != null) {
            if (pickingType.getDisplayName() != null) {
                boolean contains = pickingType.getDisplayName().contains(":");
                if (contains) {
                    view.setTitle(pickingType.getDisplayName().substring(pickingType.getDisplayName().indexOf(":") + 2));
                } else {
                    view.setTitle(pickingType.getDisplayName());
                }
                if (pickingType.getWarehouse() != null) {
                    view.setSubtitle(pickingType.getWarehouse().getValue());
                }
            }
            if (!isEmpty(searchCode)) {
                view.setSubtitle(searchCode);
            }
        }
    }

    @Override
    public void loadData(int pager, int limit, boolean cleanView) {
        // While a scan-search domain is active, later pages are ignored, so the search result list
        // is not extended with normal list pages.
        if (pager > 0 && !isEmpty(searchDomainList)) return;
        super.loadData(pager, limit, cleanView);
        // Pickings of the current user are loaded separately, so shift the page offset
        if (pager > pickingWithUser) {
            pager -= pickingWithUser;
        }
        final int finalPager = pager;

        if (pickingIds != null) {
            loadPickingsById(cleanView);
            return;
        }

        Trace myTrace = FirebasePerformance.startTrace("StockPickingListPresenter.loadData");
        // On a clean reload in version 13, the current user's pickings load first, and then the
        // rest with that user excluded. The consumer's boolean says whether data still needs
        // clearing before the second page is appended.
        Runnable loadCallback = () -> loadCurrentUserData(cleanView, isCleanView -> {
            List<Object> domain = getDomainWithoutUser();
            ErpPageController controller = getPageController(finalPager, limit);
            loadStockPickingWO(domain, controller, nextData -> {
                // setLoading(true) is called only when the page returned rows.
                if (nextData.size() > 0) {
                    view.setLoading(true);
                }
                setTitle();
                if (isCleanView) {
                    data.clear();
                }
                // The merged list is built as a new list and assigned back to data, rather than
                // the new page being appended to the existing list.
                List<StockPicking> result = new ArrayList<>(data);
                result.addAll(nextData);
                data = result;
                // Version 14+ lists are regrouped locally by owner and priority. With search text,
                // sortPickings then regroups by match field; it keeps the earlier order inside
                // each group.
                if (ErpService.getInstance().isV14AndHigher()) {
                    sortForOdooV14AndHigher();
                }
                if (!ValueHelper.isEmpty(searchText)) {
                    data = sortPickings(data, searchText);
                }
                displayData();
                myTrace.stop();
            }, this.view::hideLoading);
        });

        // Packaging products are resolved before the list query so getDomain can add them. The ids
        // are reset first so an earlier search's products are not reused. If the lookup fails, the
        // load runs without them.
        if (!isEmpty(searchText)) {
            packagingProductIds = null;
            loadProductPackaging(searchText, packagingProductsIds -> {
                if (!ValueHelper.isEmpty(packagingProductsIds)) {
                    view.eventPickingList("scan_packaging");
                    packagingProductIds = packagingProductsIds;
                }
                loadCallback.run();
            }, loadCallback);
        } else {
            loadCallback.run();
        }
    }

    /**
     * Puts each picking in the first bucket it fits, checked in this order: reference contains the
     * text, product name contains it, source document contains it, or none. The buckets are then
     * joined in the order reference, product, document, other. Matching is case-sensitive.
     */
    private List<StockPicking> sortPickings(List<StockPicking> list, String searchText) {
        List<StockPicking> reference = new ArrayList<>();
        List<StockPicking> document = new ArrayList<>();
        List<StockPicking> product = new ArrayList<>();
        List<StockPicking> other = new ArrayList<>();

        for (StockPicking picking : list) {
            if (!ValueHelper.isEmpty(picking.getReference()) && picking.getReference().contains(searchText)) {
                reference.add(picking);
            } else if (!ValueHelper.isEmpty(picking.getProductId()) && picking.getProductId().getValue().contains(searchText)) {
                product.add(picking);
            } else if (!ValueHelper.isEmpty(picking.getSourceDocument()) && picking.getSourceDocument().contains(searchText)) {
                document.add(picking);
            } else {
                other.add(picking);
            }
        }
        return Stream.of(reference, product, document, other).flatMap(List::stream).collect(Collectors.toList());
    }

    /**
     * Groups pickings as own normal priority, others' normal priority, own not urgent, and others'
     * not urgent or unknown. Each group is sorted by scheduled day and the groups are joined in
     * that order.
     */
    private void sortForOdooV14AndHigher() {
        List<StockPicking> myPickingList = new ArrayList<>();
        List<StockPicking> alienPickingList = new ArrayList<>();
        List<StockPicking> myNotUrgentPickingList = new ArrayList<>();
        List<StockPicking> alienNotUrgentPickingList = new ArrayList<>();
        for (StockPicking picking : data) {
            if (ValueHelper.eq(picking.getResponsibleUser(), assignedUser) && picking.getPriority().equals(StockPicking.Priority.NORMAL)) {
                    myPickingList.add(picking);
            } else if (!ValueHelper.eq(picking.getResponsibleUser(), assignedUser) && picking.getPriority().equals(StockPicking.Priority.NORMAL)) {
                alienPickingList.add(picking);
            } else if (ValueHelper.eq(picking.getResponsibleUser(), assignedUser) && picking.getPriority().equals(StockPicking.Priority.NOT_URGENT)) {
                myNotUrgentPickingList.add(picking);
            } else if (!ValueHelper.eq(picking.getResponsibleUser(), assignedUser) && (picking.getPriority().equals(StockPicking.Priority.NOT_URGENT) || picking.getPriority().equals(StockPicking.Priority.UNKNOWN))) {
                alienNotUrgentPickingList.add(picking);
            }
        }
        Comparator<StockPicking> scheduledDateComparator = scheduledDateComparator();
        Collections.sort(myPickingList, scheduledDateComparator);
        Collections.sort(alienPickingList, scheduledDateComparator);
        Collections.sort(myNotUrgentPickingList, scheduledDateComparator);
        Collections.sort(alienNotUrgentPickingList, scheduledDateComparator);
        data = Stream.of(myPickingList, alienPickingList, myNotUrgentPickingList, alienNotUrgentPickingList)
                .flatMap(List::stream)
                .collect(Collectors.toList());

    }

    /**
     * Compares pickings by the day part of their scheduled date, with the time set to midnight.
     * Pickings on the same day compare equal, and Collections.sort is stable, so they keep their
     * earlier order. A parse failure uses the current time.
     */
    private Comparator<StockPicking> scheduledDateComparator() {
        return Comparator.comparing((StockPicking o) -> {
            try {
                Date date = new Date();
                String scheduledDate = o.getStringValue(StockPicking.getScheduledDate());
                String dateScheduled = scheduledDate.split(" ")[0] + " 00:00:00";

                if (!ValueHelper.isEmpty(scheduledDate)) {
                    date = ValueHelper.stringToDate(dateScheduled, ValueHelper.FORMAT_DAYS);
                }

                return date;
            } catch (ParseException e) {
                e.printStackTrace();
                return new Date();
            }
        }
        );
    }

    /**
     * Loads every picking of the wave at once, with no paging. The first result's batch name
     * becomes the title, and cleanView replaces data instead of appending to it.
     */
    private void loadPickingsById(boolean cleanView) {
        List<Object> domain = getDomainWithoutUser();
        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        loadStockPickingWO(domain, controller, nextData -> {
            if (nextData.size() > 0) {
                view.setLoading(true);
                if (nextData.get(0).getBatchId() != null) {
                    view.setTitle(nextData.get(0).getBatchId().getValue());
                }
            }

            view.setSubtitle(view.getFormatString(R.string.pickings));

            if (cleanView) {
                data = new ArrayList<>();
            }
            List<StockPicking> result = new ArrayList<>(data);
            result.addAll(nextData);
            data = result;
            view.setLoading(false);
            displayData();
        }, view::hideLoading);
    }

    /**
     * Only a clean reload on version 13 loads the user's pickings. That branch clears data and
     * sets pickingWithUser to their count, then passes false so the caller does not clear them
     * again. In every other case cleanView is passed through.
     */
    public void loadCurrentUserData(boolean cleanView, Consumer<Boolean> onSuccess) {
        if (cleanView && ErpService.getInstance().isV13()) {
            List<Object> domain = getUserDomain();
            ErpPageController controller = getPageController(0, 0);
            loadStockPickingWO(domain, controller, dataUser -> {
                if (dataUser.size() > 0) {
                    view.setLoading(true);
                }
                if (cleanView) {
                    data.clear();
                    view.notifyDataSetChanged();
                    pickingWithUser = 0;
                }
                data.addAll(dataUser);
                pickingWithUser = data.size();
                onSuccess.accept(false);
            }, view::hideLoading);
        } else {
            onSuccess.accept(cleanView);
        }
    }

    private void loadStockPickingWO(List<Object> domain,
                                    ErpPageController controller,
                                    Consumer<List<StockPicking>> onSuccess,
                                    Runnable onError
    ) {
        // Version 17+ servers use a separate repository loader; both loaders take the same
        // arguments.
        boolean isOdoo17OrHigher = ErpService.getInstance().isV17AndHigher();

        if (isOdoo17OrHigher) {
            this.repository.loadStockPickingWOOdoo17(domain, controller, onSuccess, onError);
        } else {
            this.repository.loadStockPickingWO(domain, controller, onSuccess, onError);
        }
    }

    /**
     * Same base domain as getDomain, with the current user required on version 13.
     * loadCurrentUserData uses it for the first block of the list.
     */
    public List<Object> getUserDomain() {
        List<Object> domain = getDomain();
        if (ErpService.getInstance().isV13()) domain.add(OEDomain.eq("user_id", assignedUser));
        return domain;
    }

    /**
     * The wave's ids replace the whole domain. Otherwise, on version 13, the current user's
     * pickings are excluded so the two queries do not overlap.
     */
    public List<Object> getDomainWithoutUser() {
        List<Object> domain = getDomain();
        if (pickingIds != null && !pickingIds.isEmpty()) {
            domain = new ArrayList<>();
            domain.add(OEDomain.in("id", pickingIds));
        } else {
            if (ErpService.getInstance().isV13()) domain.add(OEDomain.neq("user_id", assignedUser));
        }
        return domain;
    }

    @Override
    public List<Object> getDomain() {
        List<Object> searchArgs = new ArrayList<>();
        if (pickingType != null) {
            searchArgs.add(OEDomain.eq("picking_type_id", pickingType.getId()));
        }

        if (pickingFilter != null) {
            searchArgs = pickingFilter.getDomain(
                    Collections.emptyList(),
                    pickingType != null ? pickingType.getId() : null);
        } else if (mStockPickingDomain != null) {
            final Object[] pickingDomains = mStockPickingDomain.getDomain();
            if (pickingDomains != null) {
                Collections.addAll(searchArgs, pickingDomains);
            }
        } else {
            view.setRefreshing(false);
            return null;
        }

        // The domain is in prefix form, so N ORed conditions need N-1 "|" operators, and the whole
        // block is ANDed with the base domain. Each optional condition adds one "|". For example,
        // version 13 with nothing else gives 6 operators for 7 conditions; version 16 with
        // packaging products gives 8 operators for 9 conditions.
        if (!isEmpty(searchText)) {
            // Default operation is AND
            if (!ValueHelper.isEmpty(packagingProductIds)) {
                searchArgs.add("|");
            }
            searchArgs.addAll(Arrays.asList("|", "|", "|", "|", "|"));
            if (ErpService.getInstance().isV16AndHigher()) {
                searchArgs.add("|");
                searchArgs.add("|");
            }
            if (ErpService.getInstance().isV13AndHigher()) {
                searchArgs.add("|");
                searchArgs.add(OEDomain.iLike("user_id", searchText));
            }
            if (ErpService.getInstance().isV18andHigher() && FieldsUtilKt.isAdditionalBarcodesInstalled()) {
                searchArgs.add("|");
            }
            searchArgs.add(OEDomain.iLike("name", searchText));
            searchArgs.add(OEDomain.iLike("partner_id", searchText));
            searchArgs.add(OEDomain.iLike("location_id", searchText));
            searchArgs.add(OEDomain.iLike("name", searchText));
            searchArgs.add(OEDomain.iLike("origin", searchText));
            searchArgs.add(OEDomain.iLike("product_id", searchText));
            if (ErpService.getInstance().isV18andHigher() && FieldsUtilKt.isAdditionalBarcodesInstalled()) {
                searchArgs.add(OEDomain.iLike("product_id.barcode_ids", searchText));
            }
            if (!ValueHelper.isEmpty(packagingProductIds)) {
                searchArgs.add(OEDomain.in("product_id", packagingProductIds));
            }
            if (ErpService.getInstance().isV16AndHigher()) {
                searchArgs.add(OEDomain.iLike(String.join(".", "move_line_ids", "package_id", "name"), searchText));
                searchArgs.add(OEDomain.iLike(String.join(".", "move_line_ids", "result_package_id", "name"), searchText));
            }
        }

        return searchArgs;
    }

    @Override
    public ErpPageController getPageController(int pager, int limit) {
        // Priority follows mSorting, while date and name use the opposite direction. With "DESC"
        // the order is priority DESC, then scheduled date ASC, then name ASC.
        String sorting = mSorting.equals("ASC") ? "DESC" : "ASC";
        String sort;
        sort = "priority " + mSorting + "," + StockPicking.getScheduledDate() + " " + sorting + ",name " + sorting;

        return new ErpPageController(pager, limit, sort);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search;
    }

    /**
     * The text argument is not read here. reloadData reaches loadData, which takes the search text
     * from searchText.
     */
    @Override
    public void loadSearchData(String text) {
        reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.id_menu_assing_me) {
            view.eventPickingList("menu_assign_to_me");
            assingedToMe();
            return true;
        } else if (itemId == R.id.action_filter) {
            view.eventPickingList("menu_filter");
            addCustomFilter();
            return true;
        } else if (itemId == R.id.id_menu_sort) {
            view.eventPickingList("sort");
            performSort();
            view.invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.settings) {
            view.eventPickingList("setting_zone");
            if (mWarehouse != null) {
                view.transferToSettingsScreen(pickingType, mWarehouse);
            }
            return true;
        } else if (itemId == R.id.menu_create_new_transfer) {
            view.eventPickingList("menu_create_new_transfer");
            transferToExternalTransfersMenu(mWarehouse, pickingType);
        }
        return false;
    }

    private void transferToExternalTransfersMenu(Warehouse warehouse, StockPickingType pickingType) {
        view.transferToExternalTransfersMenu(warehouse, pickingType);
    }

    /**
     * Toggles the direction used by getPageController and reloads. The menu icon is refreshed by
     * the caller.
     */
    private void performSort() {
        if (mSorting.equals("DESC")) {
            mSorting = "ASC";
        } else {
            mSorting = "DESC";
        }
        view.showLoading();
        reloadData();
    }

    private void addCustomFilter() {
        isFilterCustom = !isFilterCustom;
        view.showLoading();
        reloadData();
        view.invalidateOptionsMenu();
    }

    private void assingedToMe() {
        isAssignedToMe = !isAssignedToMe;
        view.showLoading();
        reloadData();
        view.invalidateOptionsMenu();
    }

    @Override
    public void prepareMenu(MenuItem item) {
        if (item.getItemId() == R.id.id_menu_sort) {
            // On version 14+ the sort item is hidden, because those lists are reordered locally by
            // sortForOdooV14AndHigher. Wave mode hides it as well.
            item.setVisible(!ErpService.getInstance().isV14AndHigher());
            if (mSorting.equals("DESC")) {
                item.setIcon(R.drawable.ic_sort2);
            } else {
                item.setIcon(R.drawable.ic_sort);
            }
            if (pickingIds != null) {
                item.setVisible(false);
            }
        } else if (item.getItemId() == R.id.id_menu_scan) {
            item.setIcon(R.drawable.ic_scan);
        } else if (item.getItemId() == R.id.settings) {
            // Settings appear only once both warehouse and picking type are known, and never in
            // wave mode.
            if (mWarehouse != null && this.pickingType != null) {
                item.setVisible(true);
            }
            if (pickingIds != null) {
                item.setVisible(false);
            }
        } else if (item.getItemId() == R.id.action_search) {
            if (pickingIds != null) {
                item.setVisible(false);
            }
        } else if (item.getItemId() == R.id.menu_create_new_transfer) {
            // Creating a transfer is offered only when external transfers are enabled and the
            // known type is incoming or outgoing.
            item.setVisible(
                    view.isExternalTransfersEnabled() &&
                            pickingType != null &&
                            (pickingType.getPickingTypeCode().equals(StockPickingCode.INCOMING) || pickingType.getPickingTypeCode().equals(StockPickingCode.OUTGOING))
            );
        }
    }

    @Override
    public void onClickFilter() {
        // The filter is created on first use, so the filter screen always receives an object to
        // edit.
        if (pickingFilter == null) {
            pickingFilter = new StockPickingFilter(pickingType);
        }
        view.openFilter(pickingTypes,
                pickingType,
                pickingFilter);
    }

    @Override
    public void onItemClick(StockPicking picking) {
        // This local pickingType is the picking's type pair and hides the field of the same name.
        // With a known warehouse the stored settings decide; otherwise the picking's own type and
        // warehouse are loaded. Any failure along the way falls back to the stored settings.
        ErpIdPair pickingType = picking.getPickingType();
        if (mWarehouse != null && pickingType != null) {
            pickingSelected(picking, !isOpenDetailsScreenFirst());
        } else {
            if (!ValueHelper.isEmpty(pickingType)) {
                view.showLoading();
                repository.loadPickingType(pickingType.getKey(), type -> {
                    ErpIdPair warehouseErpId = type.getWarehouse();
                    if (!ValueHelper.isEmpty(warehouseErpId)) {
                        repository.loadWarehouse(warehouseErpId.getKey(),
                                warehouse -> pickingSelected(picking, !isOpenDetailsScreenFirst(warehouse, type)),
                                () -> {
                                    view.hideLoading();
                                    pickingSelected(picking, !isOpenDetailsScreenFirst());
                                },
                                () -> {});
                    } else {
                        view.hideLoading();
                        pickingSelected(picking, !isOpenDetailsScreenFirst());
                    }
                }, () -> {
                    view.hideLoading();
                    pickingSelected(picking, !isOpenDetailsScreenFirst());
                });
            } else {
                pickingSelected(picking, !isOpenDetailsScreenFirst());
            }
        }
    }

    @Override
    public void onPerformAction(StockPicking picking, int action) {
        switch (action) {
            case StockPickingNewRecyclerAdapter.ACTION_VALIDATE:
                view.eventPickingList("validate");
                mActivePicking = picking;
                ErpIdPair responsibleUser = picking.getResponsibleUser();
                ErpId currentUserId = ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId());
                // If another user is responsible, the validate dialog opens after confirmation and
                // the picking is not reassigned. Otherwise validation first assigns the current
                // user and runs only if that update succeeds.
                if (!ValueHelper.isEmpty(responsibleUser) && !ValueHelper.eq(responsibleUser, currentUserId)) {
                    view.showAssignStockPickingUserDialog(
                            responsibleUser.getValue(),
                            () -> {
                                view.buildDialogValidateTransfer(picking.getReference(), () -> performValidate(picking));
                            },
                            () -> {});
                } else {
                    view.buildDialogValidateTransfer(picking.getReference(), () -> { assignPickingUser(picking.getId(), currentUserId, () -> performValidate(picking), () -> {}); });
                }
                break;
            case StockPickingNewRecyclerAdapter.ACTION_DETAILS:
                view.eventPickingList("details");
                // Details always open without starting a transfer, whatever the details-first
                // setting says.
                pickingSelected(picking, false);
                break;
            case StockPickingNewRecyclerAdapter.ACTION_CANCEL:
                view.eventPickingList("cancel");
                view.buildDialogCancelTransfer(picking.getReference(), () -> cancelTransfer(picking));
                break;
            case StockPickingNewRecyclerAdapter.ACTION_OPEN_BATCH:
                view.eventPickingList("transfer to batch");
                transferToBatch(picking);
                break;
            case StockPickingNewRecyclerAdapter.ACTION_ADD_NEW_ITEM:
                view.eventPickingList("add new item");
                addNewItem(picking);
                break;
            case StockPickingNewRecyclerAdapter.ACTION_PRINT:
                view.eventPickingList("print");
                view.print(picking);
                break;
            case StockPickingNewRecyclerAdapter.ACTION_REMOVE_FROM_BATCH:
                view.eventPickingList("remove transfer");
                removeTransfer(picking);
                break;
            case StockPickingNewRecyclerAdapter.ACTION_TEAM_MODE:
                view.eventPickingList("team mode start session");
                view.startTeamModeSession(picking);
                break;
            default:
                break;
        }
    }

    private void transferToBatch(StockPicking picking) {
        ListType defaultBatchMenu;
        // "batch" and "batch_picking" open batch picking, any other configured value opens cluster
        // picking, and a missing value defaults to batch picking.
        if (getSettings().getDefaultBatchMenu() != null) {
            switch (getSettings().getDefaultBatchMenu()) {
                case "batch":
                case "batch_picking":
                    defaultBatchMenu = ListType.BATCH_PICKING;
                    break;
                default:
                    defaultBatchMenu = ListType.CLUSTER_PICKING;
                    break;
            }
        } else {
            defaultBatchMenu = ListType.BATCH_PICKING;
        }
        view.transferToBatch(picking.getBatchId(), defaultBatchMenu);
    }

    private void addNewItem(StockPicking picking) {
        // Only a wave can receive new items. The batch user is assigned first if needed, and the
        // picking type is loaded when the list has none.
        if (wave != null) {
            view.assignBatchUserIfNeeded(wave.getId(), () -> {
                if (pickingType == null) {
                    loadPickingType(picking, () -> {
                        view.hideLoading();
                        view.addNewItem(picking, pickingType);
                    });
                } else {
                    view.addNewItem(picking, pickingType);
                }
            });
        }
    }

    private void removeTransfer(StockPicking pickingToRemove) {
        if (wave != null) {
            view.assignBatchUserIfNeeded(wave.getId(), () -> {
                view.showLoading();
                ErpId pickingId = pickingToRemove.getId();
                // The id is removed from the wave's own picking_ids list before the batch update
                // is sent. If the wave has a responsible user, that user is written back
                // afterwards, before the wave list reloads.
                List<ErpId> pickingIds = (ArrayList<ErpId>) wave.get("picking_ids");
                ErpIdPair responsible = wave.getResponsible();
                pickingIds.remove(pickingId);
                WarehouseService.shared().updateBatch(wave, () -> {
                    Runnable onSuccess = () -> {
                        // The local id list is trimmed too, so loadPickingsById rebuilds the list
                        // without the removed transfer.
                        this.pickingIds.remove(pickingId);
                        loadPickingsById(true);
                        view.reloadBatch();
                        view.showToast(view.getFormatString(R.string.transfer_has_been_deleted, pickingToRemove.getReference()));
                    };
                    if (responsible != null) {
                        ErpId waveId = wave.getId();
                        updateWaveResponsible(responsible, waveId, onSuccess, view::hideLoading);
                    } else {
                        onSuccess.run();
                    }
                }, view::hideLoading);
            });
        }
    }

    private void updateWaveResponsible(ErpIdPair waveResponsible, ErpId waveId, Runnable onSuccess, Runnable onFailure) {
        ErpRecord record = new ErpRecord();
        record.put("user_id", waveResponsible.getKey());
        WarehouseService.shared().updateWaveResponsible(record, waveId, onSuccess, onFailure);
    }

    private void finishValidate() {
        // Relies on mActivePicking, set in onPerformAction before the validate dialog opens.
        view.showToast(view.getFormatString(R.string.transfer_has_been_validated, mActivePicking.getName()));
        reloadData();
    }

    public void performValidate(StockPicking picking) {
        // Validation uses the settings of the current warehouse and type. A Success state shows a
        // toast and reloads, an Error state only reloads, and Loading states are ignored.
        Flow validateFlow = validateStockPickingUseCase.invoke(view.getContext(), picking, getSettings());
        FlowUtilsKt.wrapFlowAsCallback(view.getLifecycleScope(), validateFlow, this::onValidateState);
    }

    private void onValidateState(UiState state) {
        if (state instanceof UiState.Success) {
            finishValidate();
        } else if (state instanceof UiState.Error) {
            cancelValidate();
        }
    }

    /**
     * An exact match returns its index at once. Otherwise the index of the last item matching the
     * fallback id is returned, or 0 when neither matches. For example, with ids [4, 9, 2], looking
     * up 7 with fallback 9 gives 1, and looking up 2 gives 2.
     */
    public int getPositionByPickingId(ErpId pickingId, ErpId transferredFromStockPickingId) {
        if (ValueHelper.isEmpty(data)) {
            return 0;
        }

        int position = 0;
        int transferredItemPosition = 0;

        for (StockPicking item : data) {
            ErpId itemId = item.getId();

            if (ValueHelper.eq(itemId, pickingId)) {
                position = transferredItemPosition;
                break;
            } else if (ValueHelper.eq(itemId, transferredFromStockPickingId)) {
                position = transferredItemPosition;
            }

            ++transferredItemPosition;
        }

        return position;
    }

    /**
     * Returns the id after the match, wraps to the first item when the match is last, and returns
     * null when the match is the only item or absent. For example, with [4, 9, 2], 9 gives 2 and 2
     * gives 4.
     */
    public ErpId getNearestPickingId(ErpId pickingId) {
        if (ValueHelper.isEmpty(data)) {
            return null;
        }

        int itemPosition = 0;
        int itemsNum = data.size();

        for (StockPicking item : data) {
            ErpId itemId = item.getId();

            if (ValueHelper.eq(itemId, pickingId)) {
                if (itemPosition + 1 < itemsNum) {
                    return data.get(itemPosition + 1).getId();
                } else if (itemPosition > 0) {
                    return data.get(0).getId();
                } else {
                    return null;
                }
            }

            ++itemPosition;
        }

        return null;
    }

    private void cancelTransfer(StockPicking picking) {
        view.showLoading();
        // The third callback hides the loading indicator; on success the list reloads with the
        // picking gone from the current state.
        repository.cancelValidate(
                picking.getId(),
                () -> {
                    view.showToast(view.getFormatString(R.string.transfer_has_been_canceled, picking.getName()));
                    reloadData();
                },
                () -> view.showToast(R.string.toast_error),
                view::hideLoading
        );
    }

    private boolean isOpenDetailsScreenFirst() {
        return isOpenDetailsScreenFirst(mWarehouse, pickingType);
    }

    /**
     * Version 15+ reads the per-warehouse or per-type transfer settings; older versions use the
     * app-wide preference stored on the device.
     */
    private boolean isOpenDetailsScreenFirst(Warehouse warehouse, StockPickingType pickingType) {
        if (ErpService.getInstance().isV15AndHigher()) {
            WHTransferSettings local = getSettings(warehouse, pickingType);
            return local.openDetailsScreenFirst();

        }
        return ErpPreference.isOpenDetails(view.getContext());
    }

    private WHTransferSettings getSettings() {
        return getSettings(mWarehouse, pickingType);
    }
    private WHTransferSettings getSettings(Warehouse warehouse, StockPickingType pickingType) {
        // With a known picking type the type-specific settings are used; otherwise settings come
        // from the warehouse's zone type.
        return pickingType != null ? WHTransferSettings.getInstance(view.getContext(), warehouse, pickingType) : WHTransferSettings.getInstance(view.getContext(), WHTransferSettings.getTypeOfWarehouseZone(warehouse, null));
    }
}
