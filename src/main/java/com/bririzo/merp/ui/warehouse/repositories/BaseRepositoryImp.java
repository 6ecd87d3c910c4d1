/*
 * Implements the warehouse repository by turning each load, create, update or button request into
 * an asynchronous call on a shared ErpDataService or WarehouseService, then handing the decoded
 * records to callbacks the caller supplies. Each method picks a model name, a field list and a
 * domain or id list, and sends them with an anonymous JsonResponseHandler. That handler's success,
 * server-error, transport-failure and finish hooks are mapped onto the caller's Consumer and
 * Runnable arguments. Products, units of measure, warehouses, picking types and report lists live
 * in static maps shared by every instance: they are checked before a request, filled after one,
 * and emptied by cleanCache. The cancel and confirmation flows chain calls: a wizard record is
 * created first, and its new id is passed to a button method.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import android.content.Context;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.framents.LabelFormatSelectionFragment;
import com.bririzo.merp.ui.warehouse.model.Company;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponse;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV16;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV18;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.Print;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductUoM;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockConfigSettings;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.SpecificationUtilsKt;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * No method returns a value. Results arrive only through the Consumer and Runnable arguments, so
 * callers must wait for a callback. The cache maps are static, so a record loaded through one
 * instance is seen by every other instance until cleanCache replaces the maps.
 */
public class BaseRepositoryImp implements BaseRepository {

    /**
     * A compile-time switch read by every cached method. If it were false, each call would go to
     * the server and nothing would be stored in the maps below.
     */
    private static final boolean CACHE_ENABLED = true;

    /**
     * Read only by the stock.picking specification loader, which passes it to ErpPreference to
     * check sale-order access. This class never assigns it.
     */
    protected Context mContext;
    /**
     * Fetched once per instance, at construction. Most requests go through it. updateResponsible
     * and createStockTrackConfirmation ask ErpService for the data service again, and the cancel,
     * recompute and work-order calls use WarehouseService instead.
     */
    protected final ErpDataService mService = ErpService.getInstance().getDataService();

    /**
     * Unit-of-measure cache. It is keyed by the id found on the returned record, not by the id the
     * caller asked for.
     */
    private static Map<ErpId, UnitOfMeasure> uomCache = new HashMap<>();
    /**
     * Warehouse cache. Once it holds any entry, the list overload of loadWarehouse answers from it
     * alone and sends no request.
     */
    private static Map<ErpId, Warehouse> CACHE_WAREHOUSE = new HashMap<>();
    /**
     * Picking-type cache, filled by both loadPickingType and loadPickingTypes. Each entry is keyed
     * by the record's own id.
     */
    private static Map<ErpId, StockPickingType> CACHE_PICKING_TYPE = new HashMap<>();
    /**
     * Product cache, keyed by the id passed to the single-product loadProduct. The list and search
     * product loaders neither read nor fill it.
     */
    private static Map<ErpId, ProductVariant> CACHE_PRODUCT = new HashMap<>();
    /**
     * Report lists keyed by model name and shared by both loadView overloads. An entry is stored
     * only when the server's raw answer was non-empty.
     */
    private static Map<String, List<Print>> CACHE_ViEW = new HashMap<>();

    @Override
    public void loadProduct(ErpId id, Consumer<ProductVariant> onSuccess, Runnable onFail) {
        // Delegates with a no-op finish callback, so callers that need no completion signal can
        // leave it out.
        loadProduct(id, onSuccess, onFail, () -> {
        });
    }

