/*
 * Stock location record with typed getters for warehouse, company, parent, removal priority, usage
 * type, and the pallet and handling-unit flags. getFields prefers a FieldsProvider override for
 * stock.location and falls back to FIELDS. The constructors let callers build a location from an
 * id pair, a raw field map, another record, or nothing.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.LocationType;

import java.util.Map;

public class StockLocation extends ErpRecord {

    public static final String MODEL = "stock.location";
    public static final String FIELD_LOCATION_TYPE = "usage";
    public static final String FIELD_PARENT = "location_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_COMPLETE_NAME = "complete_name";
    public static final String FIELD_IS_RETURN_LOCATION = "return_location";
    public static final String FIELD_LOC_BARCODE = "loc_barcode";

    public static final String FIELD_REMOVAL_PRIO = "removal_prio";
    public static final String FIELD_IS_PALLET = "is_pallet";
    public static final String FIELD_INTERNAL_HANDLING_UNIT = "internal_handling_unit";
    public static final String FIELD_SCRAP_LOCATION = "scrap_location";

    public static final String FIELD_WAREHOUSE_ID = "warehouse_id";

    /**
     * Default read set; scrap_location is not in it, so reading that flag needs a caller-supplied
     * field list.
     */
    public static String[] FIELDS = {"id", "name", "display_name", FIELD_REMOVAL_PRIO, FIELD_WAREHOUSE_ID,
            FIELD_BARCODE, FIELD_COMPLETE_NAME, FIELD_LOCATION_TYPE, FIELD_PARENT, FIELD_LOC_BARCODE,
            FIELD_INTERNAL_HANDLING_UNIT, FIELD_COMPANY_ID, FIELD_IS_PALLET, FIELD_IS_RETURN_LOCATION};

    public StockLocation(ErpIdPair pair) {
        super(pair);
    }

    public StockLocation(Map<String, Object> fields) {
        super(fields);
    }

    /**
     * No-argument constructor that leaves every field unset.
     */
    public StockLocation() {}

    public StockLocation(ErpRecord values) {
        super(values);
    }

    /**
     * Reads the barcode field, not loc_barcode, although both are in the default read set.
     */
    public String getLocationBarcode() {
        return getStringValue(FIELD_BARCODE);
    }

    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }

    public ErpIdPair getWarehouse() {
        return this.getErpIdPair(FIELD_WAREHOUSE_ID);
    }

    public ErpIdPair getCompany() {
        return this.getErpIdPair(FIELD_COMPANY_ID);
    }

    public float getRemovalPriority() {
        return this.getFloatValue(FIELD_REMOVAL_PRIO);
    }

    public boolean isHandlingUnit() {
        return this.getBooleanValue(FIELD_INTERNAL_HANDLING_UNIT);
    }

    public ErpIdPair getParentLocation() {
        return getErpIdPair(FIELD_PARENT);
    }

    /**
     * The type is stored in the server's usage field, and its raw string is mapped through
     * LocationType.get.
     */
    public LocationType getLocationType() {
        return LocationType.get(getStringValue(FIELD_LOCATION_TYPE));
    }

    public boolean isPallet() {
        return this.getBooleanValue(FIELD_IS_PALLET);
    }
}
