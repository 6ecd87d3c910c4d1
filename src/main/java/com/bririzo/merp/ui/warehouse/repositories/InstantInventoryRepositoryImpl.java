/*
 * Wraps remote ERP calls for counting stock into callback-style methods over stock.inventory,
 * stock.quant, lots, locations, packages and related models. Each method builds a domain, a record
 * of values or a button name, sends it through the shared data service, and turns the asynchronous
 * handler's outcome into the caller's Runnable or Consumer callbacks. Server versions are checked
 * on the ErpService singleton to pick field names, button names and request shapes. Some flows
 * chain calls: an inventory line is searched and then written or created, and a track-confirmation
 * wizard is created and then confirmed. Depending on the method, the cancel or finish callback
 * runs either only on failure or after every outcome, including success.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockConfigSettings;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class InstantInventoryRepositoryImpl implements InstantInventoryRepository {

    /**
     * Key read from the stock settings defaults in checkSetting; it must match the server field
     * name exactly, or no default location is ever found.
     */
    private static final String DEFAULT_LOCATION = "default_inventory_location";
    /**
     * Fetched once when the repository is built and reused by nearly every request; two methods
     * fetch the data service again from the singleton instead.
     */
    private final ErpDataService mService = ErpService.getInstance().getDataService();

    @Override
    public void loadProduct(ErpId productId, Consumer<ErpRecord> onSuccess, Runnable onCancel) {
        List<Object> filters = new ArrayList<>();
        Object[] filter = OEDomain.eq("id", productId);
        filters.add(filter);
        mService.loadData("product.product", ProductVariant.fields(ProductVariant.getFields()), null,
                filters.toArray(), ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // An id that matches no record is reported as a cancel rather than as a
                        // success with null.
                        if (response.getResult().getRecords().isEmpty()) {
                            onCancel.run();
                            return;
                        }
                        onSuccess.accept(response.getResult().getRecords().get(0));
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadQuants(List<Object[]> filters, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFieldsInstantInventory()), null,
                filters, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());

                        onSuccess.accept(quants);
                        // Runs even after a successful delivery, so a caller that treats onCancel
                        // as a real cancel will see it after results arrive.
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadQuantsHandlingError(List<Object[]> filters, Consumer<List<StockQuantity>> onSuccess, Runnable onFailure) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFieldsInstantInventory()), null,
                filters, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());

                        onSuccess.accept(quants);
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFailure.run();
                    }
                });
    }

    @Override
    public void loadUnitOfMeasure(ErpId id, Consumer<UnitOfMeasure> onSuccess, Runnable onCancel) {
        mService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(id), null,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        // Takes the first returned record without checking that the result is
                        // non-empty; the HandlingError variant below adds that check.
                        onSuccess.accept(new UnitOfMeasure(data.getResult().get(0)));
                        onCancel.run();
                    }

                    @Override
                    public void onFail(@Nullable ErpBaseResponse result) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadUnitOfMeasureHandlingError(ErpId id, Consumer<UnitOfMeasure> onSuccess, Runnable onFailure) {
        mService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(id), null,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        if (data == null || ValueHelper.isEmpty(data.getResult())) {
                            onFailure.run();
                            return;
                        }
                        onSuccess.accept(new UnitOfMeasure(data.getResult().get(0)));
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(@Nullable ErpBaseResponse result) {
                        onFailure.run();
                    }
                });
    }

    @Override
    public void updateInventoryLine(ErpRecord values, ErpId id, Runnable onSuccess, Runnable onCancel) {
        mService.updateModel(values, id, "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(@NonNull ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(@Nullable ErpBaseResponse result) {
                onCancel.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onCancel.run();
            }
        });
    }

    @Override
    public void updateInventoryLineOdoo13(InventoryLine inventoryLine, final ErpId inventoryId, Runnable onSuccess, Runnable onError) {
        final List<Object> filters = new ArrayList<>();
        Object[] filter = OEDomain.eq("inventory_id", inventoryId);
        filters.add(filter);
        filter = OEDomain.eq("product_id", inventoryLine.getErpIdValue("product_id"));
        filters.add(filter);
        filter = OEDomain.eq("location_id", inventoryLine.getErpIdValue("location_id"));
        filters.add(filter);

        // Absent optional keys are matched as false so the search finds only lines where that
        // field is empty; skipping the term would match lines with any lot, package or partner.
        if (inventoryLine.contains("prod_lot_id")) {
            filter = OEDomain.eq("prod_lot_id", inventoryLine.getErpIdValue("prod_lot_id"));
        } else {
            filter = OEDomain.eq("prod_lot_id", false);
        }
        filters.add(filter);

        if (inventoryLine.contains("package_id")) {
            filter = OEDomain.eq("package_id", inventoryLine.getErpIdValue("package_id"));
        } else {
            filter = OEDomain.eq("package_id", false);
        }
        filters.add(filter);

        if (inventoryLine.contains("partner_id")) {
            filter = OEDomain.eq("partner_id", inventoryLine.getErpIdValue("partner_id"));
        } else {
            filter = OEDomain.eq("partner_id", false);
        }
        filters.add(filter);

        mService.loadData("stock.inventory.line", InventoryLine.fields(InventoryLine.getFields()), null, filters, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        int length = response.getResult().getLength();

                        // Several matching lines mean the target is ambiguous, so nothing is
                        // written and onError runs.
                        if (length > 1) {
                            onError.run();
                            return;
                        }

                        if (length == 1) {
                            // Update line
                            float update = inventoryLine.getRealQty();

                            ErpRecord values = new ErpRecord();
                            values.put("product_qty", update);
                            mService.updateModel(values, response.getResult().getRecords().get(0).getId(), "stock.inventory.line",
                                    new JsonResponseHandler<ErpBooleanResponse>() {
                                        @Override
                                        public void onSuccess(@NonNull ErpBooleanResponse result) {
                                            onSuccess.run();
                                        }

                                        @Override
                                        public void onFail(@Nullable ErpBaseResponse result) {
                                            onError.run();
                                        }

                                        @Override
                                        public void onFailure(Throwable e, String app_error) {
                                            onError.run();
                                        }
                                    });
                            return;
                        }

                        // Create a new one
                        ErpRecord model = new ErpRecord();
                        // No line exists yet, so the new line is sent as a one2many create
                        // operation written on the parent inventory through updateInventoryLine.
                        model.put("line_ids", Collections.singletonList(new OE2ManyCreateOperation(inventoryLine)));
                        updateInventoryLine(model, inventoryId, onSuccess, onError);
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onError.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onError.run();
                    }
                });
    }

    @Override
    public void createInventory(String name, ErpId locationId, ErpId productId, String date, Consumer<ErpId> onSuccess, Runnable onCancel) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(" - dd/MM/yyyy", Locale.getDefault());
        String dateStr = dateFormat.format(new Date());

        ErpRecord model = new ErpRecord();
        // On servers where isV13 is true, location and product are linked as many2many replace
        // operations and counted quantities are prefilled; otherwise a single location with a
        // partial filter is sent.
        if (ErpService.getInstance().isV13()) {
            model.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.singletonList(locationId))));
            model.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.singletonList(productId))));
            model.put("prefill_counted_quantity", "counted");
            if (Inventory.accountingModuleEnable()) {
                // Sets accounting_date to false first; the later check can overwrite this key when
                // a date is given, so the order of the two puts decides which value is sent.
                model.put("accounting_date", false);
            }
        } else {
            model.put("filter", "partial");
            model.put("location_id", locationId);
        }
        if (!ValueHelper.isEmpty(date) && Inventory.accountingModuleEnable()) {
            // Keeps only the text before the first space, so a value like "date time" sends just
            // its date part.
            model.put("accounting_date", date.split(" ")[0]);
        }

        model.put("name", name + dateStr);
        mService.createModel(model, "stock.inventory", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(@NonNull ErpNewRecordResponse data) {
                onSuccess.accept(data.getResult());
            }

            @Override
            public void onFail(@Nullable ErpBaseResponse result) {
                onCancel.run();
            }

            @Override
            public void onFailure(Throwable e, String app_error) {
                onCancel.run();
            }
        });
    }

    @Override
    public void startInventory(ErpId id, Runnable onSuccess, Runnable onCancel) {
        String buttonName = "action_start";

        if (ErpService.getInstance().isV9() || ErpService.getInstance().isV8()) {
            buttonName = "prepare_inventory";
        }

        mService.callButton("stock.inventory", Collections.singletonList(id),
                buttonName, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void validateInventory(ErpId id, Runnable onSuccess, Runnable onCancel, Consumer<WindowAction> onFormAction) {
        String buttonName = "action_done";

        // Special case for Odoo 12 and higher
        if (ErpService.getInstance().isV12AndHigher()) {
            buttonName = "action_validate";
        }

        callInventoryMethod(id, buttonName, onSuccess, onCancel, onFormAction);
    }

    @Override
    public void cancelInventoryOdoo15(ErpId id) {
        String buttonName = "action_set_inventory_quantity_to_zero";
        if (ErpService.getInstance().isV17()) {
            buttonName = "action_clear_inventory_quantity";
        }
        mService.callButton("stock.quant", Collections.singleton(id), buttonName, null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                   @Override
                   public void onSuccess(ErpGenericResponse<BaseAction> response) {
                   }
                });
    }

    @Override
    public void cancelInventory(ErpId id) {
        String buttonName = "action_cancel_draft";
        // Special case for Odoo 8 and below
        if (ErpService.getInstance().isBelowV9()) {
            buttonName = "action_cancel_inventory";
        }
        callInventoryMethod(id, buttonName, () -> {}, () -> {}, windowAction -> {});
    }

    /**
     * Calls a button on one stock.inventory record. A returned WindowAction of type
     * ir.actions.act_window goes to onFormAction. Any other result runs onSuccess.
     */
    private void callInventoryMethod(ErpId id, String buttonName, Runnable onSuccess, Runnable onCancel, Consumer<WindowAction> onFormAction) {
        mService.callButton("stock.inventory", Collections.singleton(id),
                buttonName, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        // Only a WindowAction whose type is ir.actions.act_window is handed on;
                        // any other action type, or a null result, falls through to onSuccess.
                        BaseAction result = response.result;

                        if (result instanceof WindowAction) {
                            if (result.getType().equals("ir.actions.act_window")) {
                                onFormAction.accept((WindowAction) result);
                                return;
                            }
                        }
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void createNewLot(String name, ErpId productId, String lifeDate, Consumer<ErpId> onSuccess, Runnable onError) {
        createNewLot(name, productId, null, lifeDate, onSuccess, onError);
    }

    @Override
    public void createNewLot(String name, ErpId productId, @Nullable ErpId companyId, String lifeDate, Consumer<ErpId> onSuccess, Runnable onError) {
        StockProductionLot newLot = new StockProductionLot(new ErpRecord());

        newLot.put("name", name);
        newLot.put("product_id", productId);
        if (ErpService.getInstance().isV13() && !ErpService.getInstance().isV18andHigher()) {
            if (companyId != null) {
                newLot.put("company_id", companyId);
            }
        }
        if (lifeDate != null) {
            if (ErpService.getInstance().isV14()) {
                newLot.put("expiration_date", lifeDate);
            } else {
                newLot.put("life_date", lifeDate);
            }
        }

        // Servers where isV18andHigher is true save the lot through webSave and read the new id
        // from the first returned record; all other servers use createModel, which returns the id
        // directly.
        if (ErpService.getInstance().isV18andHigher()) {
            mService.webSave(newLot, StockProductionLot.getModel(), null, null, new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse data) {
                    if (data == null || ValueHelper.isEmpty(data.getResult())) {
                        onError.run();
                        return;
                    }
                    // An empty result or a first record without an id both end in onError, so
                    // onSuccess never receives null on this path.
                    ErpId lotId = data.getResult().get(0).getId();

                    if (lotId != null) {
                        onSuccess.accept(lotId);
                        return;
                    }
                    onError.run();
                }

                @Override
                public void onFailure(Throwable e, String app_error) {
                    onError.run();
                }

                @Override
                public void onFail(ErpBaseResponse result) {
                    onError.run();
                }
            });
            return;
        }

        mService.createModel(newLot, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse data) {
                onSuccess.accept(data.getResult());
            }

            @Override
            public void onFailure(Throwable e, String app_error) {
                onError.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }
        });
    }

    @Override
    public void loadLot(ErpId lotId, Consumer<StockProductionLot> onSuccess, Runnable onError) {
        mService.loadModelData(StockProductionLot.getModel(), Collections.singletonList(lotId),
                StockProductionLot.fields(StockProductionLot.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        if (!ValueHelper.isEmpty(data.getResult())) {
                            onSuccess.accept(new StockProductionLot(data.getResult().get(0)));
                            return;
                        }
                        onError.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onError.run();
                    }
                });
    }

    @Override
    public void checkSetting(Consumer<ErpId> onSuccess, Runnable onCancel) {
        mService.getDefaultValues(StockConfigSettings.getModel(),
                StockConfigSettings.fields(StockConfigSettings.FIELDS),
                null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> data) {
                        if (!ValueHelper.isEmpty(data.result) && data.result.containsKey(DEFAULT_LOCATION) &&
                                !(data.result.get(DEFAULT_LOCATION) instanceof Boolean)) {

                            ErpId id = ErpId.erpIdWithData(ValueHelper.dataToLong(data.result.get(DEFAULT_LOCATION)));
                            if (id != null) {
                                onSuccess.accept(id);
                            }
                        }
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void checkUserSetting(Consumer<List<ErpRecord>> onSuccess, Runnable onCancel) {
        ErpSession session = ErpService.getInstance().getSession();
        // A missing session yields an id built from null, which the emptiness check just below
        // turns into a cancel.
        ErpId userId = ErpId.erpIdWithData(session == null ? null : session.getUserId());
        if (ValueHelper.isEmpty(userId)) {
            onCancel.run();
            return;
        }
        mService.loadModelData("res.users", Collections.singleton(userId),
                User.fields(User.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        onSuccess.accept(data.getResult());
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadLocation(ErpId locationId, Consumer<ErpRecord> onSuccess, Runnable onCancel) {
        mService.loadModelData("stock.location", Collections.singleton(locationId),
                StockLocation.fields(StockLocation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        if (!ValueHelper.isEmpty(data.getResult())) {
                            onSuccess.accept(data.getResult().get(0));
                        }
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadScrapLocations(@Nullable ErpId companyId, Consumer<List<ErpRecord>> onSuccess, Runnable onCancel) {
        List<Object[]> domain = new ArrayList<>();
        // Servers where isV19andHigher is true select locations by usage equal to the inventory
        // location type instead of the scrap_location flag.
        if (ErpService.getInstance().isV19andHigher()) {
            domain.add(OEDomain.eq("usage", LocationType.INVENTORY.getValue()));
        } else {
            domain.add(OEDomain.eq("scrap_location", true));
        }

        if (!ValueHelper.isEmpty(companyId)) {
            // false is included in the list so locations without a company also match; with
            // companyId 5 the term is company_id in [5, false].
            domain.add(OEDomain.in("company_id", Arrays.asList(companyId, false)));
        } else {
            // With no company given, the session's allowed companies are used, e.g. [1, 2] becomes
            // company_id in [1, 2, false]; if that list is empty, no company term is added and all
            // companies match.
            List<ErpId> companiesIds = ErpService.getInstance().getSession().getAllowedCompaniesIds();
            if (!ValueHelper.isEmpty(companiesIds)) {
                List<Serializable> ids = new ArrayList<>(companiesIds);
                ids.add(false);
                domain.add(OEDomain.in("company_id", ids));
            }
        }

        ErpService.getInstance().getDataService().loadSearchData("stock.location",
                StockLocation.fields(StockLocation.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse data) {
                        onSuccess.accept(data.getResult().getRecords());
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onCancel.run();
                    }
                }, true);
    }

    @Override
    public void loadPackage(ErpId packageId, Consumer<ErpRecord> onSuccess, Runnable onCancel) {
        mService.loadModelData(StockQuantPackage.getModel(), Collections.singletonList(packageId),
                Set.of(StockQuantPackage.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        // Takes the first record without checking that the result is non-empty.
                        onSuccess.accept(data.getResult().get(0));
                    }

                    @Override
                    public void onFinish() {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void getDefaultName(String modelName, Consumer<String> onSuccess, Runnable onCancel) {
        mService.getDefaultValues(modelName, Collections.singleton("name"), null,
                null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        onSuccess.accept((String) response.result.get("name"));
                    }

                    @Override
                    public void onFinish() {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void getDefaultLotName(ErpId productId, Consumer<String> onSuccess, Runnable onCancel) {
        mService.getDefaultSerialName(productId, true, onSuccess, onCancel);
    }

    @Override
    public void updateModel(String modelName, ErpId id, ErpRecord values, Runnable onSuccess, Runnable onFinish) {
        mService.updateModel(values, id, modelName, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(@NonNull ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    @Override
    public void applyInventory(ErpId id, Consumer<WindowAction> onFormAction, Runnable onSuccess, Runnable onFinish) {
        String buttonName = "action_apply_inventory";

        Map<String, Boolean> contextMap = new HashMap<>();
        contextMap.put("mail_notify_force_send", false);
        contextMap.put("inventory_mode", true);
        contextMap.put("no_at_date", true);
        mService.callButton("stock.quant", Collections.singletonList(id),
                buttonName, contextMap, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        BaseAction result = response.result;

                        if (result instanceof WindowAction) {
                            if (result.getType().equals("ir.actions.act_window")) {
                                onFormAction.accept((WindowAction) result);
                                return;
                            }
                        }
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void createInventoryOdoo15(ErpRecord values, Consumer<ErpId> onSuccess, Runnable onCancel) {
        values.put("inventory_quantity_set", true);
        Map<String, Boolean> contextMap = new HashMap<>();
        contextMap.put("mail_notify_force_send", false);
        contextMap.put("inventory_mode", true);
        contextMap.put("no_at_date", true);

        mService.createModel(values, "stock.quant", contextMap, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(@NonNull ErpNewRecordResponse data) {
                onSuccess.accept(data.getResult());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onCancel.run();
            }

            @Override
            public void onFail(@Nullable ErpBaseResponse result) {
                onCancel.run();
            }
        }, true);
    }

    /**
     * Confirms an existing stock.track.confirmation wizard by calling its action_confirm button;
     * both failure hooks run onFail.
     */
    private void confirmEmptyLotAction(final ErpId modelId, final Runnable onSuccess,
                                       final Runnable onFail) {
        mService.callButton("stock.track.confirmation", Collections.singleton(modelId), "action_confirm",
                null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFail.run();
                    }
                });

    }

    @Override
    public void createStockTrackConfirmation(final WindowAction result, Runnable onSuccess, Runnable onFinish) {
        if (ErpService.getInstance().isV15AndHigher()) {
            stockTrackConfirmationForOdoo15AndHigher(result, onSuccess, onFinish);
            return;
        }

        confirmEmptyLotAction(result.getResId(), onSuccess, onFinish);
    }

    /**
     * Builds the confirmation wizard from the default_product_ids and default_quant_ids carried in
     * the window action's context, creates it with that same context, then confirms the new record
     * through confirmEmptyLotAction.
     */
    private void stockTrackConfirmationForOdoo15AndHigher(WindowAction windowAction, Runnable onSuccess, Runnable onFinish) {
        ErpDataService service = ErpService.getInstance().getDataService();
        List<ErpId> defaultProductIds = new ArrayList<>();
        List<ErpId> defaultQuantIds = new ArrayList<>();
        // When the context is not a Map, both id lists stay empty and the wizard is created with
        // empty links.
        if (windowAction.getContext() instanceof Map) {
            ErpRecord context = new ErpRecord((Map<String, Object>) windowAction.getContext());
            defaultProductIds = context.getToManyData("default_product_ids");
            defaultQuantIds = context.getToManyData("default_quant_ids");
        }

        ErpRecord values = new ErpRecord();
        values.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(defaultProductIds)));
        values.put("quant_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(defaultQuantIds)));
        service.createModel(values, "stock.track.confirmation", windowAction.getContext(), new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(@NonNull ErpNewRecordResponse data) {
                // A response without a new id cannot be confirmed, so the flow ends with onFinish
                // instead of onSuccess.
                if (data != null && data.getResult() != null) {
                    confirmEmptyLotAction(data.getResult(), onSuccess, onFinish);
                } else {
                    onFinish.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Each failure hook calls the base handler first to keep its default error
                // handling and then runs onFinish.
                super.onFailure(statusCode, headers, responseBody, error);
                onFinish.run();
            }

            @Override
            public void onFailure(Throwable e, String app_error) {
                super.onFailure(e, app_error);
                onFinish.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                super.onFail(result);
                onFinish.run();
            }
        });
    }

    @Override
    public void createInventoryAdjustmentWizardValidation(ErpId modelId, final WindowAction result,
                                                          final Runnable onSuccess, final Runnable onFinish) {
        Map<String, Object> contextParams = new HashMap<>();
        contextParams.put("active_id", modelId);
        mService.callButton("validate.inventory.adjustment.wizard",
                Collections.singleton(result.getResId()), "action_validate_wizard",
                contextParams, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void deletePackage(ErpId packageId, Runnable onSuccess, Runnable onFailure) {
        mService.unlinkModel(packageId, StockQuantPackage.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(@NonNull ErpBooleanResponse data) {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable e, String app_error) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onFailure.run();
            }
        });
    }

    @Override
    public void loadProductBarcodesMulti(@NonNull List<ErpId> ids, Consumer<List<ProductBarcodeMulti>> onSuccess, Runnable onFailure) {
        // Without a name field on the barcode model the request is never sent and onFailure runs
        // at once, so callers get failure instead of a server error.
        if (!FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name")) {
            onFailure.run();
            return;
        }

        mService.loadModelData(ProductBarcodeMulti.getModel(), ids,
                ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse data) {
                        // A null response body or a null record list is reported through
                        // onFailure; an empty list is passed to onSuccess as an empty result.
                        List<ErpRecord> records = data != null ? data.getResult() : null;
                        if (records != null) {
                            List<ProductBarcodeMulti> multis = ValueHelper.convertRecords(records,ProductBarcodeMulti::new);
                            onSuccess.accept(multis);
                            return;
                        }
                        onFailure.run();
                    }

                    @Override
                    public void onFailure(Throwable e, String app_error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(@Nullable ErpBaseResponse result) {
                        onFailure.run();
                    }
                });
    }
}