    /**
     * Answers from CACHE_PRODUCT when the id is present. Otherwise it reads that one record from
     * product.product with the full ProductVariant field list, caches it under the requested id,
     * and delivers it.
     */
    @Override
    public void loadProduct(ErpId id, Consumer<ProductVariant> onSuccess, Runnable onFail, Runnable onFinish) {
        // Try to get product from cache
        if (CACHE_ENABLED) {
            // On a cache hit, onSuccess and then onFinish run synchronously before the method
            // returns, and onFail is never called. The isEmpty check only skips the map lookup
            // when nothing has been cached yet.
            if (!CACHE_PRODUCT.isEmpty() && CACHE_PRODUCT.get(id) != null) {
                onSuccess.accept(CACHE_PRODUCT.get(id));
                onFinish.run();
                return;
            }
        }
        mService.loadModelData("product.product", Collections.singleton(id),
                ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (CACHE_ENABLED) {
                            // The cached object and the one handed to onSuccess are two separate
                            // ProductVariant instances, each built from the same first record.
                            CACHE_PRODUCT.put(id, new ProductVariant(response.getResult().get(0)));
                        }
                        // Only the first record is read; the request asks for exactly one id.
                        onSuccess.accept(new ProductVariant(response.getResult().get(0)));
                    }

                    // Server error answers and transport failures both end in onFail. onFinish is
                    // wired separately to the handler's finish hook, not to these failure paths.
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * Delegates with the full ProductVariant field list as the requested fields.
     */
    @Override
    public void loadProducts(Object[] params, Consumer<List<ProductVariant>> onSuccess, Runnable onFail) {
        loadProducts(params, ProductVariant.getFields(), onSuccess, onFail);
    }

    @Override
    public void loadProducts(Object[] params, String[] fields, Consumer<List<ProductVariant>> onSuccess, Runnable onFail) {
        // Searches product.product with the caller's params as the domain, with no paging limit
        // and no sort. The field list is whatever getIntersectionFields returns for
        // ProductVariant's own fields and the requested ones.
        mService.loadData("product.product", ProductVariant.fields(ProductVariant.getIntersectionFields(ProductVariant.getFields(), fields)),
                null, params, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), ProductVariant.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    /**
     * Reads products by id rather than by search. Unlike the single-id loadProduct, it neither
     * reads nor fills the product cache.
     */
    @Override
    public void loadProducts(List<ErpId> ids , String[] fields, Consumer<List<ProductVariant>> onSuccess, Runnable onFail, Runnable onFinish) {
        mService.loadModelData("product.product", ids,
                ProductVariant.fields(ProductVariant.getIntersectionFields(ProductVariant.getFields(), fields)),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Every record in the answer is converted, so the list reflects what the
                        // server returned rather than the ids that were asked for.
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult(), ProductVariant.converter()));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * Reads one lot by id with the full StockProductionLot field list and delivers the first
     * record. Lots have no cache.
     */
    @Override
    public void loadLot(ErpId id, Consumer<StockProductionLot> onSuccess, Runnable onFail, Runnable onFinish) {
        mService.loadModelData(StockProductionLot.getModel(), Collections.singleton(id),
                StockProductionLot.fields(StockProductionLot.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(new StockProductionLot(response.getResult().get(0)));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void loadLots(Object[] params, String[] fields, Consumer<List<StockProductionLot>> onSuccess, Runnable onFail) {
        // The requested fields go through getIntersectionFields together with the lot model's own
        // list before the request is built.
        String[] lotFields = StockProductionLot.getIntersectionFields(StockProductionLot.getFields(), fields);
        mService.loadData(StockProductionLot.getModel(), StockProductionLot.fields(lotFields), null, params,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // A missing response, result or record list counts as a failure, not as an
                        // empty list. An empty but present record list still reaches onSuccess.
                        if (response == null || response.getResult() == null || response.getResult().getRecords() == null) {
                            onFail.run();
                            return;
                        }
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockProductionLot.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void createLot(ErpRecord record, Consumer<ErpId> onSuccess, Runnable onFail) {
        // Creates a lot from the caller's values with no extra context. The server's answer
        // carries the new record id.
        mService.createModel(record, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // A null response and a null id both count as failure, so onSuccess only ever
                // receives a non-null id.
                ErpId lotId = response != null ? response.getResult() : null;
                if (lotId != null) {
                    onSuccess.accept(lotId);
                    return;
                }
                onFail.run();
            }

            @Override
            public void onFailure(Throwable error, String message) {
                onFail.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFail.run();
            }
        });
    }

    @Override
    public void findLots(String lotName, Consumer<StockProductionLot> onSuccess, Runnable onFail) {
        // The domain matches lots whose name equals lotName exactly.
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("name", lotName));
        mService.loadSearchData(StockProductionLot.getModel(), StockPicking.fields(StockProductionLot.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<ErpRecord> result = response.getResult().getRecords();
                // If the search returns several lots, only the first one is passed on.
                if (!ValueHelper.isEmpty(result)) {
                    onSuccess.accept(new StockProductionLot(result.get(0)));
                    return;
                }
                // No match is reported as onSuccess with null, not as onFail, so callers must
                // check for null.
                onSuccess.accept(null);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                onFail.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFail.run();
            }
        }, true);
    }

    /**
     * onCancel runs right after onSuccess as well as after either failure, so it acts as a
     * completion signal for every outcome.
     */
    @Override
    public void loadQuants(List<Object[]> domain, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        ErpPageController pageController = ErpPageController.unlimitedUnsorted();
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Transport failures pass the Throwable to onFail, but server error answers pass null, so
     * onFail must accept a null argument.
     */
    @Override
    public void loadQuants(List<Object[]> domain, Consumer<List<StockQuantity>> onSuccess, Consumer<Throwable> onFail) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.accept(error);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.accept(null);
                    }
                });
    }

