/*
 * Shows a product's stock reservations in a swipe-to-refresh list, optionally narrowed to one
 * picking or sale order origin, and lets the user unreserve from it. onViewCreated reads the
 * arguments built by newInstance, fetches the product variant if none was passed, then calls
 * loadForecastedReport. That method either asks the server for report values directly or, on older
 * servers, scrapes the HTML report with Jsoup and matches its rows against sale order lines and
 * stock moves loaded one after another. Both paths end in filterByPickingData and
 * updateScreenData, whose adapter action unreserves and then reloads. The fields productId,
 * productVariant, pickingId, origin and binding are shared by all these callbacks.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentForecastedReportBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.NewBaseFragment;
import com.bririzo.merp.ui.warehouse.adapters.ForecastedInfoAdapter;
import com.bririzo.merp.ui.warehouse.model.ForecastedInfo;
import com.bririzo.merp.ui.warehouse.model.ForecastedItem;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Create it through newInstance, because onViewCreated uses requireArguments, which throws when no
 * arguments were set. The host activity must be an ErpBaseUserActivity, since updateToolbar casts
 * to it.
 */
public class ForecastedReportFragment extends NewBaseFragment {

    /**
     * Argument keys that newInstance writes and onViewCreated reads. ARG_PRODUCT_ID also keys the
     * product id in the result bundle sent from onDestroyView.
     */
    public static final String ARG_PRODUCT_ID = "arg_product_id";
    public static final String ARG_PRODUCT = "arg_product";
    public static final String ARG_PICKING_ID = "arg_picking_id";
    public static final String ARG_ORIGIN = "arg_origin";
    /**
     * Fragment result key under which onDestroyView hands productId to the parent fragment manager
     * each time this view is destroyed.
     */
    public static final String KEY_REQUEST_UPDATE_PRODUCT = "key_request_update_product";

    /**
     * Key for every report, product and stock move request, and for the swipe refresh; it is set
     * once in onViewCreated.
     */
    private ErpId productId;
    /**
     * May be null until loadProduct returns. It supplies the toolbar subtitle, the template id on
     * v17 and the unit of measure name on the HTML path.
     */
    private ProductVariant productVariant;
    /**
     * Optional filter, together with origin. When the id is null and origin is empty,
     * filterByPickingData returns the report unchanged.
     */
    private ErpId pickingId;
    private String origin;

    /**
     * Set in onCreateView. The asynchronous callbacks below all reach the list and the spinner
     * through it.
     */
    private FragmentForecastedReportBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForecastedReportBinding.inflate(inflater, container, false);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        binding.swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // The listener reads the productId field at swipe time, so a refresh always reloads the
        // product this fragment was opened for.
        binding.swipeContainer.setOnRefreshListener(() -> loadForecastedReport(productId));

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The casts expect the types that newInstance stores. Keys that were never put come back
        // as null.
        productId = (ErpId) requireArguments().getSerializable(ARG_PRODUCT_ID);
        pickingId = (ErpId) requireArguments().getSerializable(ARG_PICKING_ID);
        origin = requireArguments().getString(ARG_ORIGIN);
        productVariant = (ProductVariant) requireArguments().getSerializable(ARG_PRODUCT);

        // With a passed variant the report loads at once. Otherwise the variant is fetched first
        // under a progress dialog. If that fetch fails, only the dialog closes, and a later swipe
        // refresh retries through the preload in loadForecastedReport.
        if (productVariant != null) {
            loadForecastedReport(productId);
        } else {
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);

