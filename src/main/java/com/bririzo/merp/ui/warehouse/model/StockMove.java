/*
 * Stock move record that declares which server fields to request and reads them back as typed
 * values, hiding field names that differ between server versions. getFields prefers a
 * FieldsProvider override for stock.move and otherwise uses getDefaultFields. getFieldsWO and
 * getFieldsForecast combine fixed lists with that active list through getIntersectionFields.
 * ErpService version checks choose between partner_id and picking_partner_id, and between quantity
 * and quantity_done, both when building requests and when reading values. A PackOperation can also
 * be attached to a move locally, apart from any server field.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockMoveState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockMove extends ErpRecord {
    public static final String MODEL = "stock.move";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_TRANSFER_REF = "picking_id";
    public static final String FIELD_PARTNER = "picking_partner_id";
    public static final String FIELD_PARTNER_ID = "partner_id";
    public static final String FIELD_ORIGIN = "origin";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_PRODUCT_UOM_QTY = "product_uom_qty";
    public static final String FIELD_QUANTITY = "quantity";
    public static final String FIELD_QUANTITY_DONE = "quantity_done";
    public static final String FIELD_FORECAST_AVAILABILITY = "forecast_availability";
    public static final String FIELD_RESERVED_AVAILABILITY = "reserved_availability";
    public static final String FIELD_SHOULD_CONSUME_QTY = "should_consume_qty";
    public static final String FIELD_PRODUCT_PACKAGING_ID = "product_packaging_id";
    public static final String FIELD_REFERENCE = "reference";
    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_STATUS = "state";
    public static final String FIELD_HAS_TRACKING = "has_tracking";
    public static final String FIELD_LINES_ID = "move_line_ids";
    public static final String FIELD_MOVE_LINE_NOSUGGEST_IDS = "move_line_nosuggest_ids";
    public static final String FIELD_AVAILABLE_IN_BULK_STOCK_MOVE = "available_in_bulk_stock_move";
    public static final String FIELD_LOT_IDS = "lot_ids";
    public static final String FIELD_SALE_LINE = "sale_line_id";
    public static final String FIELD_SHOW_RESERVED_AVAILABILITY = "show_reserved_availability";

    public static final String FIELD_PRODUCT_UOS = "product_uos";

    public static final String FIELD_DESCRIPTION_PICKING = "description_picking";

    public static final String FIELD_PICKED = "picked";
    public static final String FIELD_RETURNED_MOVE_IDS = "returned_move_ids";

    /**
     * Candidate list for getFieldsWO, which combines it with the active field list from getFields.
     */
    public static final String[] FIELDS_WO = {"id", "product_id", FIELD_LINES_ID, FIELD_PRODUCT_UOM_QTY, FIELD_HAS_TRACKING,
            FIELD_STATUS, FIELD_LOCATION, FIELD_DESTINATION, FIELD_RESERVED_AVAILABILITY, FIELD_RETURNED_MOVE_IDS,
            FIELD_PRODUCT_PACKAGING_ID, FIELD_QUANTITY, FIELD_QUANTITY_DONE, FIELD_DESCRIPTION_PICKING};

    /**
     * Built on each call, so getProductUomField is evaluated at call time rather than at class
     * load. The list carries both partner fields and both done-quantity fields, so the
     * version-dependent getters have their field whichever server version answers.
     */
    public static String[] getDefaultFields() {
        return new String[]{"id", "name", FIELD_PARTNER, FIELD_PARTNER_ID, FIELD_ORIGIN, FIELD_PRODUCT, FIELD_PRODUCT_UOM_QTY,
                FIELD_LOCATION, FIELD_DESTINATION, FIELD_STATUS, FIELD_TRANSFER_REF, FIELD_DATE, FIELD_QUANTITY_DONE,
                FIELD_RESERVED_AVAILABILITY, FIELD_HAS_TRACKING, FIELD_REFERENCE, FIELD_PRODUCT_UOS, getProductUomField(),
                FIELD_LINES_ID, FIELD_AVAILABLE_IN_BULK_STOCK_MOVE, FIELD_PRODUCT_PACKAGING_ID, FIELD_SHOULD_CONSUME_QTY,
                FIELD_FORECAST_AVAILABILITY, FIELD_SALE_LINE, FIELD_SHOW_RESERVED_AVAILABILITY, FIELD_PICKED,
                FIELD_RETURNED_MOVE_IDS, FIELD_QUANTITY_DONE, FIELD_QUANTITY, FIELD_DESCRIPTION_PICKING};
    }

    public static ValueHelper.ErpRecordConverter<StockMove> converter() {
        return StockMove::new;
    }

    /**
     * Pack operation linked to this move in memory only; it is not a server field, appears in no
     * field list, and stays null until setPackOperation is called.
     */
    private PackOperation packOperation;

    public StockMove() {
    }

    public static String[] getFields(){
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return getDefaultFields();
        }
    }

    /**
     * The result depends on whether FieldsProvider holds an override for stock.move, because
     * FIELDS_WO is combined with getFields through getIntersectionFields.
     */
    public static String[] getFieldsWO() {
        String[] movesFields = getFields();
        return getIntersectionFields(FIELDS_WO, movesFields);
    }

    public static String[] getFieldsForecast() {
        // Chooses the partner field the same way getPartner reads it: partner_id on version 15 and
        // higher, picking_partner_id before that.
        String[] fields = {
                FIELD_RESERVED_AVAILABILITY,
                (ErpService.getInstance().isV15AndHigher() ? FIELD_PARTNER_ID : FIELD_PARTNER),
                FIELD_FORECAST_AVAILABILITY,
                getProductUomField(),
                FIELD_TRANSFER_REF,
                FIELD_SHOW_RESERVED_AVAILABILITY };
        // Combining with the active list means a configured override for stock.move also shapes
        // the forecast fields.
        String[] movesFields = getFields();
        return getIntersectionFields(fields, movesFields);
    }

    public StockMove(ErpIdPair values) {
        super(values);
    }

    public StockMove(Map<String, Object> values) {
        super(values);
    }

    public StockMove(ErpRecord values) {
        super(values);
    }

    public Date getDate() {
        return getDateValue(FIELD_DATE);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public float getProductUomQty() {
        return getFloatValue(FIELD_PRODUCT_UOM_QTY);
    }

    public float getShouldConsumeQty() {
        return getFloatValue(FIELD_SHOULD_CONSUME_QTY);
    }

    public float getForecastAvailability() {
        return getFloatValue(FIELD_FORECAST_AVAILABILITY);
    }

    /**
     * Reads the same product_uom_qty field as getProductUomQty, but as a double; getProductQTYLong
     * below reads it as a long.
     */
    public double getProductQTYDouble() {
        return getDoubleValue(FIELD_PRODUCT_UOM_QTY);
    }

    public long getProductQTYLong() {
        return getLongValue(FIELD_PRODUCT_UOM_QTY);
    }

    public ErpIdPair getSourceLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getDestinationLocation() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public StockMoveState getStatus() {
        return StockMoveState.get(getStringValue(FIELD_STATUS));
    }

    public ErpIdPair getProductUos() {
        return getErpIdPair(FIELD_PRODUCT_UOS);
    }

    /**
     * Single field name to request for the unit of measure, taken from the stock move entry in
     * UomFields.
     */
    public static String getProductUomField() {
        return UomFields.of(UomModel.STOCK_MOVE);
    }

    /**
     * Reading side of the unit field: passes every alias UomFields lists for stock moves to
     * getErpIdPairAny, while requests use the single name from getProductUomField.
     */
    public ErpIdPair getProductUom() {
        return getErpIdPairAny(UomFields.aliasesOf(UomModel.STOCK_MOVE));
    }

    public List<ErpId> getMoveLinesIds() {
        return getToManyData(FIELD_LINES_ID);
    }

    /**
     * Done quantity field name: quantity when ErpService reports isV17, and quantity_done for any
     * other version; getDoneQuantity reads the value by the same rule.
     */
    public static String getFieldDoneQuantity() {
        return (ErpService.getInstance().isV17()) ? FIELD_QUANTITY : FIELD_QUANTITY_DONE;
    }

    public float getDoneQuantity() {
        return (ErpService.getInstance().isV17()) ? getFloatValue(FIELD_QUANTITY) : getFloatValue(FIELD_QUANTITY_DONE);
    }

    public float getReservedAvailability() {
        return getFloatValue(FIELD_RESERVED_AVAILABILITY);
    }

    public boolean getShowReservedAvailability() {
        return getBooleanValue(FIELD_SHOW_RESERVED_AVAILABILITY);
    }

    public ErpIdPair getTransferRef() {
        return getErpIdPair(FIELD_TRANSFER_REF);
    }

    /**
     * Uses the same version rule as getFieldsForecast: partner_id on version 15 and higher,
     * picking_partner_id before that.
     */
    public ErpIdPair getPartner() {
        return ErpService.getInstance().isV15AndHigher() ?
                getErpIdPair(FIELD_PARTNER_ID) : getErpIdPair(FIELD_PARTNER);
    }

    public String getSourceDocument() {
        return getStringValue(FIELD_ORIGIN);
    }

    public String getFieldReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    /**
     * Tracking mode comes from has_tracking through getTrackingValue rather than a plain string
     * read.
     */
    public String getProductTracking() {
        return getTrackingValue(FIELD_HAS_TRACKING);
    }

    public PackOperation getPackOperation() {
        return packOperation;
    }

    public void setPackOperation(PackOperation packOperation) {
        this.packOperation = packOperation;
    }

    public ErpIdPair getProductPackagingId() {
        return this.getErpIdPair(FIELD_PRODUCT_PACKAGING_ID);
    }

    public String getDescription(){
        return getStringValue(FIELD_DESCRIPTION_PICKING);
    }
}
