/*
 * Wraps a stock quant record and serves it through the InventoryOdoo15 getters. The record ties a
 * product quantity to a location, with an optional package, lot and owner. Field names depend on
 * the server version: the quantity field is quantity from version 11 and qty before, and the unit
 * field comes from UomFields. Field lists prefer a FieldsProvider entry for stock.quant, and the
 * narrower lists are intersected with that choice. Four expiration-related dates live in plain
 * Java fields outside the record data, so copy() carries them over by hand.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.Map;

public class StockQuantity extends ErpRecord implements InventoryOdoo15 {
    public static final String MODEL = "stock.quant";

    public static final String FIELD_QUANTITY = "quantity";
    public static final String FIELD_AVAILABLE_QUANTITY = "available_quantity";
    public static final String FIELD_RESERVATION_ID = "reservation_id";
    public static final String FIELD_INCOMING_DATE= "in_date";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_QTY = "qty";
    public static final String FIELD_ON_HAND = "on_hand";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_OWNER = "owner_id";
    public static final String FIELD_PACK = "package_id";
    public static final String FIELD_LOT = "lot_id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_ACCOUNTING_DATE = "accounting_date";
    public static final String FIELD_RESERVED_QUANTITY = "reserved_quantity";
    public static final String FIELD_INVENTORY_QTY = "inventory_quantity";
    public static final String FIELD_INVENTORY_DIFF_QTY = "inventory_diff_quantity";
    public static final String FIELD_INVENTORY_QUANTITY_SET = "inventory_quantity_set";
    public static final String FIELD_TRACKING = "tracking";

    /**
     * A flag kept in the record map that getDefaultFields does not request, so it is only set
     * locally through setFocus.
     */
    public static final String FIELD_FOCUS= "is_focus_local";
    public static final String FIELD_INVENTORY_DATE_ID= "inventory_date";

    public StockQuantity() {}
    public StockQuantity(Map<String, Object> data) {
        super(data);
    }
    public StockQuantity(ErpRecord quantData) {
        super(quantData);
    }

    @Override
    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    @Override
    public ErpIdPair getProductOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    @Override
    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getUser() {
        return getErpIdPair(FIELD_USER_ID);
    }

    public boolean isInventorySet() {
        return getBooleanValue(FIELD_INVENTORY_QUANTITY_SET);
    }

    public ErpIdPair getProductUomId() {
        // Reads the unit reference through getErpIdPairAny, using the field aliases UomFields
        // gives for the stock quant model.
        return getErpIdPairAny(UomFields.aliasesOf(UomModel.STOCK_QUANT));
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY);
    }

    public ErpIdPair getOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    @Override
    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACK);
    }

    @Override
    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_LOT);
    }

    @Override
    public ErpIdPair getUnitsOfMeasure() {
        return getProductUomId();
    }

    @Override
    public String getProductTracking() {
        return getTrackingValue(FIELD_TRACKING);
    }

    /**
     * In inventory terms, the theoretical amount is the quantity on hand, and the real amount is
     * the counted inventory_quantity returned by getRealQty.
     */
    @Override
    public float getTheoreticalQty() {
        return getQuantity();
    }

    @Override
    public float getRealQty() {
        return getInventoryQty();
    }

    public ErpIdPair getReservationId() {
        return getErpIdPair(FIELD_RESERVATION_ID);
    }

    public Date getIncomingDate() {
        return getDateValue(FIELD_INCOMING_DATE);
    }

    /**
     * Reads whichever of quantity or qty getQuantityField picks for the current server.
     */
    public float getQuantity() {
        return getFloatValue(getQuantityField());
    }

    public float getInventoryQty() {
        return getFloatValue(FIELD_INVENTORY_QTY);
    }

    public float getInventoryDiffQty() {
        return getFloatValue(FIELD_INVENTORY_DIFF_QTY);
    }

    public float getAvailableQty() {
        return getFloatValue(FIELD_AVAILABLE_QUANTITY);
    }

    public void setInventoryQty(float value){
        put(FIELD_INVENTORY_QTY, value);
    }

    public float getReservedQuantity() {
        return getFloatValue(FIELD_RESERVED_QUANTITY);
    }

    /**
     * Writes to the same version-dependent field that getQuantity reads, so a set followed by a
     * get returns the value just set.
     */
    public void setQuantity(float value) {
        put(getQuantityField(), value);
    }

    /**
     * Fallback list for getFields. It includes both quantity and qty, and the unit field name
     * chosen for the current server.
     */
    public static String[] getDefaultFields() {
        return new String[]{
                "id",
                "name",
                "display_name",
                FIELD_LOCATION,
                FIELD_PRODUCT,
                FIELD_USER_ID,
                FIELD_ACCOUNTING_DATE,
                FIELD_COMPANY,
                FIELD_OWNER,
                FIELD_QUANTITY,
                FIELD_QTY,
                FIELD_PACK,
                FIELD_LOT,
                getProductUomField(),
                FIELD_INVENTORY_QUANTITY_SET,
                FIELD_INCOMING_DATE,
                FIELD_RESERVED_QUANTITY,
                FIELD_RESERVATION_ID,
                FIELD_INVENTORY_DATE_ID,
                FIELD_TRACKING,
                FIELD_INVENTORY_QTY,
                FIELD_AVAILABLE_QUANTITY,
                FIELD_INVENTORY_DIFF_QTY
        };
    }

    /**
     * Server version 11 or higher uses quantity; older servers use qty.
     */
    public static String getQuantityField(){
        if(ErpService.getInstance().isV11AndHigher()){
            return FIELD_QUANTITY;
        }
        return FIELD_QTY;
    }

    public static String getProductUomField() {
        return UomFields.of(UomModel.STOCK_QUANT);
    }

    /**
     * Lets ValueHelper turn generic records into StockQuantity objects by wrapping each source
     * record.
     */
    public static ValueHelper.ErpRecordConverter<StockQuantity> converter() {
        return new ValueHelper.ErpRecordConverter<StockQuantity>() {
            @Override
            public StockQuantity convert(ErpRecord source) {
                return new StockQuantity(source);
            }
        };
    }

    /**
     * Stores a computed total under the local key all_available_qunts, which
     * getAllQuantForLocation reads back; no field list here requests that key.
     */
    public void setAllQuantForLocation(float allQunts) {
        put("all_available_qunts", allQunts);
    }

    public float getAllQuantForLocation() {
        return getFloatValue("all_available_qunts");
    }


    /**
     * True only when tracking equals "lot"; an empty value or any other value gives false.
     */
    public boolean isLotTracking(){
        String tracking = this.getStringValue(FIELD_TRACKING);
        return !ValueHelper.isEmpty(tracking) && tracking.equals("lot");
    }

    /**
     * These dates are instance fields, not record data, so the ErpRecord copy constructor cannot
     * reach them; copy() assigns them itself.
     */
    private Date expirationDate;

    private Date bestBeforeDate;

    private Date alertDate;

    private Date lotExpirationDate;

    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL))
            return FieldsProvider.getInstance().getFields(MODEL);
        return getDefaultFields();
    }

    /**
     * Narrow list for instant inventory, passed through getIntersectionFields together with
     * getFields(). The quantity name is picked the same way getQuantityField picks it.
     */
    public static String[] getFieldsInstantInventory() {
        String quantityFields = ErpService.getInstance().isV11AndHigher() ? FIELD_QUANTITY : FIELD_QTY;
        String[] requestedFields = new String[]{
                "id", FIELD_OWNER,
                FIELD_PRODUCT, FIELD_PACK, FIELD_LOT,
                FIELD_TRACKING, FIELD_LOCATION, quantityFields,
                FIELD_AVAILABLE_QUANTITY, FIELD_RESERVED_QUANTITY
        };
        return getIntersectionFields(requestedFields, getFields());
    }

    /**
     * Narrow list for the quick info view, intersected with getFields() in the same way.
     */
    public static String[] getFieldsQuickInfo() {
        String[] requestedFields = new String[]{
                "id", FIELD_PRODUCT, FIELD_LOCATION, FIELD_LOT,
                FIELD_PACK, FIELD_OWNER, getQuantityField(), FIELD_RESERVED_QUANTITY,
                getProductUomField(), FIELD_TRACKING, FIELD_INCOMING_DATE, FIELD_COMPANY
        };
        return getIntersectionFields(requestedFields, getFields());
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getBestBeforeDate() {
        return bestBeforeDate;
    }

    public void setBestBeforeDate(Date bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
    }

    public Date getAlertDate() {
        return alertDate;
    }

    public void setLotExpirationDate(Date lotExpirationDate) {
        this.lotExpirationDate = lotExpirationDate;
    }

    public Date getLotExpirationDate() {
        return lotExpirationDate;
    }

    public void setAlertDate(Date alertDate) {
        this.alertDate = alertDate;
    }

    public boolean isFocus() {
        return getBooleanValue(FIELD_FOCUS);
    }

    public void setFocus(boolean value) {
        put(FIELD_FOCUS, value);
    }

    /**
     * @return copied object
     */
    public StockQuantity copy() {
        // Record data is carried over by the ErpRecord constructor, and the four dates are then
        // set directly, because that constructor cannot set them.
        StockQuantity originObject = new StockQuantity(this);
        originObject.expirationDate = expirationDate;
        originObject.bestBeforeDate = bestBeforeDate;
        originObject.alertDate = alertDate;
        originObject.lotExpirationDate = lotExpirationDate;
        return originObject;
    }
}
