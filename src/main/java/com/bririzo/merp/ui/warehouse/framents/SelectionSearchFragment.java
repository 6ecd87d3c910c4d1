/*
 * Lets the user pick one record from several remote ERP models, switching between them with a row
 * of tags, and hands the choice to a Listener. Clicking a tag sets it as the only checked TagData,
 * and loadData then requests the first page for that tag's model through ErpService; showData
 * fills the list with the matching adapter. Typing in the SearchView is debounced through
 * queryHandler, which calls loadData again. Package results pass through a chain of three requests
 * (packages, pack operations, pickings), and only packages linked to a picking are kept. The
 * shared fields records, isLoading, endRiched and packagesCount tie paging, the loading view and
 * the scroll listeners together.
 */
package com.bririzo.merp.ui.warehouse.framents;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentSelectionSearchBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.NewBaseFragment;
import com.bririzo.merp.ui.warehouse.PackingActivity;
import com.bririzo.merp.ui.warehouse.adapters.RecordInfoAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecordInfoAdapterSettings;
import com.bririzo.merp.ui.warehouse.adapters.SelectionTagsAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.Objects;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * tagDataList and listener are only assigned in newInstance and are not written to the arguments
 * Bundle, so an instance created any other way has a null tag list.
 */
public class SelectionSearchFragment extends NewBaseFragment implements SelectionTagsAdapter.ItemClickListener, RecordInfoAdapter.ItemClickListener {

    /**
     * Holds one entry per distinct model. After onItemClicked, only the entry for the clicked
     * model is checked, and its SearchData drives every load.
     */
    private List<TagData> tagDataList;
    private Listener listener;

    private FragmentSelectionSearchBinding binding;
    private SearchView searchView;
    /**
     * Starts empty, so the first load calls each domain function with "" before the user types
     * anything.
     */
    private String currentQuery = "";
    private LinearLayoutManager layoutManager;

    private SelectionTagsAdapter selectionTagsAdapter;
    private RecordInfoAdapter<ProductVariant> productVariantAdapter;
    private RecordInfoAdapter<StockQuantPackage> stockQuantPackageAdapter;

    /**
     * Records of the current model. A fresh load replaces the list and each later page appends to
     * it, so the adapters are always resubmitted with the whole accumulated list.
     */
    private List<ErpRecord> records = new ArrayList<>();
    /**
     * Set by showLoading and cleared by hideLoading. The scroll listeners check it so that a
     * second page request is not started while one is still running.
     */
    private boolean isLoading = false;
    /**
     * Set when a raw page comes back empty and reset by loadData. It stops both scroll paging and
     * loadPackageRecursive.
     */
    private boolean endRiched = false;
    /**
     * Offset for the next package page. The package scroll listener sets it to 20, it grows by 20
     * per page, and it is reset to 0 when the query text changes.
     */
    private int packagesCount = 0;

