/*
 * Wraps a generic record of the "stock.picking.type" model and gives typed reads of its counters,
 * rates, location links, lot settings, barcode and operation code. Callers ask getFields() for the
 * columns to request: a list held by FieldsProvider for this model wins, otherwise the static
 * FIELDS array is used. The zone property lives only on this Java object and is never read from or
 * written to the record. The converter() method lets ValueHelper turn fetched records into
 * instances of this class.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

import lombok.Getter;
import lombok.Setter;

public class StockPickingType extends ErpRecord {

    /**
     * Prefers the field list the provider holds for "stock.picking.type", so the static FIELDS
     * array only matters when no list has been registered for the model.
     */
    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }
    public static final String MODEL = "stock.picking.type";
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_SHOW_ENTIRE_PACKAGES = "show_entire_packs";
    public static final String FIELD_COUNT_DRAFT = "count_picking_draft";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_COUNT_MO_TODO = "count_mo_todo";
    public static final String FIELD_VENTOR_ENTIRE_PACKAGE = "ventor_entire_package";
    public static final String FIELD_USE_CREATE_LOTS = "use_create_lots";
    public static final String FIELD_USE_EXISTING_LOTS = "use_existing_lots";
    public static final String FIELD_CODE = "code";

    public static final String FIELD_DEFAULT_SOURCE = "default_location_src_id";
    public static final String FIELD_SHOW_OPERATIONS = "show_operations";
    public static final String FIELD_SHOW_RESERVED = "show_reserved";
    public static final String FIELD_DEFAULT_DESTINATION = "default_location_dest_id";
    public static final String FIELD_COUNT_READY = "count_picking_ready";
    public static final String FIELD_COUNT_WAITING = "count_picking_waiting";
    public static final String FIELD_COUNT_LATE = "count_picking_late";
    public static final String FIELD_COUNT_URGENT = "count_picking_urgent";
    public static final String FIELD_RATE_LATE = "rate_picking_late";
    public static final String FIELD_COUNT_BACK_ORDERS = "count_picking_backorders";
    public static final String FIELD_RATE_BACK_ORDERS = "rate_picking_backorders";
    public static final String FIELD_WAREHOUSE = "warehouse_id";

    /**
     * Fallback field list. It covers every FIELD_ constant above, plus the id, name and a literal
     * "display_name", so each getter below has its column when this list is used.
     */
    public static String[] FIELDS = new String[] {ERP_ID, ERP_NAME, FIELD_COUNT_READY, FIELD_COUNT_WAITING, FIELD_COUNT_LATE,
                FIELD_RATE_LATE, FIELD_COUNT_BACK_ORDERS, FIELD_RATE_BACK_ORDERS, FIELD_SHOW_ENTIRE_PACKAGES,
                "display_name", FIELD_WAREHOUSE, FIELD_DEFAULT_DESTINATION, FIELD_SHOW_RESERVED, FIELD_SHOW_OPERATIONS,
                FIELD_DEFAULT_SOURCE, FIELD_USE_CREATE_LOTS, FIELD_USE_EXISTING_LOTS, FIELD_CODE,
                FIELD_VENTOR_ENTIRE_PACKAGE, FIELD_COUNT_MO_TODO, FIELD_COUNT_DRAFT, FIELD_COMPANY_ID, FIELD_BARCODE, FIELD_COUNT_URGENT};

    /**
     * Set by the caller. It is not stored in the record map, so it is not part of any field list
     * or server data.
     */
    @Setter
    @Getter
    private StockPickingZone zone;

    public StockPickingType(ErpRecord delegate) {
        super(delegate);
    }

    /**
     * Manufacturing types report their to-do manufacturing orders as the ready count. For example,
     * a type whose code maps to MANUFACTURING returns count_mo_todo, while any other code returns
     * count_picking_ready.
     */
    public int getReadyCount() {
        if (getPickingTypeCode().equals(StockPickingCode.MANUFACTURING)) {
            return getIntValue(FIELD_COUNT_MO_TODO);
        } else {
            return getIntValue(FIELD_COUNT_READY);
        }
    }

    public int getMOtoDoCount() {
        return getIntValue(FIELD_COUNT_MO_TODO);
    }

    public int getWaitingCount() {
        return getIntValue(FIELD_COUNT_WAITING);
    }

    public int getDraftCount() {
        return getIntValue(FIELD_COUNT_DRAFT);
    }

    public int getLateCount() {
        return getIntValue(FIELD_COUNT_LATE);
    }

    /**
     * The rate is read through getIntValue, like the counts, so callers get an int and not a
     * fraction.
     */
    public int getLateRate() {
        return getIntValue(FIELD_RATE_LATE);
    }

    public int getBackOrdersCount() {
        return getIntValue(FIELD_COUNT_BACK_ORDERS);
    }

    public int getBackOrdersRate() {
        return getIntValue(FIELD_RATE_BACK_ORDERS);
    }

    public int getUrgentCount(){
        return getIntValue(FIELD_COUNT_URGENT);
    }

    /**
     * Many-to-one link returned as an id/name pair; the two default-location getters below work
     * the same way.
     */
    public ErpIdPair getWarehouse() {
        return getErpIdPair(FIELD_WAREHOUSE);
    }

    public ErpIdPair getDefaultDestination() {
        return getErpIdPair(FIELD_DEFAULT_DESTINATION);
    }

    public ErpIdPair getDefaultSource() {
        return getErpIdPair(FIELD_DEFAULT_SOURCE);
    }

    public ErpIdPair getCompanyId() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    /**
     * Returns a boxed Boolean, unlike isShowEntirePackages and isShowReserved, which return a
     * primitive boolean.
     */
    public Boolean getExistLotSetting(){
        return getBooleanValue(FIELD_USE_EXISTING_LOTS);
    }

    public Boolean getCreateLotSetting(){
        return getBooleanValue(FIELD_USE_CREATE_LOTS);
    }
    /**
     * Fixed result that does not depend on any field of the record.
     */
    public boolean isMoveLineVisible(){
        return true;
    }

    public StockPickingCode getPickingTypeCode() {
        return StockPickingCode.get(getStringValue(FIELD_CODE));
    }

    /**
     * Same test that getReadyCount makes through getPickingTypeCode(), written out directly.
     */
    public boolean isManufacture() {
        return StockPickingCode.get(getStringValue(FIELD_CODE)).equals(StockPickingCode.MANUFACTURING);
    }
    public boolean isShowEntirePackages(){
        return getBooleanValue(FIELD_SHOW_ENTIRE_PACKAGES);
    }

    public String getBarcode(){
        return getStringValue(FIELD_BARCODE);
    }
    /**
     * Only a V13 server has its show_reserved value honoured. On any other version the method
     * returns true without reading the field.
     */
    public boolean isShowReserved() {
        if(!ErpService.getInstance().isV13()){
            return true;
        }
        return getBooleanValue(FIELD_SHOW_RESERVED);
    }

    /**
     * Constructor reference that wraps each fetched record by calling the delegate constructor.
     */
    public static ValueHelper.ErpRecordConverter<StockPickingType> converter(){
        return StockPickingType::new;
    }

}
