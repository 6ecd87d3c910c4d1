/*
 * Keeps, for each server model, the field names the app wants to read, and stores the subset that
 * the connected server reports, so requests only ask for fields that exist. init must run once
 * before getInstance, which throws otherwise. The wanted lists are built lazily by createRecords,
 * which picks some models and field sets by server version. processFields intersects them with the
 * server's field list and stores each result in default SharedPreferences under a key scoped to
 * the server URL, database and API version. getFields and isContainsField read those lists, while
 * evictForeignScopes and clear remove them.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.warehouse.model.ChooseDeliveryPackage;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ExpiryPickingConfirmation;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.MailMessage;
import com.bririzo.merp.ui.warehouse.model.ModelFields;
import com.bririzo.merp.ui.warehouse.model.MrpBom;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpWorkorder;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PalletTransfer;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductLabelLayout;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductReplenish;
import com.bririzo.merp.ui.warehouse.model.ProductSupplierInfo;
import com.bririzo.merp.ui.warehouse.model.ProductTemplate;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrderLine;
import com.bririzo.merp.ui.warehouse.model.QualityCheck;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.ScrapOrder;
import com.bririzo.merp.ui.warehouse.model.ShippingMethods;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageDestination;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantRelocate;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for storing fields name for all USED models
 * Needed for dynamic fields fetch depending on installed modules
 */
public class FieldsProvider {
    /**
     * Set once by init and never replaced; any init call after the first only logs and returns.
     */
    private static FieldsProvider INSTANCE;

    private static final String TAG = "FieldsProvider";

    /**
     * Prefix of all stored field lists; keys are scoped by the active server+db+version via |scope()|.
     * Changing this prefix would orphan every previously stored field list.
     */
    private static final String KEY_PREFIX = "fields.";

    /**
     * Default shared preferences of the context passed to init, so stored field sets survive app
     * restarts.
     */
    private final SharedPreferences preferences;

    /**
     * Maps each model name to its wanted field names; null until createRecords runs, then kept
     * until createRecords is called again.
     */
    private Map<String, String[]> records;

