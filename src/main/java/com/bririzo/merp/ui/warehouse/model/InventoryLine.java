/*
 * Wraps one record of the server's stock.inventory.line model, a single counted line of an
 * inventory, and exposes its fields through the InventoryOdoo15 interface so callers can read
 * product, location, package, lot, unit of measure and the counted and theoretical quantities
 * without knowing the model. getFields picks the field list to request, and converter wraps
 * fetched ErpRecords as lines. The tracking helpers build on getProductTracking, and getOwnerField
 * gives the owner field name that matches the server version.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

public class InventoryLine extends ErpRecord implements InventoryOdoo15 {

    public static final String MODEL = "stock.inventory.line";
    public static final String FIELD_CREATED = "create_date";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_CHECKED_QTY = "product_qty";
    public static final String FIELD_THEORETICAL_QTY = "theoretical_qty";
    public static final String FIELD_UPDATED = "write_date";
    public static final String FIELD_LOCATION_NAME = "location_name";
    public static final String FIELD_SERIAL_NUMBER_NAME = "prodlot_name";
    public static final String FIELD_PRODUCT_CODE = "product_code";
    public static final String FIELD_PRODUCT_NAME = "product_name";
    public static final String FIELD_CREATED_BY = "create_uid";
    public static final String FIELD_PROD_LOT_ID = "prod_lot_id";
    public static final String FIELD_OUTDATED = "outdated";
    public static final String FIELD_UPDATED_BY = "write_uid";
    public static final String FIELD_SERIAL_NUMBER = "prod_lot_id";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_OWNER = "partner_id";
    public static final String FIELD_OWNER_ODOO_15 = "owner_id";
    public static final String FIELD_PACK = "package_id";
    public static final String FIELD_INVENTORY= "inventory_id";
    public static final String FIELD_STATUS = "state";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";

    /**
     * Fallback list for getFields when FieldsProvider has none for MODEL; it names both the older
     * partner_id and the newer owner_id owner fields.
     */
    public static String[] FIELDS = {
        "id", FIELD_COMPANY, "name", FIELD_CREATED, FIELD_OUTDATED,
        FIELD_CREATED_BY, FIELD_INVENTORY, FIELD_LOCATION, FIELD_LOCATION_NAME, FIELD_PACK,
        FIELD_OWNER, FIELD_SERIAL_NUMBER, FIELD_SERIAL_NUMBER_NAME, FIELD_PRODUCT_CODE, FIELD_OWNER_ODOO_15,
        FIELD_PRODUCT, FIELD_PRODUCT_NAME, FIELD_CHECKED_QTY, FIELD_PRODUCT_UOM_ID, FIELD_STATUS,
        FIELD_THEORETICAL_QTY, FIELD_UPDATED, FIELD_UPDATED_BY, FIELD_PROD_LOT_ID, FIELD_PRODUCT_TRACKING
    };

    public static ValueHelper.ErpRecordConverter<InventoryLine> converter() {
        // The anonymous converter wraps each fetched ErpRecord through the
        // InventoryLine(ErpRecord) constructor.
        return new ValueHelper.ErpRecordConverter<InventoryLine>() {
            @Override
            public InventoryLine convert(ErpRecord data) {
                return new InventoryLine(data);
            }
        };
    }

    public InventoryLine(ErpIdPair idPair) {
        super(idPair);
    }

    public InventoryLine(Map<String, Object> values) {
        super(values);
    }

    public InventoryLine(ErpRecord record) {
        super(record);
    }

    public InventoryLine() {
    }

    public static String[] getFields() {
        // A list held by FieldsProvider for MODEL takes priority over FIELDS.
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else
            return FIELDS;
    }

    /**
     * Reads the partner_id field, whatever the server version.
     */
    @Override
    public ErpIdPair getProductOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    @Override
    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    @Override
    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    /**
     * Reads package_id, the same field as getPack.
     */
    @Override
    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACK);
    }

    @Override
    public ErpIdPair getUnitsOfMeasure() {
        return getErpIdPair(FIELD_PRODUCT_UOM_ID);
    }

    public ErpIdPair getPack() {
        return getErpIdPair(FIELD_PACK);
    }

    /**
     * The lot comes from the prod_lot_id field.
     */
    @Override
    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_PROD_LOT_ID);
    }

    /**
     * Counted quantity, read from product_qty; getTheoreticalQty reads theoretical_qty instead.
     */
    @Override
    public float getRealQty() {
        return getFloatValue(FIELD_CHECKED_QTY);
    }

    @Override
    public float getTheoreticalQty() {return getFloatValue(FIELD_THEORETICAL_QTY);}

    public String getProductCode() {
        return getStringValue(FIELD_PRODUCT_CODE);
    }

    public String getProductName() {
        return getStringValue(FIELD_PRODUCT_NAME);
    }

    @Override
    public String getProductTracking() {return getTrackingValue(FIELD_PRODUCT_TRACKING);}

    /**
     * True only for the exact value "serial"; a null tracking value gives false.
     */
    public boolean isSerialTracking() { return getProductTracking() != null && getProductTracking().equals("serial");}

    /**
     * True for "serial" or "lot" and false for null or any other value, so a tracking value of
     * "none" gives false.
     */
    public boolean isTracking() { return getProductTracking() != null && (getProductTracking().equals("serial") || getProductTracking().equals("lot"));}

    public static String getOwnerField() {
        // From server version 15 on, this returns owner_id; on older servers it returns
        // partner_id.
        return ErpService.getInstance().isV15AndHigher() ? FIELD_OWNER_ODOO_15 : FIELD_OWNER;
    }
}
