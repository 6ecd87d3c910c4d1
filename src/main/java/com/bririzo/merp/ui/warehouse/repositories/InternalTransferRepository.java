/*
 * Extends BaseRepository with the calls used by a transfer flow: loading pickings, moves, lots,
 * packages and putaway rules, validating, confirming and cancelling transfers, running onchange
 * requests, applying inventory and creating pickings or production wizards. loadWarehouse,
 * recomputePackOperations and updateStockPicking are redeclared with the inherited signatures, so
 * the contract stays the same. Several new overloads sit beside inherited names, and which one a
 * call binds to depends on the static argument types.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ContainerType;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface InternalTransferRepository extends BaseRepository {

    /**
     * Adds a form without a field list beside the inherited loadStockPicking that takes String[]
     * fields.
     */
    void loadStockPicking(ErpId pickingId, Consumer<StockPicking> consumer, Runnable failedCallback);

    void assignPackOperation(ErpId pickingId, Runnable sucessCallback, Runnable failedCallback);

    /**
     * The five-argument overload below adds a finalize Runnable after the success and error
     * Runnables.
     */
    void validateTransfer(ErpId pickingId, ErpId wizardId, Runnable sucessCallback, Runnable failedCallback);

    void addEntirePacks(ErpId wizardId, List<ErpId> packIds, Runnable successCallback, Runnable errorCallback);

    void forceAvailability(ErpId wizardId, Runnable successCallback, Runnable errorCallback);

    void loadStockMove(List<ErpId> stockMoveIds, Consumer<List<StockMove>> moveConsumer, Runnable errorCallback);

    /**
     * The default is delivered as a boxed Long, not an ErpId.
     */
    void getDefaultStockPicking(ErpId id, Consumer<Long> consumer, Runnable erroCallback);

    void getDefaultLotName(Consumer<String> lotNameConsumer, Runnable errorCallback);

    void getDefaultPackageName(Consumer<String> packageNameConsumer, Runnable errorCallback);

    /**
     * Has the same signature as getDefaultPackageName.
     */
    void getDefaultPackageNameSafely(Consumer<String> packageNameConsumer, Runnable errorCallback);

    /**
     * The HashMap maps field names to strings and is passed along with the order domain and
     * context record.
     */
    void getLocation(String orderDomain, ErpRecord contextRecord, Object newOrder, HashMap<String, String> context, Consumer<ErpRecord> consumer, Runnable errorCallback);

    /**
     * Selects lots by a list of ids, while the overload below takes a domain Object and fields.
     */
    void loadLots(List<ErpId> lotsIds, Consumer<List<StockProductionLot>> lotsConsumer, Runnable errorCallback);

    void loadPackage(ErpId packageID, ContainerType type, Consumer<StockQuantPackage> consumer, Runnable failedCallback);

    /**
     * An Object[] argument binds to the inherited loadLots(Object[], String[], ...), because Java
     * picks the more specific parameter type. Only other domain types reach this overload.
     */
    void loadLots(Object domain, String[] fields, Consumer<List<StockProductionLot>> lotsCallback, Runnable failedCallback);

    @Override
    void loadWarehouse(Consumer<List<Warehouse>> consumer, Runnable failedCallback);

    /**
     * Its signature matches deletePackage in InstantInventoryRepository, so a class implementing
     * both interfaces satisfies both with one method; updateModel below is in the same position.
     */
    void deletePackage(ErpId packageId, Runnable successCallback, Runnable errorCallback);

    void validateTransfer(ErpId pickingId, ErpId wizardId, Runnable sucessCallback, Runnable error, Runnable finalizeCallback);

    void confirmTransfer(ErpId pickingId, Runnable successCallback, Runnable failedCallback);

    void clearInventory(ErpId quantId, Runnable successCallback, Runnable failedCallback);

    void setInventory(ErpId lineId, Runnable successCallback, Runnable failedCallback);

    void onChange(String context, ErpRecord parentContext, Object record, HashMap<String, String> fields, Consumer<ErpOnChangeResult> onChangeValues, Runnable onError);

    /**
     * Identical to the overload above apart from the extra context_data map.
     */
    void onChange(String context, ErpRecord parentContext, Object record, HashMap<String, String> fields, Map<Object, Object> context_data, Consumer<ErpOnChangeResult> onChangeValues, Runnable onError);

    void loadPutawayRules(Object searchDomain, Consumer<List<StockPutawayRule>> putawayRuleConsumer, Runnable failedCallback);

    /**
     * The List of ErpId is passed as the context argument alongside the single id.
     */
    void applyStockInventoryAdjustmentName(ErpId id, List<ErpId> context, Runnable onSuccess, Runnable onFailed, Consumer<WindowAction> windowActionCallback);

    /**
     * The applyInventory overloads differ only in taking a list of ids or one id.
     */
    void applyInventory(List<ErpId> id, Runnable onSuccess, Runnable onFailed, Consumer<WindowAction> windowActionCallback);

    void applyInventory(ErpId id, Runnable onSuccess, Runnable onFailed, Consumer<WindowAction> windowActionCallback);

    /**
     * A call with an Object[] binds here and yields ErpIdPair entries, while a List of ErpId binds
     * to the inherited loadPickingTypes that yields StockPickingType.
     */
    void loadPickingTypes(Object[] domains, Consumer<List<ErpIdPair>> listConsumer, Runnable errorCallback);

    @Override
    void recomputePackOperations(ErpId id, Runnable onSuccess, Runnable onFailed);

    void createStockInventoryAdjustmentName(ErpRecord newRecord, Map<Object, Object> context, Consumer<ErpId> success, Runnable failed);

    /**
     * The created wizard's ErpId arrives through the Consumer.
     */
    void createChangeProductionQty(ErpRecord changeProductionWizard, Consumer<ErpId> created, Runnable failed);

    void changeProductionQty(ErpId id, Runnable onSuccess, Runnable onFailed);

    void createPicking(ErpRecord newPickingWizard, Consumer<ErpId> consumer, Runnable error);

    void getDefaultData(ErpId pickingId, Consumer<StockPickingType> success, Runnable failed);

    /**
     * Takes warehouse ids as raw Long values instead of ErpId.
     */
    void locations(List<Long> warehouseIds, Consumer<List<ErpRecord>> success, Runnable failed);

    void updateModel(String model, ErpId id, ErpRecord updatedRecord, Runnable successCallback, Runnable errorCallback);

    @Override
    void updateStockPicking(ErpId id, ErpRecord record, Runnable success, Runnable failed);

    void unpackAction(ErpId id, Runnable success, Runnable failed);

    /**
     * Takes the whole StockPicking object instead of an id.
     */
    void validateTransferOdoo8(StockPicking pickingData, Runnable success, Runnable failed);
}