    @Override
    public void loadQuants(List<Object[]> domain, String[] fields, Consumer<List<StockQuantity>> onSuccess, Runnable onFailure) {
        // Narrows the quant fields with getIntersectionFields. onFailure covers both kinds of
        // failure and never runs after a success.
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getIntersectionFields(StockQuantity.getFields(), fields)),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * A quant search paged by the caller's controller, with the domain given as a list of arrays.
     * As in the first overload, onCancel also runs after onSuccess.
     */
    @Override
    public void loadQuantsByRestrictions(List<Object[]> domain, ErpPageController pageController, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * The same paged search, with the domain as a plain object list. onCancel follows onSuccess
     * here too, so callers can use it to close progress state.
     */
    @Override
    public void loadQuants(List<Object> domain, ErpPageController pageController, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * The paged quant search in which onFail runs only on failure and never after onSuccess. It
     * differs from the overload above only in this.
     */
    @Override
    public void loadQuantsSafe(List<Object> domain, ErpPageController pageController, Consumer<List<StockQuantity>> onSuccess, Runnable onFail) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    /**
     * Reads one quant through loadFormData. Only the success and finish hooks are wired, so the
     * caller learns of a failure only through onFinish.
     */
    @Override
    public void loadQuant(ErpId id, Consumer<StockQuantity> onSuccess, Runnable onFinish) {
        mService.loadFormData("stock.quant", id, StockQuantity.fields(StockQuantity.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(new StockQuantity(response.getResult().get(0)));
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * Reads quants by id. Only success and finish are wired, as in loadQuant.
     */
    @Override
    public void loadStockQuants(List<ErpId> quantIds, Consumer<List<StockQuantity>> onSuccess, Runnable onFinish) {
        mService.loadModelData("stock.quant", quantIds, StockQuantity.fields(StockQuantity.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult(), StockQuantity.converter()));
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * Looks up the unit of measure in uomCache first. Otherwise it reads the record with a null
     * field list, which leaves the choice of fields to loadModelData.
     */
    @Override
    public void loadUnitOfMeasure(ErpId id, Consumer<UnitOfMeasure> onSuccess, Runnable onFinish) {
        if (CACHE_ENABLED) {
            // On a cache hit, onSuccess and then onFinish run synchronously, matching the order of
            // a fresh load.
            if (!uomCache.isEmpty() && uomCache.get(id) != null) {
                onSuccess.accept(uomCache.get(id));
                onFinish.run();
                return;
            }
        }
        mService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(id), null, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // The unit is stored under uom.getId(). A later call hits the cache only when that
                // id equals the one requested.
                UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));
                if (CACHE_ENABLED) {
                    uomCache.put(uom.getId(), uom);
                }
                onSuccess.accept(uom);
                // onFinish runs after onSuccess on success, and alone on either failure, so the
                // caller gets exactly one end signal from these three hooks.
                onFinish.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFinish.run();
            }

            @Override
            public void onFailure(Throwable error, String message) {
                onFinish.run();
            }
        });
    }

    /**
     * Reads one warehouse by id from stock.warehouse. It neither reads nor fills CACHE_WAREHOUSE.
     */
    private void loadWarehouseWithoutCache(ErpId warehouseID, Consumer<Warehouse> onSuccess, Runnable onFail, Runnable onFinish) {
        mService.loadModelData("stock.warehouse", Collections.singleton(warehouseID), Warehouse.fields(Warehouse.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(new Warehouse(response.getResult().get(0)));
                        onFinish.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish(){
                        onFinish.run();
                    }
                });
    }

    /**
     * Resolves a single warehouse through the list loader, which fills the cache, and then looks
     * the id up in the cache.
     */
    @Override
    public void loadWarehouse(ErpId warehouseId, Consumer<Warehouse> onSuccess, Runnable onFail, Runnable onFinish) {
        if (CACHE_ENABLED) {
            // A cache hit calls onSuccess and onFinish and sends no request.
            if (!CACHE_WAREHOUSE.isEmpty() && CACHE_WAREHOUSE.get(warehouseId) != null) {
                onSuccess.accept(CACHE_WAREHOUSE.get(warehouseId));
                onFinish.run();
                return;
            }
        }
        // If the cache already holds other warehouses but not this id, the list overload answers
        // from the cache without a request, the lookup below misses, and onFail runs.
        loadWarehouse(warehouses -> {
                    // Reads from the cache rather than from the list passed in. With caching on,
                    // the list loader has just stored every returned warehouse there.
                    if (CACHE_WAREHOUSE.get(warehouseId) != null) {
                        onSuccess.accept(CACHE_WAREHOUSE.get(warehouseId));
                    } else {
                        onFail.run();
                    }
                },
                onFail,
                onFinish
        );
    }

    @Override
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess, Runnable onFinish) {
        // Delegates with a no-op onFail.
        loadWarehouse(onSuccess, () -> {
        }, onFinish);
    }