    public static SelectionSearchFragment newInstance(Listener listener, SearchData... searchData) {
        SelectionSearchFragment fragment = new SelectionSearchFragment();
        // distinctBy keeps the first SearchData for each model. For example, passing product,
        // package, product produces two tags. All tags start unchecked.
        fragment.tagDataList = Stream.of(Arrays.asList(searchData))
                .distinctBy(SearchData::getModel)
                .map(TagData::new)
                .toList();

        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = FragmentSelectionSearchBinding.inflate(inflater, container, false);

        layoutManager = new LinearLayoutManager(requireContext());
        binding.itemsList.setLayoutManager(layoutManager);
        // With no item animator, the frequent full-list resubmissions redraw without change
        // animations.
        binding.itemsList.setItemAnimator(null);

        // Horizontal scrolling is disabled, so the tag row stays fixed.
        binding.tags.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });


        selectionTagsAdapter = new SelectionTagsAdapter(this);
        productVariantAdapter = new RecordInfoAdapter<>("product.product", this);
        stockQuantPackageAdapter = new RecordInfoAdapter<>(StockQuantPackage.getModel(), this);

        binding.tags.setAdapter(selectionTagsAdapter);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof PackingActivity) {
            ((PackingActivity) getActivity()).setActionBarSubTitle("");
        }

        // The image preference is read again on every resume, so a changed setting takes effect
        // when the user returns to this screen.
        if (productVariantAdapter != null) {
            boolean showImage = ErpPreference.isShowImageSetting(requireContext());
            RecordInfoAdapterSettings settings = new RecordInfoAdapterSettings(showImage);
            productVariantAdapter.setSettings(settings);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If a tag is already checked because the fragment's view is being created again, its list
        // is reloaded. Otherwise the first tag is clicked, which checks it and starts loading.
        // With an empty tag list, nothing loads.
        if (getCurrentSearchData() != null) {
            updateList();
        } else {
            Stream.of(this.tagDataList)
                    .findFirst()
                    .ifPresent(data -> onItemClicked(data.getSearchData()));
        }

        selectionTagsAdapter.submitList(this.tagDataList);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items added by the host so that only this fragment's search action is shown.
        menu.clear();
        inflater.inflate(R.menu.selection_search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_title));


        // Posted so the SearchView expands after it is laid out. Restoring currentQuery with
        // submit=false passes the same text to onQueryTextChange, whose equality check then skips
        // a reload.
        searchView.post(() -> {
            searchView.setIconified(false);
            if (!ValueHelper.isEmpty(currentQuery)) {
                searchView.setQuery(currentQuery, false);
            }
        });

        // Closing the search leaves the screen by popping the back stack. Returning false lets
        // SearchView run its default close handling too.
        searchView.setOnCloseListener(() -> {
            this.getParentFragmentManager().popBackStack();
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and ignored; only text changes trigger loading.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a real change reschedules the load. Typing "abc" quickly produces a single
                // loadData call 800 ms after the last key, because each change removes the pending
                // message 1 before posting a new one.
                if (!Objects.equals(currentQuery, newText)) {
                    currentQuery = newText;
                    packagesCount = 0;
                    // Debounce typing before reloading the list
                    queryHandler.removeMessages(1);
                    queryHandler.sendEmptyMessageDelayed(1, 800);
                }
                return false;
            }
        });

    }

    @Override
    public void onItemClicked(SearchData searchData) {
        if (searchData != null) {
            switch (searchData.getModel()) {
                case "product.product":
                    Events.eventPackageManagement("tab_products");
                    break;
                case "stock.quant.package":
                case "stock.package":
                    Events.eventPackageManagement("tab_packages");
                    break;
                case "stock.picking":
                    Events.eventPackageManagement("tab_transfers");
                    break;
            }
        }


        SearchData previousSearchData = getCurrentSearchData();

        // Checks the tag whose model matches the clicked one and unchecks every other tag. Models
        // are unique after newInstance, so at most one tag remains checked.
        for (TagData tagData : this.tagDataList) {
            if (!tagData.isChecked() && tagData.getSearchData().getModel().equals(searchData.getModel())) {
                tagData.setChecked(true);
            } else if (tagData.isChecked() && !tagData.getSearchData().getModel().equals(searchData.getModel())) {
                tagData.setChecked(false);
            }
        }

        SearchData currentSearchData = getCurrentSearchData();

        // previousSearchData is null on the first call from onViewCreated. Clicking the tag that
        // is already active does not reload the list.
        if (previousSearchData == null || !previousSearchData.getModel().equals(currentSearchData.getModel())) {
            updateList();
        }

        selectionTagsAdapter.submitList(this.tagDataList);
        // The same list instance is resubmitted with its entries changed in place, so a full
        // refresh is forced to redraw the checked states.
        selectionTagsAdapter.notifyDataSetChanged();
    }


    /**
     * Starts the first page for the current model, then installs the matching paging listener.
     */
    private void updateList() {
        loadData();
        setupScrollListenerIfNeeded();
    }

    private void setupScrollListenerIfNeeded() {
        // Removes listeners left from an earlier model so they cannot request pages for the new
        // list.
        binding.itemsList.clearOnScrollListeners();

        SearchData searchData = getCurrentSearchData();

        if (searchData != null) {
            if ("product.product".equals(searchData.getModel())) {
                binding.itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // Reacts only to downward scrolls. For example, with first visible
                        // position 15, 5 children and 21 items, 15+5 >= 20, so the next page is
                        // requested.
                        if (dy > 0) {
                            int childCount = layoutManager.getChildCount();
                            int itemCount = layoutManager.getItemCount();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            if (!endRiched && !isLoading) {
                                if (firstVisibleItemPosition + childCount >= itemCount - 1) {
                                    showLoading();
                                    // The page offset is the adapter's current item count, so with
                                    // 20 rows shown the request asks for offset 20 and size 20.
                                    loadProducts(searchData.getDomainFunction().apply(currentQuery), new ErpPageController(productVariantAdapter.getItemCount(), 20, ""), result -> {
                                        hideLoading();
                                        if (!ValueHelper.isEmpty(result)) {
                                            records.addAll(Stream.of(result).map(ErpRecord::new).toList());
                                            // After the commit, the list scrolls to itemCount -
                                            // childCount - 1. For example, with 21 items and 5
                                            // children it moves to position 15.
                                            productVariantAdapter.submitList(Stream.of(records).map(ProductVariant::new).toList(), () -> binding.itemsList.scrollToPosition(itemCount - childCount - 1));
                                        } else {
                                            // An empty page marks the end, so no more product
                                            // pages are requested until the next loadData.
                                            endRiched = true;
                                        }
                                    }, () -> {
                                        hideLoading();
                                    });

                                }
                            }
                        }
                    }
                });
            } else if (StockQuantPackage.getModel().equals(searchData.getModel())) {
                // loadData has just requested offset 0 with size 20 for this model, so the next
                // page starts at 20.
                packagesCount = 20;

                binding.itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            int childCount = layoutManager.getChildCount();
                            int itemCount = layoutManager.getItemCount();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            if (!endRiched && !isLoading) {
                                if (firstVisibleItemPosition + childCount >= itemCount - 1) {
                                    onLoadMoreItems(searchData, itemCount, childCount, null);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests the next 20 packages at packagesCount. The offset advances even when the filtered
     * result is empty, because loadStockQuantPackages drops packages without pickings while
     * endRiched depends only on the raw package page. The callback runs only on success, so a
     * failure ends a loadPackageRecursive chain.
     */
    private void onLoadMoreItems(SearchData searchData, int itemCount, int childCount, Runnable callback) {
        showLoading();
        loadStockQuantPackages(searchData.getDomainFunction().apply(currentQuery), new ErpPageController(packagesCount, 20, ""), result -> {
            packagesCount += 20;
            hideLoading();
            if (!ValueHelper.isEmpty(result)) {
                records.addAll(result);
                // Merging can repeat records across pages, so duplicates are removed using equals.
                records = records.stream().distinct().collect(Collectors.toList());
                stockQuantPackageAdapter.submitList(Stream.of(records).map(StockQuantPackage::new).toList(), () -> binding.itemsList.scrollToPosition(itemCount - childCount - 1));
            }

            if (callback != null) {
                callback.run();
            }
        }, this::hideLoading);
    }

    @Override
    public void onItemClick(ErpRecord record) {

        SearchData searchData = getCurrentSearchData();
        if (searchData != null) {
            switch (searchData.getModel()) {
                case "product.product":
                    Events.eventPackageManagement("manual_product");
                    break;
                case "stock.quant.package":
                case "stock.package":
                    Events.eventPackageManagement("manual_package");
                    break;
                case "stock.picking":
                    Events.eventPackageManagement("manual_picking");
                    break;
            }
            listener.onItemSelected(searchData.getModel(), record);
        }

    }

    /**
     * Picks the adapter for the model. Both package model names share stockQuantPackageAdapter.
     * Pickings get a new StockPickingNewRecyclerAdapter on each call, and its clicks are routed
     * back to onItemClick. An unknown model leaves the list unchanged.
     */
    private void showData(List<ErpRecord> records, String model) {
        switch (model) {
            case "product.product":
                binding.itemsList.setAdapter(this.productVariantAdapter);
                productVariantAdapter.submitList(ValueHelper.convertRecords(records, ProductVariant.converter()));
                productVariantAdapter.notifyDataSetChanged();
                break;

            case "stock.quant.package":
            case "stock.package":
                binding.itemsList.setAdapter(this.stockQuantPackageAdapter);
                stockQuantPackageAdapter.submitList(ValueHelper.convertRecords(records, StockQuantPackage::new));
                stockQuantPackageAdapter.notifyDataSetChanged();
                break;

            case "stock.picking":
                StockPickingNewRecyclerAdapter adapter = new StockPickingNewRecyclerAdapter(
                        ListType.PACKAGE_MANAGEMENT,
                        requireContext(),
                        ValueHelper.convertRecords(records, StockPicking.converter()),
                        new TransferPickingListener<StockPicking>() {
                            @Override
                            public void onItemClick(StockPicking erpRecord) {
                                SelectionSearchFragment.this.onItemClick(erpRecord);
                            }

                            @Override
                            public void onPerformAction(StockPicking erpRecord, int position) {

                            }
                        });
                binding.itemsList.setAdapter(adapter);
                break;
        }
    }

    /**
     * Keeps fetching package pages until at least 10 records are gathered or the end is reached,
     * then shows them. For example, filtered pages of 3, 4 and 5 packages reach 12 and stop after
     * the third request.
     */
    private void loadPackageRecursive(SearchData searchData) {
        if (this.records.size() < 10 && !endRiched) {
            onLoadMoreItems(searchData, layoutManager.getChildCount(), layoutManager.getItemCount(), () -> {
                loadPackageRecursive(searchData);
            });
        } else {
            showData(this.records, searchData.getModel());
        }
    }

    private void loadData() {
        SearchData searchData = getCurrentSearchData();
        if (searchData != null) {
            // Clears the old list and the end flag before the new first page arrives.
            binding.itemsList.setAdapter(null);
            endRiched = false;
            // Drops responses whose model no longer matches the checked tag, so a late reply for a
            // tab the user has left does not replace the current list. Both package cases report
            // StockQuantPackage.getModel() as their model.
            BiConsumer<String, List<ErpRecord>> resultConsumer = (modelName, records) -> {
                hideLoading();
                SearchData currentSearchData = getCurrentSearchData();
                if (currentSearchData != null && modelName.equals(currentSearchData.getModel())) {
                    this.records = records;
                    // With no query, the package list is filled recursively because filtering can
                    // leave the first page short. With a query, the filtered first page is shown
                    // as it is.
                    if (modelName.equals(StockQuantPackage.getModel()) && currentQuery.isEmpty()) {
                        loadPackageRecursive(searchData);
                    } else {
                        showData(records, searchData.getModel());
                    }
                }
            };

            Consumer<String> failureConsumer = (modelName) -> {
                SearchData currentSearchData = getCurrentSearchData();
                hideLoading();
                if (currentSearchData != null && modelName.equals(currentSearchData.getModel())) {
                    binding.itemsList.setAdapter(null);
                }
            };

            // Products and packages load a first page of 20 starting at offset 0. Pickings are
            // loaded without a limit or sort.
            switch (searchData.getModel()) {
                case "product.product":
                    showLoading();
                    // Empties the adapter so rows from the previous search disappear while
                    // loading.
                    productVariantAdapter.submitList(null);
                    loadProducts(
                            searchData.getDomainFunction().apply(currentQuery),
                            new ErpPageController(0, 20, ""),
                            result -> resultConsumer.accept("product.product", result),
                            () -> failureConsumer.accept("product.product")
                    );
                    break;
                case "stock.quant.package":
                case "stock.package":
                    showLoading();
                    stockQuantPackageAdapter.submitList(null);
                    loadStockQuantPackages(
                            searchData.getDomainFunction().apply(currentQuery),
                            new ErpPageController(0, 20, ""),
                            result -> resultConsumer.accept(StockQuantPackage.getModel(), result),
                            () -> failureConsumer.accept(StockQuantPackage.getModel())
                    );
                    break;
                case "stock.picking":
                    showLoading();
                    loadPickings(
                            searchData.getDomainFunction().apply(currentQuery),
                            result -> resultConsumer.accept("stock.picking", result),
                            () -> failureConsumer.accept("stock.picking")
                    );
                    break;
                default:
                    binding.itemsList.setAdapter(null);
            }
        }

    }

    /**
     * Loads product.product records with the ProductVariant field list and passes the raw records
     * on. Both failure callbacks lead to onFailure.
     */
    private void loadProducts(Object domain, ErpPageController controller, @NonNull Consumer<List<ErpRecord>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadData(
                "product.product",
                ProductVariant.fields(ProductVariant.getFields()),
                null,
                domain,
                controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(response.getResult().getRecords());
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMessage) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    private void loadPickings(Object domain, @NonNull Consumer<List<ErpRecord>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadData(
                "stock.picking",
                StockPicking.fields(StockPicking.getFields()),
                null,
                domain,
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(response.getResult().getRecords());
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMessage) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                }
        );
    }

    /**
     * Runs a name search on stock.picking and returns id/name pairs. A null or empty result is
     * turned into an empty list, so onSuccess always receives a list.
     */
    private void loadPickingIds(Object domain, @NonNull Consumer<List<ErpIdPair>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().nameSearch(
                "",
                "stock.picking",
                domain,
                null,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        if (!ValueHelper.isEmpty(response.result)) {
                            onSuccess.accept(response.result);
                        } else {
                            onSuccess.accept(Collections.emptyList());
                        }

                    }

                    @Override
                    public void onFailure(Throwable e, String errorMessage) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                },
                true
        );
    }

    /**
     * Chains three requests: a page of packages, then the pack operations that reference them and
     * have a picking, then the pickings allowed by the picking tag's domain. Only packages that
     * end up with at least one picking are delivered. Any failing step calls onFail.
     */
    private void loadStockQuantPackages(Object domain, ErpPageController controller, Consumer<List<ErpRecord>> onSuccess, Runnable onFail) {
        loadPackages(domain, controller, packages -> {

            // An empty raw page marks the end of paging, but the chain still runs so that
            // onSuccess is called.
            if (ValueHelper.isEmpty(packages)) {
                endRiched = true;
            }

            List<ErpId> packagesIds = Stream.of(packages).map(StockQuantPackage::getId).distinct().toList();

            // In this prefix domain form, the leading "|" joins the next two conditions with OR,
            // and the picking_id condition is then combined with AND.
            loadPackOperations(
                    new Object[]{
                            "|",
                            OEDomain.in("package_id", packagesIds),
                            OEDomain.in("result_package_id", packagesIds),
                            OEDomain.neq("picking_id", false),
                    },
                    new String[]{
                            "id",
                            "package_id",
                            "result_package_id",
                            "picking_id"
                    },
                    packOperations -> {
                        if (!ValueHelper.isEmpty(packOperations)) {
                            List<ErpId> pickingProductIds = Stream.of(packOperations)
                                    .filter(packOperation -> !ValueHelper.isEmpty(packOperation.getPicking()))
                                    .map(packOperation -> packOperation.getPicking().getKey())
                                    .distinct()
                                    .toList();

                            // Limits the picking ids to those that the picking tab would also
                            // list, using its domain with an empty query. Without a picking tag,
                            // only the id filter applies.
                            List pickingDomain = new ArrayList();
                            pickingDomain.add(OEDomain.in("id", pickingProductIds));
                            Stream.of(tagDataList)
                                    .findIndexed((index, item) -> item.searchData.model.equals("stock.picking"))
                                    .map(value -> value.getSecond().searchData.domainFunction.apply(""))
                                    .ifPresent(stringobjectFunction -> pickingDomain.addAll(new ArrayList<>(Arrays.asList(stringobjectFunction))));

                            loadPickingIds(
                                    pickingDomain,
                                    pickingIds -> {
                                        List<ErpId> ids = Stream.of(pickingIds).map(ErpIdPair::getKey).toList();
                                        // Stores in each package the ids of returned pickings
                                        // linked by an operation that uses the package as source
                                        // or destination. For example, package 7 with operations
                                        // to pickings 3 and 5, where only 3 passes the picking
                                        // filter, gets [3].
                                        for (StockQuantPackage pack : packages) {
                                            pack.put("picking_ids", Stream.of(packOperations)
                                                    .filter(op -> ValueHelper.eq(op.getSourcePackage(), pack.getId()) || ValueHelper.eq(op.getDestinationPackage(), pack.getId()))
                                                    .flatMap(op -> Stream.of(ids).filter(id -> ValueHelper.eq(op.getPicking(), id)))
                                                    .distinct()
                                                    .toList());
                                        }
                                        // Packages left with no picking ids are dropped from the
                                        // result.
                                        onSuccess.accept(Stream.of(packages).filter(pack -> !ValueHelper.isEmpty(pack.getPickingIds())).map(ErpRecord::new).toList());
                                    },
                                    onFail);
                        } else {
                            // With no operations, an empty list is delivered. endRiched is set
                            // only if the package page itself was empty.
                            onSuccess.accept(new ArrayList<>());
                        }
                    },
                    onFail);
        }, onFail);
    }

    /**
     * Loads one page of packages with the StockQuantPackage field list and converts each record to
     * a StockQuantPackage.
     */
    private void loadPackages(Object domain, ErpPageController controller, Consumer<List<StockQuantPackage>> onSuccess, Runnable onFail) {
        ErpService.getInstance().getDataService().loadData(
                StockQuantPackage.getModel(),
                StockQuantPackage.fields(StockQuantPackage.getFields()),
                null,
                domain,
                controller,
                new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantPackage::new));
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMessage) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    /**
     * The requested field list comes from PackOperation.getIntersectionFields over extraFields and
     * PackOperation's own fields. All matching operations are loaded without paging.
     */
    private void loadPackOperations(Object domain, String[] extraFields, Consumer<List<PackOperation>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadData(
                PackOperation.getModel(),
                PackOperation.fields(PackOperation.getIntersectionFields(extraFields, PackOperation.getFields())),
                null,
                domain,
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter()));
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMessage) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * The flag and the loading view are always changed together by this pair of methods.
     */
    private void showLoading() {
        this.isLoading = true;
        binding.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.isLoading = false;
        binding.loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns the SearchData of the first checked tag, or null when none is checked.
     */
    private SearchData getCurrentSearchData() {
        return Stream.of(this.tagDataList)
                .findIndexed((index, item) -> item.isChecked())
                .map(IntPair::getSecond)
                .map(TagData::getSearchData)
                .orElse(null);
    }


    /**
     * Pairs a fixed SearchData with a mutable checked flag, which starts unchecked.
     */
    public static class TagData {
        private boolean isChecked;
        private final SearchData searchData;

        public TagData(SearchData searchData) {
            this.searchData = searchData;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public SearchData getSearchData() {
            return searchData;
        }
    }

    /**
     * Describes one searchable model: a tag label resource, a model name, and a function that
     * builds a domain array from query text. It receives currentQuery for list loads and "" when
     * it filters pickings for packages.
     */
    public static class SearchData {
        private final int tagResId;
        private final String model;
        private final Function<String, Object[]> domainFunction;

        public SearchData(int tagResId, String model, Function<String, Object[]> domainFunction) {
            this.tagResId = tagResId;
            this.model = model;
            this.domainFunction = domainFunction;
        }

        public int getTagResId() {
            return tagResId;
        }

        public String getModel() {
            return model;
        }

        public Function<String, Object[]> getDomainFunction() {
            return domainFunction;
        }
    }

    /**
     * Runs on the main looper. Every message it handles reloads the current model, and only
     * message 1 is ever posted or removed.
     */
    private final Handler queryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            loadData();
        }
    };

    /**
     * Receives the model name of the active tag together with the record the user selected.
     */
    public interface Listener {

        void onItemSelected(String model, ErpRecord record);

    }

}