            loadProduct(productId,
                    productVariant -> {
                        DialogUtil.hideDialog(dialog);

                        // The lambda parameter shadows the field, so the field has to be assigned
                        // through this.
                        this.productVariant = productVariant;

                        updateToolbar();

                        loadForecastedReport(productId);
                    },
                    () -> DialogUtil.hideDialog(dialog));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume. The subtitle is only set once the variant is known.
        updateToolbar();
    }

    /**
     * Returns early while there is no view. Otherwise it posts the update to the view's message
     * queue and checks the activity again inside, because the fragment may be detached by the time
     * the runnable runs.
     */
    private void updateToolbar() {
        View view = getView();
        if (view == null) {
            return;
        }

        view.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The unchecked cast throws ClassCastException if the host activity is any other
                // type.
                ErpBaseUserActivity baseUserActivity = (ErpBaseUserActivity) activity;

                baseUserActivity.setActionBarTitle(R.string.label_reservation_info);

                if (productVariant != null) {
                    baseUserActivity.setActionBarSubTitle(productVariant.getDisplayName());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // pass result to parent fragment
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PRODUCT_ID, productId);

        // The result is set before super.onDestroyView, so the parent gets productId whenever this
        // view goes away, whether or not anything was unreserved.
        getParentFragmentManager().setFragmentResult(KEY_REQUEST_UPDATE_PRODUCT, bundle);

        super.onDestroyView();
    }

    /**
     * Loads one product.product record with the ProductVariant fields and passes its first record,
     * wrapped, to onSuccess. An empty result ends in onFailure, the same as both error callbacks.
     */
    private void loadProduct(final ErpId productId, final Consumer<ProductVariant> onSuccess, final Runnable onFailure) {
        ErpService.getInstance().getDataService().loadModelData(
                "product.product",
                Collections.singletonList(productId),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(final FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            onSuccess.accept(new ProductVariant(response.getResult().get(0)));
                        } else {
                            onFailure.run();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final String error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Returns the same list object when there is nothing to filter. Otherwise it builds a new list
     * and keeps the input order.
     */
    private List<ForecastedItem> filterByPickingData(final List<ForecastedItem> data, final ErpId pickingId, final String origin) {
        if (pickingId == null && ValueHelper.isEmpty(origin)) {
            return data;
        }

        return Stream.of(data)
                .filter(e -> {
                    final ErpIdPair picking = e.getPicking();
                    final ErpIdPair saleOrder = e.getSaleOrder();
                    // Either test is enough. One is equality of the picking key with pickingId.
                    // The other is the sale order's display name equal to origin after toLowerCase
                    // in the default locale, so origin S00012 keeps an item whose sale order reads
                    // s00012.
                    return (pickingId != null && picking != null && ValueHelper.eq(picking.getKey(), pickingId)) ||
                            (!ValueHelper.isEmpty(origin) && saleOrder != null && !ValueHelper.isEmpty(saleOrder.getValue()) &&
                                    ValueHelper.eq(saleOrder.getValue().toLowerCase(), origin.toLowerCase()));
                })
                .toList();
    }

    /**
     * One scraped "Reserved from stock" row of the HTML report: the record it links to, if any,
     * and the quantity shown.
     */
    private static class ForecastedReportItem {

        /**
         * Null when the row has no res-model attribute. Such rows become plain quantity items in
         * loadForecastedReport.
         */
        private final String model;
        private final ErpId resId;
        /**
         * 0 when the row has no right-aligned numeric cell.
         */
        private final float qty;

        public ForecastedReportItem(final String model, final ErpId resId, final float qty) {
            this.model = model;
            this.resId = resId;
            this.qty = qty;
        }

        public String getModel() {
            return model;
        }

        public ErpId getResId() {
            return resId;
        }

        public float getQty() {
            return qty;
        }
    }

    /**
     * Takes the partner and unit of measure names from the move, each null when its pair is empty,
     * and keeps the move's transfer reference. The sale order and quantity come from the caller,
     * because the two HTML branches take them from different sources.
     */
    private static ForecastedItem forecastedItem(final ErpIdPair saleOrder, final float qty, final StockMove move) {
        final ErpIdPair partner = move.getPartner();
        final ErpIdPair uom = move.getProductUom();
        return new ForecastedItem(saleOrder,
                qty,
                !ValueHelper.isEmpty(partner) ? partner.getValue() : null,
                !ValueHelper.isEmpty(uom) ? uom.getValue() : null,
                move.getTransferRef(),
                null,
                null);
    }

    /**
     * Runs both the first load and every refresh. It switches the spinner on, and every branch
     * switches it off. On success that happens just before the list is replaced; on any failure it
     * happens without touching the list already shown.
     */
    private void loadForecastedReport(final ErpId productId) {
        binding.swipeContainer.setRefreshing(true);

        // The v17 path reads the variant's template and the HTML path its unit of measure, so a
        // variant still missing, as on a refresh before it loaded, is loaded first.
        if (productVariant == null && (ErpService.getInstance().isV17() || !ErpService.getInstance().isV16AndHigher())) {
            loadProduct(productId, variant -> {
                this.productVariant = variant;
                updateToolbar();
                // The variant is now set, so the recursive call skips the preload and runs a
                // single time.
                loadForecastedReport(productId);
            }, () -> binding.swipeContainer.setRefreshing(false));
            return;
        }

        if (ErpService.getInstance().isV16AndHigher()) {
            final ErpId forecastedId; // Odoo 17 reports by product template, older versions by product variant.
            if (ErpService.getInstance().isV17()) {
                // This needs productVariant, which the preload above has already ensured on v17.
                forecastedId = productVariant.getProductTemplate().getKey();
            } else {
                forecastedId = productId;
            }

            loadReport16(
                    forecastedId,
                    data -> {
                        final List<ForecastedItem> items = data.getForecastedItems();

                        binding.swipeContainer.setRefreshing(false);

                        // Null or empty item lists go to the adapter as they are. Only non-empty
                        // lists are filtered.
                        updateScreenData(!ValueHelper.isEmpty(items) ? filterByPickingData(items, pickingId, origin) : items);
                    },
                    () -> binding.swipeContainer.setRefreshing(false));
            return;
        }

        // Older servers: scrape the HTML report, then load this product's sale order lines for the
        // linked orders, then all of its stock moves, and pair rows with moves by quantity.
        loadHtmlReport(productId,
                htmlReportData -> {
                    final List<ForecastedReportItem> saleOrders = Stream.of(htmlReportData)
                            .filter(e -> "sale.order".equals(e.getModel()))
                            .toList();

                    final List<ForecastedReportItem> stockPickings = Stream.of(htmlReportData)
                            .filter(e -> "stock.picking".equals(e.getModel()))
                            .toList();

                    // Rows with a blank model form the third group. Rows linked to any model other
                    // than sale.order or stock.picking fall into no group and are dropped.
                    final List<ForecastedReportItem> other = Stream.of(htmlReportData)
                            .filter(e -> ValueHelper.isEmpty(e.getModel()))
                            .toList();

                    // The stock moves are requested only after the sale order lines have arrived.
                    // A failure at either step just stops the spinner.
                    loadSaleOrderLines(productId,
                            Stream.of(saleOrders)
                                    .map(ForecastedReportItem::getResId)
                                    .toList(),
                            saleOrderLines -> loadStockMoves(productId,
                                    stockMoves -> {
                                        // Unlinked rows keep their scraped quantity and use the
                                        // variant's unit of measure name. This is why the HTML
                                        // path also preloads the variant.
                                        final List<ForecastedItem> otherData = Stream.of(other)
                                                .map(e -> new ForecastedItem(null, e.getQty(), null, productVariant.getUnitOfMeasure().getValue(), null, null, null))
                                                .toList();

                                        // For each sale order row, every line of that order that
                                        // has moves gives the first move that is both in the
                                        // line's move_ids and reserves exactly the row quantity,
                                        // compared with float equality. For example, row order 7
                                        // with qty 3.0 and a line with moves 21 and 22, where 22
                                        // reserves 3.0, gives an item for order 7 with qty 3.0. If
                                        // 22 reserved 2.5, no item is made.
                                        final List<ForecastedItem> saleOrderData = Stream.of(saleOrders)
                                                .flatMap(e -> Stream.of(saleOrderLines)
                                                        .filter(saleOrderLine -> ValueHelper.eq(saleOrderLine.getOrder().getKey(), e.getResId()) &&
                                                                !ValueHelper.isEmpty(saleOrderLine.getMoveIds()) &&
                                                                !ValueHelper.isEmpty(saleOrderLine.getOrder()))
                                                        .map(saleOrderLine -> Stream.of(stockMoves)
                                                                .findIndexed((idx, stockMove) -> Stream.of(saleOrderLine.getMoveIds()).anyMatch(id -> ValueHelper.eq(stockMove.getId(), id)) &&
                                                                        stockMove.getReservedAvailability() == e.getQty())
                                                                .map(IntPair::getSecond)
                                                                .map(stockMove -> forecastedItem(saleOrderLine.getOrder(), e.getQty(), stockMove))
                                                                .orElse(null))
                                                        .withoutNulls())
                                        .toList();

                                        // For each picking row, it takes the first move whose
                                        // transfer reference key is the row's res id, whose
                                        // showReservedAvailability is set and whose reserved
                                        // quantity equals the row quantity. Rows with no such move
                                        // are dropped.
                                        final List<ForecastedItem> pickingData = Stream.of(stockPickings)
                                                .map(e -> Stream.of(stockMoves)
                                                        .filter(stockMove -> !ValueHelper.isEmpty(stockMove.getTransferRef()) && ValueHelper.eq(stockMove.getTransferRef().getKey(), e.getResId()) &&
                                                                stockMove.getShowReservedAvailability())
                                                        .findIndexed((idx, stockMove) -> stockMove.getReservedAvailability() == e.getQty())
                                                        .map(IntPair::getSecond)
                                                        .map(stockMove -> forecastedItem(null, stockMove.getReservedAvailability(), stockMove))
                                                        .orElse(null))
                                                .withoutNulls()
                                                .toList();

                                        // Display order is unlinked rows, then sale order rows,
                                        // then picking rows. Filtering keeps this order.
                                        final List<ForecastedItem> data = new ArrayList<>();
                                        data.addAll(otherData);
                                        data.addAll(saleOrderData);
                                        data.addAll(pickingData);

                                        binding.swipeContainer.setRefreshing(false);

                                        updateScreenData(filterByPickingData(data, pickingId, origin));
                                    },
                                    () -> binding.swipeContainer.setRefreshing(false)),
                            () -> binding.swipeContainer.setRefreshing(false));
                },
                () -> binding.swipeContainer.setRefreshing(false));
    }

    private void updateScreenData(final List<ForecastedItem> data) {
        // Each call builds a new adapter instead of updating the old one. Its action passes the
        // item's three values, in the same order, as unreservePicking's pickingId, model and
        // moveId.
        ForecastedInfoAdapter adapter = new ForecastedInfoAdapter((picking, origin, linkedPickings) -> {
            unreservePicking(picking, origin, linkedPickings, () -> {
                if (productId != null) {
                    // Clearing the adapter empties the list while the reload runs, so reservations
                    // that were just released are not left on screen. A null productId skips both
                    // the clearing and the reload.
                    binding.recyclerView.setAdapter(null);

                    loadForecastedReport(productId);
                }
            });
        });

        adapter.submitList(data);

        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Loads, unpaged and unsorted, the sale.order.line records of this product whose order is in
     * saleOrderIds. It reads only move_ids and order_id and converts each record to SaleOrderLine.
     * loadMoveId also uses it with a single order id.
     */
    private void loadSaleOrderLines(final ErpId productId,
                                    final List<ErpId> saleOrderIds,
                                    final Consumer<List<SaleOrderLine>> onSuccess,
                                    final Runnable onFailure) {

        final List<Object> domain = Arrays.asList(
                OEDomain.eq("product_id", productId),
                OEDomain.in("order_id", saleOrderIds));

        ErpService.getInstance().getDataService().loadData("sale.order.line",
                SaleOrderLine.fields(new String[]{"move_ids", "order_id"}),
                null,
                domain,
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), SaleOrderLine::new));
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final String error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Loads every stock.move of the product with the forecast field set, with no other condition
     * and no paging. Matching against report rows happens in memory afterwards.
     */
    private void loadStockMoves(final ErpId productId,
                                final Consumer<List<StockMove>> onSuccess,
                                final Runnable onFailure) {

        ErpService.getInstance().getDataService().loadData("stock.move",
                StockMove.fields(StockMove.getFieldsForecast()),
                null,
                new Object[]{OEDomain.eq("product_id", productId)},
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockMove.converter()));
                    }

                    @Override
                    public void onFailure(final Throwable throwable, final String error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(final ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Shows a progress dialog that is hidden on every outcome. The caller's onSuccess, which
     * reloads the report, runs only after a successful call.
     */
    private void unreservePicking(final ErpId pickingId, final String model, final ErpId moveId, final Runnable onSuccess) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);

        // Without a model the request goes to stock.picking do_unreserve, even on v17.
        if (ErpService.getInstance().isV17() && model != null) {
            unreservePickingOdoo17(pickingId, model, moveId, () -> {
                DialogUtil.hideDialog(dialog);

                onSuccess.run();
            }, () -> DialogUtil.hideDialog(dialog));
            return;
        }

        final JsonResponseHandler<ErpBaseResponse> jsonHandler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(final ErpBaseResponse response) {
                DialogUtil.hideDialog(dialog);

                onSuccess.run();
            }

            @Override
            public void onFailure(final Throwable throwable, final String error) {
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(final ErpBaseResponse response) {
                DialogUtil.hideDialog(dialog);
            }
        };

        ErpService.getInstance().getDataService()
                .callKW("stock.picking",
                        "do_unreserve",
                        Collections.singletonList(new Object[]{pickingId}),
                        new HashMap<>(),
                        new ResponseHandlerDecorator<ErpBaseResponse>(jsonHandler) {
                            @Override
                            public ErpBaseResponse parseResponse(JsonReader reader) {
                                // The reply is read as a plain ErpBaseResponse with the shared
                                // Gson instance. Only success or failure matters to the callers.
                                return GsonHelper.getGson().fromJson(reader, ErpBaseResponse.class);
                            }
                        },
                        true);
    }

    /**
     * A known linked picking id is unreserved at once. Otherwise an id is first resolved through
     * loadMoveId from the record given by moveId and model. unreservePicking passes its pickingId
     * here as moveId and its moveId as linkedPicking.
     */
    private void unreservePickingOdoo17(final ErpId moveId, final String model, final ErpId linkedPicking, final Runnable onSuccess, final Runnable onFailure) {
        if (linkedPicking != null) {
            unreserveLinkedPicks(linkedPicking, onSuccess, onFailure);
            return;
        }

        loadMoveId(moveId, model, k -> unreserveLinkedPicks(k, onSuccess, onFailure), onFailure);
    }

    /**
     * Calls action_unreserve_linked_picks on stock.forecasted_product_product, with the id as the
     * single positional argument.
     */
    private void unreserveLinkedPicks(final ErpId linkedPickId, final Runnable onSuccess, final Runnable onFailure) {
        ErpService.getInstance().getDataService()
                .callKW("stock.forecasted_product_product",
                        "action_unreserve_linked_picks",
                        Collections.singletonList(new Object[]{linkedPickId}),
                        new HashMap<>(),
                        new ResponseHandlerDecorator<ErpBaseResponse>(new JsonResponseHandler<ErpBaseResponse>() {
                            @Override
                            public void onSuccess(final ErpBaseResponse response) {
                                onSuccess.run();
                            }

                            @Override
                            public void onFail(final ErpBaseResponse response) {
                                onFailure.run();
                            }
                        }) {
                            @Override
                            public ErpBaseResponse parseResponse(JsonReader reader) {
                                return GsonHelper.getGson().fromJson(reader, ErpBaseResponse.class);
                            }
                        },
                        true);
    }

    /**
     * A "stock.picking" record yields the first of its moves without package. Any other model is
     * read as a sale order: its lines of this product are loaded, and the first move id of the
     * first such line with moves is returned.
     */
    private void loadMoveId(final ErpId modelId,
                            final String model,
                            final Consumer<ErpId> onSuccess,
                            final Runnable onFail) {
        // Only the one field needed is requested: the move list field for stock.picking, and
        // order_line for every other model.
        final List<String> fields = Collections.singletonList(model.equals("stock.picking") ?
                StockPicking.getMoveIdsWithoutPackageField() :
                "order_line");

        ErpService.getInstance().getDataService()
                .loadModelData(
                        model,
                        Collections.singletonList(modelId),
                        new HashSet<>(fields),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(final FormDataResponse response) {
                                if (!ValueHelper.isEmpty(response.getResult())) {
                                    final ErpRecord record = response.getResult().get(0);
                                    // The branch follows which field the returned record holds,
                                    // not the model name. The lines are loaded for the fragment's
                                    // productId field, so only lines of this product are looked
                                    // at.
                                    if (record.contains("order_line")) {
                                        loadSaleOrderLines(productId, Collections.singletonList(modelId), lines -> {
                                            final SaleOrderLine line = Stream.of(lines)
                                                    .filter(l -> !ValueHelper.isEmpty(l.getMoveIds()))
                                                    .findFirst()
                                                    .orElse(null);
                                            if (line != null) {
                                                // The filter kept only lines with move ids, so
                                                // findFirst always has an element here.
                                                onSuccess.accept(Stream.of(line.getMoveIds()).findFirst().get());
                                            } else {
                                                onFail.run();
                                            }
                                        }, onFail);
                                    } else if (record.contains(StockPicking.getMoveIdsWithoutPackageField())) {
                                        final StockPicking picking = ValueHelper.convertRecords(response.getResult(), StockPicking::new).get(0);
                                        // The first id in the picking's move list is the one
                                        // passed on.
                                        onSuccess.accept(picking.getToManyData(StockPicking.getMoveIdsWithoutPackageField()).get(0));
                                    }
                                }
                            }

                            @Override
                            public void onFail(final ErpBaseResponse response) {
                                onFail.run();
                            }
                        });
    }

    private void loadSaleOrderLine(final ErpId saleOrderLineId, final Consumer<ErpId> onSuccess, final Runnable onFail) {
        ErpService.getInstance().getDataService()
                .loadModelData(
                        "sale.order.line",
                        Collections.singletonList(saleOrderLineId),
                        new HashSet<>(Collections.singletonList("move_ids")),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(final FormDataResponse response) {
                                onSuccess.accept(response.getResult().get(0).getToManyData("move_ids").get(0));
                            }

                            @Override
                            public void onFail(final ErpBaseResponse response) {
                                onFail.run();
                            }
                        });
    }

    /**
     * Calls get_report_values with no positional arguments and the whole body as keyword
     * arguments. The context sets the id as default_product_id and active_id under active_model
     * product.product, and docids holds that same id. The reply's result is wrapped into a
     * ForecastedInfo.
     */
    private void loadReport16(final ErpId productId,
                              final Consumer<ForecastedInfo> onSuccess,
                              final Runnable onFailure) {

        final Map<String, Object> reportBody = new HashMap<>();

        final Map<String, Object> context = new HashMap<>();
        context.put("default_product_id", productId.intValue());
        context.put("active_model", "product.product");
        context.put("active_id", productId.intValue());
        reportBody.put("context", context);

        reportBody.put("docids", Collections.singletonList(productId.intValue()));

        // Only servers older than v17 get the serialize flag. The v17 request leaves it out.
        if (!ErpService.getInstance().isV17()) {
            reportBody.put("serialize", true);
        }

        final JsonResponseHandler<ErpRecordResponse> jsonResponseHandler = new JsonResponseHandler<ErpRecordResponse>() {

            @Override
            public void onSuccess(final ErpRecordResponse response) {
                onSuccess.accept(new ForecastedInfo(response.getResult()));
            }

            @Override
            public void onFailure(final Throwable throwable, final String error) {
                onFailure.run();
            }

            @Override
            public void onFail(final ErpBaseResponse response) {
                onFailure.run();
            }
        };

        final String reportName;
        // Chooses the report model: the product template report on v17, and the product
        // replenishment report model otherwise. This matches the template id that
        // loadForecastedReport passes on v17.
        if (ErpService.getInstance().isV17()) {
            reportName = "stock.forecasted_product_template";
        } else {
            reportName = "report.stock.report_product_product_replenishment";
        }

        ErpService.getInstance().getDataService().callKW(reportName,
                "get_report_values",
                null,
                reportBody,
                new ResponseHandlerDecorator<ErpRecordResponse>(jsonResponseHandler) {
                    @Override
                    public ErpRecordResponse parseResponse(JsonReader reader) throws JsonIOException, JsonSyntaxException {
                        return GsonHelper.getGson().fromJson(reader, ErpRecordResponse.class);
                    }
                },
                true);
    }

    private void loadHtmlReport(final ErpId productId,
                                final Consumer<List<ForecastedReportItem>> onSuccess,
                                final Runnable onFailure) {

        final Map<String, String> reportRequestParams = new HashMap<>();
        reportRequestParams.put("default_product_id", productId.stringValue());
        reportRequestParams.put("active_model", "product.product");
        reportRequestParams.put("active_id", productId.stringValue());

        // Fetches the rendered HTML report for this product id as a GET request, with the same
        // context values sent as query parameters.
        final String url = "/report/html/stock.report_product_product_replenishment/" + productId.stringValue();

        ErpService.getInstance().getDataService().getRequest(
                url,
                reportRequestParams,
                new TextHttpResponseHandler("UTF-8") {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        final Document document = Jsoup.parse(responseString);

                        // Keeps each table row whose text contains "Reserved from stock". It reads
                        // the res-model and res-id attribute values straight from the row's HTML
                        // text. For example, a row holding res-model="stock.picking" res-id="15"
                        // and a cell "3.00" becomes (stock.picking, 15, 3.0).
                        final List<ForecastedReportItem> items = Stream.of(document.select("tr"))
                                .filter(e -> e.text().contains("Reserved from stock"))
                                .map(e -> {
                                    final String model = e.html().contains("res-model=") ?
                                            ValueHelper.substringBetween(e.html(), "res-model=\"", "\"") :
                                            null;
                                    final ErpId resourceId = e.html().contains("res-id") ?
                                            ErpId.erpIdWithData(ValueHelper.substringBetween(e.html(), "res-id=\"", "\"")) :
                                            null;
                                    // The quantity is the first right-aligned cell whose text is
                                    // numeric, parsed as a float. Cells "" and "3.00" give 3.0,
                                    // and a row with no numeric cell gives 0.
                                    final float value = Stream.of(e.select("td.text-right"))
                                            .findIndexed((idx, td) -> ValueHelper.isNumeric(td.text()))
                                            .map(intPair -> Float.parseFloat(intPair.getSecond().text()))
                                            .orElse(0f);

                                    return new ForecastedReportItem(model, resourceId, value);
                                })
                                .toList();

                        onSuccess.accept(items);
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable throwable) {
                        // Failures with either a byte or a string body both end in onFailure,
                        // which stops the spinner in loadForecastedReport.
                        onFailure.run();
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                        onFailure.run();
                    }
                });
    }

    /**
     * productId is used by every request, so it has to be set. The other three may be null: a
     * missing variant is fetched, and a null pickingId together with an empty origin turns
     * filtering off.
     */
    public static ForecastedReportFragment newInstance(final ErpId productId, final ProductVariant productVariant, final ErpId pickingId, final String origin) {
        final ForecastedReportFragment fragment = new ForecastedReportFragment();

        final Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT_ID, productId);
        args.putSerializable(ARG_PRODUCT, productVariant);
        args.putSerializable(ARG_PICKING_ID, pickingId);
        args.putString(ARG_ORIGIN, origin);

        fragment.setArguments(args);

        return fragment;
    }
}