    @Override
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess, Runnable onFail, Runnable onFinish) {
        if (CACHE_ENABLED) {
            // Returns a new ArrayList of the cached values, so callers can change the list without
            // touching the map. The order follows HashMap iteration, not the server's order.
            if (!CACHE_WAREHOUSE.isEmpty()) {
                onSuccess.accept(new ArrayList<>(CACHE_WAREHOUSE.values()));
                onFinish.run();
                return;
            }
        }
        // Searches stock.warehouse with no domain. The handler overrides only the success and
        // finish hooks, so onFail is not called from this request.
        mService.loadSearchData("stock.warehouse", Warehouse.fields(Warehouse.getFields()), null, null,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<Warehouse> warehouses = ValueHelper.convertRecords(response.getResult().getRecords(), Warehouse.converter());
                        if (CACHE_ENABLED) {
                            // Each warehouse is put under its own id. Entries already cached with
                            // other ids stay in place.
                            for (final Warehouse warehouse : warehouses) {
                                CACHE_WAREHOUSE.put(warehouse.getId(), warehouse);
                            }
                        }
                        onSuccess.accept(warehouses);
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                }, true);
    }

    /**
     * Looks a picking type up in CACHE_PICKING_TYPE. Otherwise it searches stock.picking.type by
     * id and reports three distinct outcomes: found, not found, and failed.
     */
    @Override
    public void loadPickingType(ErpId id, Consumer<StockPickingType> onSuccess,
                                Runnable onNotFound, Runnable onFail) {
        // The domain is built before the cache check and is used only if the cache misses.
        Object[] domain = {OEDomain.eq("id", id)};
        if (CACHE_ENABLED) {
            // Try to get picking types from cache
            if (!CACHE_PICKING_TYPE.isEmpty() && CACHE_PICKING_TYPE.get(id) != null) {
                // A cache hit calls only onSuccess. Neither onNotFound nor onFail runs, and there
                // is no finish callback in this method.
                onSuccess.accept(CACHE_PICKING_TYPE.get(id));
                return;
            }
        }
        mService.loadData("stock.picking.type",
                StockPickingType.fields(StockPickingType.getFields()), null, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // An empty record list means the id matched nothing. It goes to
                        // onNotFound, kept apart from request failures.
                        if (ValueHelper.isEmpty(response.getResult().getRecords())) {
                            onNotFound.run();
                            return;
                        }
                        StockPickingType pickingType = new StockPickingType(response.getResult().getRecords().get(0));
                        onSuccess.accept(pickingType);
                        // The type is cached only after onSuccess returns, under the id on the
                        // record itself.
                        if (CACHE_ENABLED) {
                            CACHE_PICKING_TYPE.put(pickingType.getId(), pickingType);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void loadPickingTypes(List<ErpId> pickingIDs, Consumer<List<StockPickingType>> onSuccess,
                                 Runnable onFail) {
        if (CACHE_ENABLED) {
            // Try to get picking types from cache
            if (!CACHE_PICKING_TYPE.isEmpty()) {
                 // The cache is used only when every requested id is present; a single miss sends
                 // the whole list to the server. With an empty pickingIDs and a non-empty cache,
                 // allMatch is true, so an empty list is returned without a request.
                 boolean isExists = Stream.of(pickingIDs)
                        .allMatch(id -> CACHE_PICKING_TYPE.get(id) != null);
                if (isExists) {
                    // The cached answer keeps the order of pickingIDs. For example, ids [7, 3]
                    // yield the type for 7 and then the type for 3.
                    onSuccess.accept(Stream.of(pickingIDs)
                            .map(id -> CACHE_PICKING_TYPE.get(id))
                            .toList());
                    return;
                }
            }
        }
        // Get new picking types from server
        mService.loadModelData("stock.picking.type", pickingIDs,
                StockPickingType.fields(StockPickingType.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<StockPickingType> pickingTypes = ValueHelper.convertRecords(
                                response.getResult(), StockPickingType.converter());
                        // The server's answer is delivered first, then each type is cached by its
                        // own id, overwriting any older entry with the same id.
                        onSuccess.accept(pickingTypes);
                        if (CACHE_ENABLED) {
                            for (StockPickingType pickingType : pickingTypes) {
                                CACHE_PICKING_TYPE.put(pickingType.getId(), pickingType);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }


    @Override
    public void loadStockPickingWO(List<Object> domain, ErpPageController pageController,
                                   Consumer<List<StockPicking>> onSuccess, Runnable onFail) {
        // Loads stock.picking through the generic loadTransfers, using the field list that
        // StockPicking.getFieldsWO(true) returns and StockPicking::new as the converter.
        loadTransfers(domain, "stock.picking", StockPicking.getFieldsWO(true),
                pageController, StockPicking::new, onSuccess, onFail);
    }

    /**
     * Builds a list of dotted field paths and sends it through webSearchRead as a specification
     * map rather than as a flat field list.
     */
    @Override
    public void loadStockPickingWOOdoo17(List<Object> domain, ErpPageController pageController,
                                         Consumer<List<StockPicking>> onSuccess, Runnable onFail) {
        List<String> fields = new ArrayList<>();
        // Every field except the one named by getOperationsToPickField is requested as a
        // display_name path. For example, a field x becomes x.display_name, while the operations
        // field stays bare.
        for (String field : StockPicking.getFieldsWO(true)) {
            if (field.equals(StockPicking.getOperationsToPickField())) {
                fields.add(field);
            } else {
                fields.add(field + ".display_name");
            }
        }
        // The sale-order tag paths are added only when FieldsProvider knows both sale_id on
        // stock.picking and tag_ids on sale.order, and ErpPreference reports sale-order access.
        // Otherwise the request leaves the tags out.
        if (FieldsProvider.getInstance().isContainsField("stock.picking", "sale_id") &&
                FieldsProvider.getInstance().isContainsField("sale.order", "tag_ids") &&
                ErpPreference.hasAccessToSaleOrders(mContext)) {
            fields.add("sale_id.tag_ids");
            fields.add("sale_id.tag_ids" + ".display_name");
            fields.add("sale_id.tag_ids" + ".id");
            fields.add("sale_id.tag_ids" + ".color");
            fields.add("sale_id.tag_ids" + ".color.color_hex");
        }
        // buildSpecification turns the collected dotted paths into the map that webSearchRead
        // takes.
        Map<String, Object> specification = SpecificationUtilsKt.buildSpecification(fields);
        mService.webSearchRead("stock.picking", null, domain, specification, pageController,
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking::new));
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFail.run();
            }

            // Overrides the status-code form of onFailure, while most handlers here override the
            // form that takes a Throwable and a message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onFail.run();
            }
        }, true);
    }

    @Override
    public void loadBatchPickings(List<Object> domain, ErpPageController pageController,
                                  Consumer<List<StockPickingWave>> onSuccess, Runnable onFail) {
        // Loads batch pickings through loadTransfers with the wave model, its field list and
        // StockPickingWave::new.
        loadTransfers(domain, StockPickingWave.getModel(), StockPickingWave.getFields(),
                pageController, StockPickingWave::new, onSuccess, onFail);
    }

    @Override
    public void loadManufacturingOrders(List<Object> domain, ErpPageController pageController,
                                        Consumer<List<MrpProducation>> onSuccess, Runnable onFail) {
        // Loads mrp.production records through loadTransfers, with MrpProducation::new building
        // each record.
        loadTransfers(domain, "mrp.production", MrpProducation.getFields(),
                pageController, MrpProducation::new, onSuccess, onFail);
    }

    /**
     * A generic loader. It reads the given model with the given fields, domain and paging, then
     * turns each record into T with the supplied converter. Pickings, batches, production orders,
     * packagings and product UoMs all go through this one request path.
     */
    @Override
    public <T extends ErpRecord> void loadTransfers(List<Object> domain, String model, String[] fields,
                                                    ErpPageController pageController, ValueHelper.ErpRecordConverter<T> converter,
                                                    Consumer<List<T>> onSuccess, Runnable onFail) {
        mService.loadData(model, ErpRecord.fields(fields), null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // Conversion happens before onSuccess, so the caller receives typed records in the
                // server's order.
                List<T> records = ValueHelper.convertRecords(response.getResult().getRecords(), converter);
                onSuccess.accept(records);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                onFail.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFail.run();
            }
        });
    }

    @Override
    public void validateBatchPicking(ErpId id, Runnable finishedValidate, Runnable cancelValidate) {
        // Calls the batch model's done action, taken from getActionDone, on this one id with an
        // empty keyword map.
        List<ErpId> ids = Collections.singletonList(id);
        // finishedValidate runs on success. cancelValidate is tied to the handler's finish hook
        // rather than to a failure hook.
        JsonResponseHandler<ErpBaseResponse> handler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                finishedValidate.run();
            }

            @Override
            public void onFinish() {
                cancelValidate.run();
            }
        };
        // The response is parsed as a plain ErpBaseResponse
        mService.callKW(StockPickingWave.getModel(), StockPickingWave.getActionDone(),
                ids, new HashMap<>(),
                new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
                    @Override
                    public ErpBaseResponse parseResponse(JsonReader reader) {
                        return GsonHelper.getGson().fromJson(reader, ErpBaseResponse.class);
                    }
                }
                , true);
    }

    @Override
    public void recomputePackOperations(ErpId id, Runnable onSuccess, Runnable onFinish) {
        // Delegates to WarehouseService. onSuccess runs on success, and onFinish runs on the
        // finish hook.
        WarehouseService.shared().recomputePackOperations(id, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    /**
     * Finds the report actions for a model that produce text or PDF output, plus HTML for some
     * models. The filtered list is cached per model name.
     */
    @Override
    public void loadView(String model, Consumer<List<Print>> view) {
        if (CACHE_ENABLED) {
            // A cached list answers at once, and the same List object stored in the map is passed
            // to the consumer.
            if (!CACHE_ViEW.isEmpty() && CACHE_ViEW.get(model) != null) {
                view.accept(CACHE_ViEW.get(model));
                return;
            }
        }
        // The list is in prefix form. Without the extra branch it reads & ( | text pdf ) model.
        // The binding check added below becomes one more top-level term next to that group.
        List<Object> domain = new ArrayList<>();
        domain.add("&");
        domain.add("|");
        if ("stock.picking".equals(model) && ErpService.getInstance().isV15Only()
                || "stock.location".equals(model) && ErpService.getInstance().isV15Only()) {
            // For stock.picking or stock.location, when isV15Only is true, one more | adds
            // qweb-html, giving & ( | ( | html text ) pdf ) model.
            domain.add("|");
            domain.add(OEDomain.eq("report_type", "qweb-html"));
        }
        domain.add(OEDomain.eq("report_type", "qweb-text"));
        domain.add(OEDomain.eq("report_type", "qweb-pdf"));
        // When isV12AndHigher is true the filter is on model_id; otherwise it is on model.
        domain.add(OEDomain.eq(ErpService.getInstance().isV12AndHigher() ? "model_id" : "model", model));
        if (ErpService.getInstance().isV11AndHigher()) {
            // When isV11AndHigher is true, reports whose binding_model_id is false are left out.
            domain.add(OEDomain.neq("binding_model_id", false));
        }
        String action = ErpService.getInstance().isV11AndHigher() ? "ir.actions.report" : "ir.actions.report.xml";
        mService.loadSearchData(action, Print.FIELDS , null, domain,new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<Print> printList = new ArrayList<>();
                if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                    for(ErpRecord rec : response.getResult().getRecords()) {
                        Print print = new Print(rec);
                        // A report missing either a name or a type is dropped from the list.
                        if (!ValueHelper.isEmpty(print.getReportName()) && !ValueHelper.isEmpty(print.getReportType())) {
                            printList.add(print);
                        }
                    }
                    // The list is cached only when the raw answer had records. An empty answer is
                    // delivered but not stored, so the next call asks again. An answer whose
                    // records were all dropped is cached as an empty list.
                    if (CACHE_ENABLED) {
                        CACHE_ViEW.put(model, printList);
                    }
                }
                view.accept(printList);
            }
        }, true);
    }

    @Override
    public void loadView(String model, List<ErpId> viewIds, Consumer<List<Print>> view) {
        // Shares CACHE_ViEW with the search overload, keyed by model alone. A list cached by
        // either overload answers this one for the same model, whatever viewIds holds.
        if (CACHE_ENABLED) {
            if (!CACHE_ViEW.isEmpty() && CACHE_ViEW.get(model) != null) {
                view.accept(CACHE_ViEW.get(model));
                return;
            }
        }
        String reportModel = ErpService.getInstance().isV11AndHigher() ? "ir.actions.report" : "ir.actions.report.xml";
        // Reads the given report ids directly instead of searching. The report model name is
        // chosen by isV11AndHigher, as in the search overload.
        mService.loadModelData(reportModel, viewIds, Print.FIELDS,new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                List<Print> printList = new ArrayList<>();
                if (!ValueHelper.isEmpty(response.getResult())) {
                    for(ErpRecord rec : response.getResult()) {
                        Print print = new Print(rec);
                        if (!ValueHelper.isEmpty(print.getReportName()) && !ValueHelper.isEmpty(print.getReportType())) {
                            printList.add(print);
                        }
                    }
                    if (CACHE_ENABLED) {
                        CACHE_ViEW.put(model, printList);
                    }
                }
                view.accept(printList);
            }
        });
    }

    @Override
    public void loadViews(String model, Consumer<FieldsViewsResponse.Result> view) {
        // Only the result part of the fields-and-views response is passed on. No failure hook is
        // overridden, so view is not called when the request fails.
        mService.loadViews(model, new JsonResponseHandler<FieldsViewsResponse>() {
            @Override
            public void onSuccess(FieldsViewsResponse response) {
                view.accept(response.getResult());
            }
        });
    }

    @Override
    public void loadViewsV16(String model, Consumer<FieldsViewsResponseV16.Result> view) {
        // The same pattern for the V16 response type: view receives the result only on success.
        mService.loadViewsV16(model, new JsonResponseHandler<FieldsViewsResponseV16>() {
            @Override
            public void onSuccess(FieldsViewsResponseV16 response) {
                view.accept(response.getResult());
            }
        });
    }

    @Override
    public void loadViewsV18(String model, Consumer<FieldsViewsResponseV18.Result> view) {
        // The same pattern for the V18 response type: view receives the result only on success.
        mService.loadViewsV18(model, new JsonResponseHandler<FieldsViewsResponseV18>() {
            @Override
            public void onSuccess(FieldsViewsResponseV18 response) {
                view.accept(response.getResult());
            }
        });
    }

    @Override
    public void getCompanyDefaultPrintLabelFormat(long companyId, Consumer<LabelFormatSelectionFragment.FormatSelection> formatSelectionConsumer) {
        // A companyId of zero or below answers null at once and sends no request.
        if (companyId <= 0) {
            formatSelectionConsumer.accept(null);
            return;
        }
        // Only print_labels_format is requested from the company model.
        HashSet<String> fields = new HashSet<>(Collections.singleton("print_labels_format"));
        mService.loadModelData(Company.getModel(), Collections.singleton(companyId), fields, new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                if (ValueHelper.isEmpty(response.getResult())) {
                    formatSelectionConsumer.accept(null);
                    return;
                }
                // Only the first returned company record is read.
                ErpRecord company = response.getResult().get(0);
                Object selection = company.get("print_labels_format");
                formatSelectionConsumer.accept(toFormatSelection(selection));
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                formatSelectionConsumer.accept(null);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                // The base failure hook runs first, then the consumer receives null, so every
                // failure path ends with exactly one null delivery.
                super.onFailure(error, message);
                formatSelectionConsumer.accept(null);
            }
        });
    }

    @Override
    public void getSettingsDefaultPrintLabelFormat(Consumer<LabelFormatSelectionFragment.FormatSelection> formatSelectionConsumer) {
        HashSet<String> fields = new HashSet<>(Collections.singleton("print_labels_format"));
        // Reads the default print_labels_format of the stock settings model through
        // getDefaultValues. Empty answers and failures both give null.
        mService.getDefaultValues(StockConfigSettings.getModel(), fields, null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {

            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                if (ValueHelper.isEmpty(response.result)) {
                    formatSelectionConsumer.accept(null);
                    return;
                }
                Object selection = response.result.get("print_labels_format");
                formatSelectionConsumer.accept(toFormatSelection(selection));
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                formatSelectionConsumer.accept(null);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                formatSelectionConsumer.accept(null);
            }
        });
    }

    /**
     * A non-empty String s becomes a FormatSelection with s as both arguments; for example, "x"
     * gives ("x", "x"). Any other value, including null, false, a number or an empty string, gives
     * null.
     */
    private static LabelFormatSelectionFragment.FormatSelection toFormatSelection(Object rawSelection) {
        if (rawSelection instanceof String) {
            String selection = (String) rawSelection;
            return !ValueHelper.isEmpty(selection) ? new LabelFormatSelectionFragment.FormatSelection(selection, selection) : null;
        }
        return null;
    }

    @Override
    public void loadPackOperations(Collection<ErpId> packIds, String[] fields, Consumer<List<PackOperation>> onSuccess, Runnable onFail) {
        // Narrows the requested fields with getIntersectionFields against PackOperation's own list
        // before reading by id.
        String[] packFields = PackOperation.getIntersectionFields(fields, PackOperation.getFields());
        mService.loadModelData(PackOperation.getModel(), packIds, PackOperation.fields(packFields),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // An empty result is reported through onFail rather than as an empty list.
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            onSuccess.accept(ValueHelper.convertRecords(
                                    response.getResult(), PackOperation.converter())
                            );
                        } else {
                            onFail.run();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void loadPackOperations(Collection<ErpId> packIds, Consumer<List<PackOperation>> onSuccess, Runnable onFail) {
        // Delegates with PackOperation's full field list.
        loadPackOperations(packIds, PackOperation.getFields(), onSuccess, onFail);
    }

    @Override
    public void loadPackOperationsByDomain(Object domain, Consumer<List<PackOperation>> onSuccess, Runnable onFinish) {
        // Searches pack operations with the caller's domain as given. Only the success and finish
        // hooks are wired, so failures reach the caller only through onFinish.
        mService.loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        final List<PackOperation> packOperationList = ValueHelper.convertRecords(
                                response.getResult().getRecords(), PackOperation.converter());
                        onSuccess.accept(packOperationList);
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                }, true);
    }

    @Override
    public void loadStockPickings(List<ErpId> stockPickingIds, Consumer<List<StockPicking>> onSuccess, Runnable onFail) {
        // Reads pickings by id with the full StockPicking field list. An empty result goes to
        // onFail.
        mService.loadModelData("stock.picking", stockPickingIds, StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            onSuccess.accept(ValueHelper.convertRecords(
                                    response.getResult(), StockPicking.converter())
                            );
                        } else {
                            onFail.run();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void loadStockPickings(List<ErpId> ids , String[] fields, Consumer<List<StockPicking>> onSuccess, Runnable onFail) {
        mService.loadModelData("stock.picking", ids,
                StockPicking.fields(StockPicking.getIntersectionFields(fields,StockPicking.getFields())),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // A null response or result fails. An empty list still reaches onSuccess,
                        // unlike the overload above.
                        List<ErpRecord> result = response != null ? response.getResult() : null;
                        if (result != null) {
                            onSuccess.accept(ValueHelper.convertRecords(result, StockPicking.converter())
                            );
                        } else {
                            onFail.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void loadStockPicking(ErpId stockPickingId, String[] fields, Consumer<StockPicking> onSuccess, Runnable onFail) {
        // Wraps the list loader for one id and turns an empty list into onFail, so onSuccess only
        // ever receives the first picking. onFail can be reached from either the list check or the
        // request itself.
        loadStockPickings(Collections.singletonList(stockPickingId), fields, stockPicking -> {
            if (!ValueHelper.isEmpty(stockPicking)) {
                onSuccess.accept(stockPicking.get(0));
            } else {
                onFail.run();
            }
        }, onFail);
    }

    @Override
    public void updateStockPicking(ErpId stockPickingId, ErpRecord updateData,
                                   Runnable onUpdated, Runnable onFail) {
        // Writes updateData to one picking. The boolean in the answer is not inspected, so any
        // success answer runs onUpdated.
        mService.updateModel(updateData, stockPickingId, "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onUpdated.run();
            }

            @Override
            public void onFailure(Throwable error, String message) {
                onFail.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFail.run();
            }
        });
    }

    @Override
    public void cancelValidate(ErpId pickingId, Runnable onSuccess, Runnable onFail, Runnable onFinish) {
        WarehouseService.shared().cancelTransfer(pickingId, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> erpGenericResponse) {
                // A WindowAction result is reported through onFail, and any other result counts as
                // success. onFinish follows the handler's finish hook.
                if (erpGenericResponse.result instanceof WindowAction) {
                    onFail.run();
                } else {
                    onSuccess.run();
                }
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    @Override
    public void workOrderAction(String action, ErpId pickingId, Runnable onSuccess, Runnable onFinish) {
        // Runs the named action on mrp.production for one record through WarehouseService.
        // onSuccess runs on success and onFinish on finish.
        WarehouseService.shared().workOrderAction("mrp.production", action, pickingId, new JsonResponseHandler<ErpBaseResponse>(){
            @Override
            public void onSuccess(ErpBaseResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    @Override
    public void cancelPicking(ErpId pickingId, Runnable onCancel, Runnable onFinish) {
        WarehouseService.shared().cancelTransfer(pickingId, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                // If cancelling returns a WindowAction, a cancel.confirm wizard is created with
                // that action's context and then confirmed. Any other result means the cancel is
                // already done.
                if (response.result instanceof WindowAction) {
                    final WindowAction windowAction = (WindowAction) response.result;
                    createCancelReason(windowAction.getContext(), onCancel, onFinish);
                    // The return keeps onCancel from running here, because the wizard chain calls
                    // onCancel itself once confirm_cancel succeeds.
                    return;
                }
                onCancel.run();
            }

            // Both failure hooks end with onFinish alone; onCancel is not called.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onFinish.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFinish.run();
            }
        });
    }

    /**
     * The last step of the wizard chain. It presses confirm_cancel on the created reason record,
     * passing the original context object rather than the copy made for creation.
     */
    private void confirmCancel(ErpId reasonId, Object context,
                               Runnable onCancel, Runnable onFinish) {
        mService.callButton("cancel.confirm", Collections.singletonList(reasonId),
                "confirm_cancel", context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onCancel.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * The first step of the wizard chain. It creates a cancel.confirm record with a fixed reason
     * text and the optional-reason flag, then hands the new id to confirmCancel.
     */
    private void createCancelReason(Object context, Runnable onCancel,
                                    Runnable onFinish) {
        final ErpRecord reasonData = new ErpRecord();
        reasonData.put("cancel_reason", "auto-cancel from Ventor");
        reasonData.put("has_cancel_reason", "optional");
        // The context must be a Gson LinkedTreeMap, or this cast throws. The HashMap copy is used
        // only as the creation context.
        final HashMap<String, Object> dataContext = new HashMap<>((LinkedTreeMap) context);
        mService.createModel(reasonData, "cancel.confirm",
                dataContext, new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        confirmCancel(response.getResult(), context, onCancel, onFinish);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFinish.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void updateResponsible(ErpRecord data, ErpId batchId, Runnable onSuccess, Runnable onFinish) {
        // Writes data onto one batch record. The boolean answer is not inspected; onSuccess runs
        // on success and onFinish on finish.
        ErpService.getInstance().getDataService()
                .updateModel(data, batchId, StockPickingWave.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * The second step of the tracking confirmation flow. It presses action_confirm on the created
     * stock.track.confirmation record with no context, ignores the returned action, and reports
     * only success or failure.
     */
    private void confirmEmptyLotAction(ErpId confirmationId, Runnable onSuccess,
                                       Runnable onFail) {
        mService.callButton("stock.track.confirmation", Collections.singleton(confirmationId),
                "action_confirm", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void createStockTrackConfirmation(WindowAction windowAction, Runnable onSuccess,
                                             Runnable onFail) {
        // Builds a stock.track.confirmation wizard from a WindowAction's context, then confirms it
        // through confirmEmptyLotAction.
        final ErpDataService erpDataService = ErpService.getInstance().getDataService();
        List<ErpId> products = new ArrayList<>();
        List<ErpId> quants = new ArrayList<>();
        // Product and quant ids come from the default_product_ids and default_quant_ids context
        // keys. A context that is not a Map leaves both lists empty, and the wizard is still
        // created with them.
        if (windowAction.getContext() instanceof Map) {
            ErpRecord context = new ErpRecord((Map) windowAction.getContext());
            products = context.getToManyData("default_product_ids");
            quants = context.getToManyData("default_quant_ids");
        }
        final ErpRecord confirmationData = new ErpRecord();
        // Each many-relation value is a one-item list holding a replace-links command, so the
        // wizard's links are set to exactly these ids.
        confirmationData.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(products)));
        confirmationData.put("quant_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(quants)));

        // The action's raw context object is passed as the creation context, without copying.
        erpDataService.createModel(confirmationData, "stock.track.confirmation", windowAction.getContext(),
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse erpNewRecordResponse) {
                        // A missing response or id ends in onFail, and the button is not pressed.
                        if (erpNewRecordResponse != null && erpNewRecordResponse.getResult() != null) {
                            confirmEmptyLotAction(erpNewRecordResponse.getResult(), onSuccess, onFail);
                        } else {
                            onFail.run();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Each failure hook calls the base handler first, then onFail, so the
                        // caller gets one failure signal for each failed request.
                        super.onFailure(statusCode, headers, responseBody, error);
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMessage) {
                        super.onFailure(error, errorMessage);
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpBaseResponse) {
                        super.onFail(erpBaseResponse);
                        onFail.run();
                    }
                });
    }

    @Override
    public void createStockInventoryConflictConfirmation(WindowAction windowAction, String buttonMethod,
                                                         Runnable onSuccess, Runnable onFail) {
        // The same two-step flow, for stock.inventory.conflict. Only quants from default_quant_ids
        // are linked, and the button to press comes from buttonMethod.
        List<ErpId> quants = new ArrayList<>();
        if (windowAction.getContext() instanceof Map) {
            quants = new ErpRecord((Map) windowAction.getContext()).getToManyData("default_quant_ids");
        }
        final ErpRecord confirmationData = new ErpRecord();
        // A replace-links command, as in the tracking wizard, so the conflict wizard holds exactly
        // the quants from the context.
        confirmationData.put("quant_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(quants)));
        mService.createModel(confirmationData, "stock.inventory.conflict", windowAction.getContext(),
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse erpNewRecordResponse) {
                        if (erpNewRecordResponse != null && erpNewRecordResponse.getResult() != null) {
                            // The new wizard id and the caller's button name go to the second
                            // step; a missing id fails here.
                            confirmConflictInventoryWizard(buttonMethod, erpNewRecordResponse.getResult(), onSuccess, onFail);
                        } else {
                            onFail.run();
                        }
                    }

                    // Server error responses and transport failures are both routed to onFail here.
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }
                }
        );
    }

    /**
     * Presses buttonMethod on the conflict wizard with no context. The returned action is not
     * examined; only success or failure is passed back.
     */
    private void confirmConflictInventoryWizard(String buttonMethod, ErpId confirmationId, Runnable onSuccess,
                                                Runnable onFail) {
        mService.callButton("stock.inventory.conflict", Collections.singleton(confirmationId),
                buttonMethod, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> baseActionErpGenericResponse) {
                        onSuccess.run();
                    }

                    // As above, server errors and transport failures both reach the onFail runnable.
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFail.run();
                    }
                });
    }
    @Override
    public void loadProductPackaging(List<Object> domain, Consumer<List<ProductPackaging>> onSuccess, Runnable onFail) {
        // Loads product.packaging through loadTransfers with a freshly built ErpPageController
        // instead of the unlimited, unsorted one the other loaders use.
        loadTransfers(domain, "product.packaging", ProductPackaging.getFields("product.packaging"),
                new ErpPageController(), ProductPackaging::new, onSuccess, onFail);}

    @Override
    public void loadProductUoMs(List<Object> domain, Consumer<List<ProductUoM>> onSuccess, Runnable onFail) {
        // Loads product.uom the same way, with a fresh default page controller and ProductUoM::new
        // as the converter.
        loadTransfers(domain, "product.uom", ProductUoM.getFields("product.uom"),
                new ErpPageController(), ProductUoM::new, onSuccess, onFail);
    }

    @Override
    public void loadProductBarcodesMulti(Collection<ErpId> barcodesIds, String[] fields,
                                         Consumer<List<ProductBarcodeMulti>> onSuccess, Runnable onFailure) {
        // Fails at once, with no request, when FieldsProvider does not list a name field on the
        // barcode model.
        if (!FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name")) {
            onFailure.run();
            return;
        }
        // Narrows the requested fields against ProductBarcodeMulti's own list before reading by
        // id.
        String[] barcodeFields = ProductBarcodeMulti.getIntersectionFields(fields, ProductBarcodeMulti.getFields());
        mService.loadModelData(ProductBarcodeMulti.getModel(), barcodesIds, ProductBarcodeMulti.fields(barcodeFields),
                new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                // A null response or result fails; an empty list is passed to onSuccess.
                List<ErpRecord> result = response != null ? response.getResult() : null;
                if (result != null) {
                    onSuccess.accept(ValueHelper.convertRecords(result, ProductBarcodeMulti::new)
                    );
                } else {
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFailure.run();
            }
        });
    }


    @Override
    public void loadProductBarcodesMulti(Collection<ErpId> barcodesIds, Consumer<List<ProductBarcodeMulti>> onSuccess,
                                         Runnable onFail) {
        // Delegates with ProductBarcodeMulti's full field list.
        loadProductBarcodesMulti(barcodesIds, ProductBarcodeMulti.getFields(), onSuccess, onFail);
    }

    /**
     * Replaces every cache map with a new empty one, rather than clearing it in place. Lists and
     * copies already handed out keep their contents.
     */
    public static void cleanCache() {
        uomCache = new HashMap<>();
        CACHE_WAREHOUSE = new HashMap<>();
        CACHE_PICKING_TYPE = new HashMap<>();
        CACHE_PRODUCT = new HashMap<>();
        CACHE_ViEW = new HashMap<>();
    }
    /**
     * Returns a new HashMap with the same entries, so the caller can add or remove entries without
     * touching the cache. The Warehouse objects themselves are the cached instances.
     */
    public static Map<ErpId, Warehouse> copyWarehouseCache() {
        return new HashMap<>(CACHE_WAREHOUSE);
    }
}
