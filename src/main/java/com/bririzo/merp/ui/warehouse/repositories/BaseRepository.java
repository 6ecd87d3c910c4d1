/*
 * Declares the loading and updating operations shared by the warehouse screens. Every method
 * returns void and hands its outcome to callbacks: a Consumer receives the loaded model, list or
 * new ErpId, a Runnable runs on failure, and some overloads add a Runnable for completion. Records
 * are picked by ErpId, by id collections or by domain objects, and several methods take an
 * ErpPageController for paging or a String[] naming the fields to fetch. The one default method,
 * loadPickingType, forwards to its four-argument overload, so implementers only need to supply
 * that overload.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.framents.LabelFormatSelectionFragment;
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
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collection;
import java.util.List;

public interface BaseRepository {

    /**
     * Takes no completion Runnable; callers that must react once loading ends either way use the
     * four-argument overload.
     */
    void loadProduct(ErpId productId, Consumer<ProductVariant> consumer, Runnable failedCallback);

    void loadProduct(ErpId productId, Consumer<ProductVariant> consumer, Runnable failedCallback, Runnable finishCallback);

    /**
     * The String[] lists the fields to fetch for the single picking.
     */
    void loadStockPicking(ErpId pickingId, String[] fields, Consumer<StockPicking> consumer, Runnable failedCallback);

    /**
     * The two loadStockPickings overloads differ only by the optional field list.
     */
    void loadStockPickings(List<ErpId> pickingIds, Consumer<List<StockPicking>> consumer, Runnable failedCallback);

    void loadStockPickings(List<ErpId> pickingIds, String[] fields, Consumer<List<StockPicking>> consumer, Runnable failedCallback);

    /**
     * On success the Consumer gets the ErpId of the new lot record.
     */
    void createLot(ErpRecord newRecord, Consumer<ErpId> createdCallback, Runnable failedCallback);

    void loadLots(Object[] domain, String[] fields, Consumer<List<StockProductionLot>> lotsCallback, Runnable failedCallback);

    void loadPackOperations(Collection<ErpId> operationIds, Consumer<List<PackOperation>> consumer, Runnable failedCallback);

    void loadPackOperations(Collection<ErpId> operationIds, String[] fields, Consumer<List<PackOperation>> consumer, Runnable failedCallback);

    /**
     * Takes a single Object as its domain, unlike the Object[] domains of loadLots and
     * loadProducts, so callers must build the domain in the shape each method expects.
     */
    void loadPackOperationsByDomain(Object domain, Consumer<List<PackOperation>> consumer, Runnable failedCallback);

    void loadStockQuants(List<ErpId> quantsIds, Consumer<List<StockQuantity>> consumer, Runnable failedCallback);

    <T extends ErpRecord> void loadTransfers(List<Object> domain, String model, String[] fields, ErpPageController pagination, ValueHelper.ErpRecordConverter<T> converter, Consumer<List<T>> consumer, Runnable failedCallback);

    /**
     * The loadProducts overloads select either by a domain array or by a list of ids; only the id
     * form has a completion callback.
     */
    void loadProducts(Object[] domain, Consumer<List<ProductVariant>> products, Runnable failedCallback);

    void loadProducts(Object[] domain, String[] fields, Consumer<List<ProductVariant>> products, Runnable failedCallback);

    void loadProducts(List<ErpId> productIds, String[] fields, Consumer<List<ProductVariant>> products, Runnable failedCallback, Runnable finishCallback);

    /**
     * The three view loaders take the same model name and differ only in the response type they
     * produce; none of them takes a failure callback.
     */
    void loadViews(String model, Consumer<FieldsViewsResponse.Result> callback);

    void loadViewsV18(String model, Consumer<FieldsViewsResponseV18.Result> callback);

    void loadViewsV16(String model, Consumer<FieldsViewsResponseV16.Result> callback);

    void loadQuants(List<Object[]> domain, Consumer<List<StockQuantity>> quantCallback, Runnable failedCallback);

    /**
     * Unlike its sibling overloads, this one passes the Throwable to the error Consumer instead of
     * running a plain Runnable.
     */
    void loadQuants(List<Object[]> domain, Consumer<List<StockQuantity>> quantsCallback, Consumer<Throwable> errorCallback);

    void loadQuants(List<Object[]> domain, String[] fields, Consumer<List<StockQuantity>> quantCallback, Runnable failedCallback);

    /**
     * Takes a List of Object[] conditions plus paging, while the loadQuants and loadQuantsSafe
     * overloads below take a flat List of Object with paging.
     */
    void loadQuantsByRestrictions(List<Object[]> domain, ErpPageController erpPageController, Consumer<List<StockQuantity>> quantCallback, Runnable failedCallback);

    void loadQuants(List<Object> domain, ErpPageController erpPageController, Consumer<List<StockQuantity>> quantCallback, Runnable failedCallback);

    /**
     * Shares its exact parameter list with the paged loadQuants overload above.
     */
    void loadQuantsSafe(List<Object> domain, ErpPageController erpPageController, Consumer<List<StockQuantity>> quantCallback, Runnable failedCallback);

    void validateBatchPicking(ErpId batch, Runnable callback, Runnable failedCallback);

    void loadQuant(ErpId quantId, Consumer<StockQuantity> quantConsumer, Runnable failedCallback);

    /**
     * Both loadView overloads deliver Print entries and take no failure callback, so a caller
     * hears nothing when loading fails.
     */
    void loadView(String type, List<ErpId> viewIds, Consumer<List<Print>> consumer);

    void loadView(String type, Consumer<List<Print>> consumer);

    void getSettingsDefaultPrintLabelFormat(Consumer<LabelFormatSelectionFragment.FormatSelection> defaultSetting);

    void loadPickingTypes(List<ErpId> typeIds, Consumer<List<StockPickingType>> consumer, Runnable failedCallback);

    // The same runnable serves as both the failure and the completion callback.
    default void loadPickingType(ErpId typeId, Consumer<StockPickingType> consumer, Runnable failedCallback) {
        // Callers that need to tell a failure from a normal finish must call the four-argument
        // overload with two different Runnables.
        loadPickingType(typeId, consumer, failedCallback, failedCallback);
    }

    /**
     * The fourth Runnable is the completion callback that the default overload above fills with
     * failedCallback.
     */
    void loadPickingType(ErpId typeId, Consumer<StockPickingType> consumer, Runnable failedCallback, Runnable callback);

    /**
     * Builds a confirmation from the WindowAction and runs exactly one of the two Runnables,
     * chosen by the user's answer.
     */
    void createStockInventoryConflictConfirmation(WindowAction windowAction, String title, Runnable confirmCallback, Runnable cancelCallback);

    void createStockTrackConfirmation(WindowAction windowAction, Runnable confirmCallback, Runnable cancelCallback);

    void loadWarehouse(Consumer<List<Warehouse>> consumer, Runnable failedCallback);

    /**
     * The loadWarehouse overloads add a completion Runnable and then a single-warehouse form
     * selected by ErpId.
     */
    void loadWarehouse(Consumer<List<Warehouse>> consumer, Runnable failedCallback, Runnable callback);

    void loadWarehouse(ErpId warehouseId, Consumer<Warehouse> consumer, Runnable failedCallback, Runnable callback);

    void loadBatchPickings(List<Object> domain, ErpPageController pagination, Consumer<List<StockPickingWave>> consumer, Runnable errorCallback);

    /**
     * Takes the id before the values; updateResponsible below takes them in the opposite order.
     */
    void updateStockPicking(ErpId id, ErpRecord record, Runnable success, Runnable failed);

    void loadStockPickingWOOdoo17(List<Object> domains, ErpPageController pagination, Consumer<List<StockPicking>> stockPickingConsumer, Runnable failedCallback);

    void loadStockPickingWO(List<Object> domains, ErpPageController pagination, Consumer<List<StockPicking>> stockPickingConsumer, Runnable failedCallback);

    void loadManufacturingOrders(List<Object> domains, ErpPageController pagination, Consumer<List<MrpProducation>> consumer, Runnable failedCallback);

    /**
     * Argument order is the record first and the id second, the reverse of updateStockPicking.
     */
    void updateResponsible(ErpRecord updateRecord, ErpId id, Runnable onSuccess, Runnable failed);

    void workOrderAction(String model, ErpId workOrderId, Runnable onSuccess, Runnable onFailed);

    /**
     * One of the few methods here with separate success, failure and finish callbacks.
     */
    void cancelValidate(ErpId pickingId, Runnable onSuccess, Runnable onFailed, Runnable onFinish);

    void loadLot(ErpId lotId, Consumer<StockProductionLot> consumer, Runnable failedCallback, Runnable finishCallback);

    void recomputePackOperations(ErpId id, Runnable onSuccess, Runnable onFailed);

    void cancelPicking(ErpId pickingId, Runnable success, Runnable error);

    /**
     * The lookup is keyed by a String, and the Consumer receives a single lot instead of a list.
     */
    void findLots(String context, Consumer<StockProductionLot> lotConsumer, Runnable failedCallback);

    void loadUnitOfMeasure(ErpId id, Consumer<UnitOfMeasure> consumer, Runnable failedCallback);

    void loadProductPackaging(List<Object> domains, Consumer<List<ProductPackaging>> consumer, Runnable failedCallback);

    void loadProductUoMs(List<Object> domains, Consumer<List<ProductUoM>> consumer, Runnable failedCallback);

    void loadProductBarcodesMulti(Collection<ErpId> ids, Consumer<List<ProductBarcodeMulti>> productBarcodeConsumer, Runnable errorCallback);

    /**
     * The String[] names the source fields to read; the overload above takes no field list.
     */
    void loadProductBarcodesMulti(Collection<ErpId> ids, String[] sourceFields, Consumer<List<ProductBarcodeMulti>> productBarcodeConsumer, Runnable errorCallback);

    /**
     * Takes a raw long instead of an ErpId and has no failure callback.
     */
    void getCompanyDefaultPrintLabelFormat(long id, Consumer<LabelFormatSelectionFragment.FormatSelection> consumer);
}