    public static FieldsProvider getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("FieldsProvider is not initialized");
        }

        return INSTANCE;
    }

    private FieldsProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the server version through ErpService, so it must run after the version is known; a
     * later version change only shows here after another call.
     */
    public void createRecords() {
        records = new HashMap<>();
        records.put("stock.warehouse", Warehouse.FIELDS);
        records.put("stock.location", StockLocation.FIELDS);
        records.put("stock.picking.type", StockPickingType.FIELDS);
        records.put("stock.picking", StockPicking.FIELDS_V11);
        records.put("product.product", ProductVariant.FIELDS);
        records.put("uom.uom", UnitOfMeasure.FIELDS);
        records.put("stock.move.line", PackOperation.getDefaultFields());
        records.put("stock.move", StockMove.getDefaultFields());
        records.put("sale.order", SaleOrder.FIELDS);
        records.put("purchase.order", PurchaseOrder.FIELDS);
        records.put("sale.order.line",
                ErpService.getInstance().isV15AndHigher() ? SaleOrderLine.getV15Fields() : SaleOrderLine.getDefaultFields());
        records.put("purchase.order.line",
                ErpService.getInstance().isV15AndHigher() ? PurchaseOrderLine.getV15Fields() : PurchaseOrderLine.getDefaultFields());
        records.put(StockPickingWave.getModel(), StockPickingWave.FIELDS);
        records.put("stock.quant", StockQuantity.getDefaultFields());
        records.put(StockProductionLot.getModel(), StockProductionLot.getProbeFields());
        records.put("res.partner", Customer.FIELDS);
        records.put("stock.package_level", StockPackageLevel.FIELDS);
        records.put(StockQuantPackage.getModel(), StockQuantPackage.FIELDS);
        records.put("res.users", User.FIELDS);
        records.put("product.packaging", ProductPackaging.FIELDS);
        if (ErpService.getInstance().isV15AndHigher()) {
            records.put("stock.package.type", ProductPackaging.FIELDS_V15);
        }
        records.put("quality.check", QualityCheck.FIELDS);
        records.put("mrp.production", MrpProducation.FIELDS);
        records.put("mrp.workorder", MrpWorkorder.getDefaultFields());
        records.put("product.template", ProductTemplate.FIELDS);
        // stock.scrap is left out from SaaS 19.2 on, and the two inventory models are only added
        // below version 15.
        if (!ErpService.getInstance().isVSaaS_19_2_AndHigher()) {
            records.put("stock.scrap", ScrapOrder.FIELDS);
        }
        if (!ErpService.getInstance().isV15AndHigher()) {
            records.put("stock.inventory", Inventory.FIELDS);
            records.put("stock.inventory.line", InventoryLine.FIELDS);
        }
        records.put("product.barcode.multi", ProductBarcodeMulti.FIELDS);
        records.put("delivery.carrier", ShippingMethods.FIELDS);
        records.put("product.supplierinfo", ProductSupplierInfo.FIELDS);
        records.put("mrp.bom", MrpBom.FIELDS);
        records.put("expiry.picking.confirmation", ExpiryPickingConfirmation.FIELDS);
        if (ErpService.getInstance().isV16AndHigher()) {
            records.put("product.label.layout", ProductLabelLayout.FIELDS);
        }
        records.put("pallet.transfer", PalletTransfer.FIELDS);
        if (ErpService.getInstance().isV17AndHigher()) {
            records.put("stock.quant.relocate", StockQuantRelocate.FIELDS);
        }
        // Only the name field is requested for print workstations.
        records.put("printnode.workstation", new String[]{"name"});
        records.put("mail.message", MailMessage.FIELDS);
        records.put("product.replenish", ProductReplenish.getDefaultFields());
        if (ErpService.getInstance().isV15AndHigher()) {
            records.put("stock.package.destination", StockPackageDestination.FIELDS);
        }
        records.put(ChooseDeliveryPackage.getModel(), ChooseDeliveryPackage.FIELDS);
    }

    public static void init(Context context) {
        if (INSTANCE != null) {
            Logger.d(TAG, "FieldsProvider already initialized");
            return;
        }
        INSTANCE = new FieldsProvider(context);
    }

    /**
     * Builds records on first use, as isContains also does, so callers never see a null map.
     */
    public Set<Map.Entry<String, String[]>> getRecords() {
        if (records == null) {
            createRecords();
        }
        return records.entrySet();
    }

    public List<String> getModels() {
        List<String> models = new ArrayList<>();
        for (Map.Entry<String, String[]> item : getRecords()) {
            models.add(item.getKey());
        }
        return models;
    }

    public void processFields(List<ModelFields> allSupportedFields) {
        // Groups the fields the server reports by model, and the sets drop duplicate names.
        Map<String, Set<String>> map = new HashMap<>();
        for (ModelFields item : allSupportedFields) {
            Set<String> fields = map.get(item.getModelField());
            if (fields == null) {
                fields = new HashSet<>();
                map.put(item.getModelField(), fields);
            }
            fields.add(item.getName());
        }

        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String[]> record : getRecords()) {
            Set<String> fields = map.get(record.getKey());
            // A model the server did not report still gets an empty set, which counts as present
            // for isContains.
            Set<String> allowedFields = new HashSet<>();
            if (fields != null) {
                // Keeps only the wanted fields that the server has; any extra server fields are
                // ignored.
                for (String field : record.getValue()) {
                    if (fields.contains(field)) {
                        allowedFields.add(field);
                    }
                }
            }
            editor.putStringSet(keyOf(record.getKey()), allowedFields);
        }
        // apply updates the in-memory preferences at once, so the removeField call below already
        // sees the new sets.
        editor.apply();

        if (!ErpService.getInstance().isV15AndHigher()) {
            // Below version 15, inventory_quantity is dropped from stock.quant even when the
            // server reported it.
            removeField("stock.quant", "inventory_quantity");
        }
    }


    /**
     * Replaces the whole scoped set for the model.
     */
    public void storeFields(String modelName, Set<String> fields) {
        preferences.edit()
                .putStringSet(keyOf(modelName), fields)
                .apply();
    }

    public String[] getFields(String modelName) {
        return getFieldsSet(modelName).toArray(new String[0]);
    }

    public Set<String> getFieldsSet(String modelName) {
        // Gives an empty set when nothing is stored for the current scope. A set returned by
        // getStringSet must not be changed in place, so removeField copies it first.
        return preferences.getStringSet(keyOf(modelName), new HashSet<>());
    }

    public boolean isContains(String modelName) {
        if (records == null) {
            createRecords();
        }
        // Both conditions are needed: the app must want the model, and a list, even an empty one,
        // must be stored under the current scope.
        return records.containsKey(modelName) && preferences.contains(keyOf(modelName));
    }

    /**
     * Instance scope prefix. Model+field lists are resolved against a concrete server, database and
     * Odoo version, so lists stored for another instance are not reused.
     */
    private String scope() {
        // Example: with server URL preference U, database D and API version V, stock.picking is
        // stored under fields.U|D|V|stock.picking. A change in any part gives a new key, so lists
        // saved for another instance are never read.
        ErpService erpService = ErpService.getInstance();
        return KEY_PREFIX
                + preferences.getString("com.bririzo.merp.util.ErpPreference.SERVER_URL", "") + "|"
                + erpService.getSession().getDb() + "|"
                + erpService.getVersionInfoSilent().getApiVersion().name() + "|";
    }

    private String keyOf(String modelName) {
        return scope() + modelName;
    }

    /**
     * Evicts every scoped field list that does NOT belong to the active instance scope,
     * together with the unscoped keys.
     */
    public void evictForeignScopes() {
        // currentScope already starts with the prefix, so keys of the active scope stay while
        // every other prefixed key is removed.
        String currentScope = scope();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX) && !key.startsWith(currentScope)) {
                editor.remove(key);
            }
        }
        // Bare model-name keys do not start with the prefix, so they need this separate pass.
        removeUnscopedKeys(editor);
        editor.apply();
    }

    /**
     * Legacy unscoped keys (stored under the bare model name) are never written anymore -> always stale.
     * Purge them so upgraded installs converge to the new scheme.
     */
    private void removeUnscopedKeys(SharedPreferences.Editor editor) {
        // Goes through getRecords, so the bare keys removed follow the model list built for the
        // current version.
        for (Map.Entry<String, String[]> record : getRecords()) {
            if (record.getKey() != null) {
                editor.remove(record.getKey());
            }
        }
    }

    public boolean isContainsField(String modelName, String fieldName) {
        if (isContains(modelName)) {
            List<String> strings = new ArrayList<>();
            // Searches a copy of the stored list, so an absent model or field gives false.
            Collections.addAll(strings, getFields(modelName));
            return strings.contains(fieldName);
        }
        return false;
    }

    public void removeField(String modelName, String field) {
        // Does nothing unless the field is currently stored for the model.
        if (isContainsField(modelName, field)) {
            // Copies the stored set before editing, then writes the whole set back under the same
            // scoped key.
            Set<String> fields = new HashSet<>(getFieldsSet(modelName));
            fields.remove(field);
            storeFields(modelName, fields);
        }
    }

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            // Removes stored lists of every scope, not only the active one, together with the bare
            // model-name keys.
            if (key.startsWith(KEY_PREFIX)) {
                editor.remove(key);
            }
        }
        removeUnscopedKeys(editor);
        editor.apply();
    }

}
