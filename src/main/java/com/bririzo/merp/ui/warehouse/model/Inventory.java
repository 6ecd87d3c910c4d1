/*
 * Wraps one record of the server's stock.inventory model, turning its raw field values into typed
 * objects through the ErpRecord getters: id pairs, dates, state and lists of ids. Callers get the
 * list of fields to request from getFields, which prefers a list held by FieldsProvider for this
 * model and otherwise uses FIELDS. The static accountingModuleEnable checks whether the accounting
 * date field exists for the server version. converter hands ValueHelper a way to turn each generic
 * ErpRecord into an Inventory.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Inventory extends ErpRecord {

    public static final String MODEL = "stock.inventory";
    public static final String FIELD_CREATED = "create_date";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_PARTNER = "partner_id";
    public static final String FIELD_PACK = "package_id";
    public static final String FIELD_LOT = "lot_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_UPDATED = "write_date";
    public static final String FIELD_UPDATED_BY = "write_uid";
    public static final String FIELD_FILTER = "filter";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_COUNTED_QUANTITY = "prefill_counted_quantity";
    public static final String FIELD_PERIOD = "period_id";
    public static final String FIELD_INVENTORY_MOVES = "move_ids";
    public static final String FIELD_INVENTORY_LINES = "line_ids";
    public static final String FIELD_LOCATION_IDS = "location_ids";
    public static final String FIELD_ACCOUNTING_DATE = "accounting_date";
    public static final String FIELD_PRODUCT_IDS = "product_ids";

    /**
     * Fallback field list, used by getFields only when FieldsProvider holds no list for MODEL; it
     * omits product_ids and prefill_counted_quantity.
     */
    public static String[] FIELDS = {
        "id", "name", "display_name", FIELD_STATE, FIELD_LOCATION, FIELD_DATE, FIELD_COMPANY, FIELD_UPDATED_BY, FIELD_UPDATED,
        FIELD_LOT, FIELD_PACK, FIELD_PARTNER, FIELD_FILTER, FIELD_CREATED, FIELD_PRODUCT, FIELD_PERIOD, FIELD_INVENTORY_MOVES, FIELD_INVENTORY_LINES,
        FIELD_LOCATION_IDS, FIELD_ACCOUNTING_DATE
    };

    public Inventory(ErpIdPair idPair) {
        super(idPair);
    }

    public Inventory(Map<String, Object> values) {
        super(values);
    }

    public Inventory(ErpRecord record) {
        super(record);
    }

    public Inventory() {
    }

    @Override
    public String getName() {
        return super.getName();
    }

    public InventoryState getState (){
        // The raw state string is mapped to an InventoryState by InventoryState.get.
        return InventoryState.get(getStringValue(FIELD_STATE));
    }

    public static String[] getFields() {
        // A list held by FieldsProvider for MODEL wins over the static FIELDS.
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else
            return FIELDS;
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getUpdatedBy() {
        return getErpIdPair(FIELD_UPDATED_BY);
    }

    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_LOT);
    }

    public ErpIdPair getPack() {
        return getErpIdPair(FIELD_PACK);
    }

    public ErpIdPair getPartner() {
        return getErpIdPair(FIELD_PARTNER);
    }
    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public Date getDate() {
        return getDateValue(FIELD_DATE);
    }

    public Date getUpdated() {
        return getDateValue(FIELD_UPDATED);
    }

    /**
     * Reads the to-many location_ids field as a list of ids, unlike getLocation, which reads the
     * single location_id pair.
     */
    public List<ErpId> getInventoryLocations() {
        return getToManyData(FIELD_LOCATION_IDS);
    }

    /**
     * Below server version 13 this returns true without asking FieldsProvider. On 13 and 14 it
     * checks accounting_date on stock.inventory, and from 15 on it checks it on stock.quant; for
     * example, a version-15 server whose stock.quant lacks the field gives false.
     */
    public static boolean accountingModuleEnable() {
        if (ErpService.getInstance().isV13AndHigher()) {
           return FieldsProvider.getInstance().isContainsField(ErpService.getInstance().isV15AndHigher() ? "stock.quant" : MODEL, FIELD_ACCOUNTING_DATE);
        }
        return true;
    }

    public static ValueHelper.ErpRecordConverter<Inventory> converter() {
        // Resolves to the Inventory(ErpRecord) constructor, because the converter receives an
        // ErpRecord.
        return Inventory::new;
    }
}
