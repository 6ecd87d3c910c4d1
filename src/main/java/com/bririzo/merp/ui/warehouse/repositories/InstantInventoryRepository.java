/*
 * Declares the operations behind an on-the-spot inventory count: loading products, packages, lots,
 * locations and quants, creating lots and inventories, writing inventory lines, and starting,
 * validating, applying or cancelling an inventory. It does not extend BaseRepository, so its
 * same-named methods have their own signatures. Here loadProduct yields a raw ErpRecord, and
 * loadProductBarcodesMulti takes a List instead of a Collection. Results come back through
 * Consumer or Runnable callbacks, and some steps report a follow-up WindowAction.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.List;

public interface InstantInventoryRepository {

    void loadProduct(ErpId id, Consumer<ErpRecord> consumer, Runnable failedCallback);

    void loadPackage(ErpId id, Consumer<ErpRecord> consumer, Runnable failedCallback);

    /**
     * The record comes before the id. The overload below takes a typed InventoryLine in place of a
     * raw ErpRecord.
     */
    void updateInventoryLine(ErpRecord record, ErpId id, Runnable success, Runnable failedRunnable);

    void updateInventoryLineOdoo13(InventoryLine record, ErpId id, Runnable success, Runnable failedRunnable);

    void updateModel(String model, ErpId id, ErpRecord updatedRecord, Runnable successCallback, Runnable errorCallback);

    void deletePackage(ErpId packageId, Runnable successCallback, Runnable errorCallback);

    void checkSetting(Consumer<ErpId> successCallback, Runnable errorCallback);

    /**
     * The two createNewLot overloads differ only by the company id; both pass the new lot's ErpId
     * to the success Consumer.
     */
    void createNewLot(String productName, ErpId productId, ErpId company, String ref, Consumer<ErpId> success, Runnable errorCallback);

    void createNewLot(String productName, ErpId productId, String ref, Consumer<ErpId> success, Runnable errorCallback);

    void createInventory(String name, ErpId productId, ErpId companyId, String ref, Consumer<ErpId> success, Runnable errorCallback);

    void getDefaultName(String code, Consumer<String> successCallback, Runnable errorCallback);

    void getDefaultLotName(ErpId productId, Consumer<String> successCallback, Runnable errorCallback);

    void loadQuants(List<Object[]> domains, Consumer<List<StockQuantity>> successCallback, Runnable errorCallback);

    void startInventory(ErpId id, Runnable onSuccess, Runnable onFailed);

    /**
     * Takes no callbacks, so the caller learns neither success nor failure; the same holds for
     * cancelInventoryOdoo15.
     */
    void cancelInventory(ErpId id);

    /**
     * Besides success and failure, a WindowAction Consumer receives any further action the
     * validation produces.
     */
    void validateInventory(ErpId id, Runnable onSuccess, Runnable onFailed, Consumer<WindowAction> windowActionCallback);

    /**
     * Has no success Runnable; a result arrives only as a WindowAction, an error or the finish
     * callback.
     */
    void applyInventory(ErpId id, Consumer<WindowAction> windowActionCallback, Runnable errorCallback, Runnable finishCallback);

    void loadScrapLocations(ErpId id, Consumer<List<ErpRecord>> success, Runnable failed);

    void loadLot(ErpId id, Consumer<StockProductionLot> success, Runnable failed);

    void checkUserSetting(Consumer<List<ErpRecord>> success, Runnable failed);

    /**
     * Has the same parameter list as loadQuants above, and loadUnitOfMeasureHandlingError likewise
     * matches loadUnitOfMeasure.
     */
    void loadQuantsHandlingError(List<Object[]> domain, Consumer<List<StockQuantity>> success, Runnable failed);

    void loadUnitOfMeasure(ErpId id, Consumer<UnitOfMeasure> unitOfMeasureConsumer, Runnable failedCallback);

    void loadUnitOfMeasureHandlingError(ErpId id, Consumer<UnitOfMeasure> unitOfMeasureConsumer, Runnable failedCallback);

    void loadLocation(ErpId id, Consumer<ErpRecord> success, Runnable failed);

    void cancelInventoryOdoo15(ErpId id);

    void loadProductBarcodesMulti(List<ErpId> ids, Consumer<List<ProductBarcodeMulti>> consumer, Runnable failedCallback);

    /**
     * Runs one of the two Runnables depending on the user's choice in the wizard confirmation for
     * the given id.
     */
    void createInventoryAdjustmentWizardValidation(ErpId id, WindowAction windowAction, Runnable confirmCallback, Runnable cancelCallback);

    void createStockTrackConfirmation(WindowAction windowAction, Runnable confirmCallback, Runnable cancelCallback);

    /**
     * Takes a fully built record and passes the created id to the success Consumer.
     */
    void createInventoryOdoo15(ErpRecord record, Consumer<ErpId> success, Runnable failed);
}
