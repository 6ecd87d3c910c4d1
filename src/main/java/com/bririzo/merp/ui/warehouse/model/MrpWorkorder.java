/*
 * Wraps one work-order record, exposing its quantities, duration, lot, state and links to product,
 * production and work center. Default field names are built per call through getDefaultFields, so
 * the version-dependent lot field and the UoM field from UomFields follow ErpService at the moment
 * of the request. getFields lets a FieldsProvider entry for MODEL take precedence, and converter
 * wraps generic results.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class MrpWorkorder extends ErpRecord implements Comparable {

    public static final String MODEL = "mrp.workorder";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_TIME_IDS = "time_ids";
    public static final String FIELD_QTY_PRODUCTION = "qty_production";
    public static final String FIELD_QTY_PRODUCED       = "qty_produced";
    public static final String FIELD_PRODUCT_ID         = "product_id";
    public static final String FIELD_PRODUCT_TRACKING         = "product_tracking";
    public static final String FIELD_PRODUCTION_ID         = "production_id";
    public static final String FIELD_WORKCENTER_ID = "workcenter_id";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_FINAL_LOT_ID = "final_lot_id";
    public static final String FIELD_DATE_START = "date_start";
    public static final String FIELD_USER_WORKING = "is_user_working";
    public static final String FIELD_STATE          = "state";
    public static final String FIELD_QTY_PRODUCING = "qty_producing";
    public static final String FIELD_FINISHED_LOT_ID = "finished_lot_id";

    /**
     * Returns a new array each time, so callers may change it freely. getLotField and
     * getProductUomField are also evaluated again on every call.
     */
    public static String[] getDefaultFields() {
        return new String[]{
            "id", FIELD_REFERENCE, FIELD_USER_WORKING, FIELD_WORKCENTER_ID, FIELD_TIME_IDS,
            FIELD_QTY_PRODUCTION, FIELD_QTY_PRODUCED,FIELD_DURATION, getLotField(), FIELD_QTY_PRODUCING,
            FIELD_STATE, FIELD_PRODUCT_ID, FIELD_PRODUCTION_ID,
            getProductUomField(), FIELD_DATE_START, FIELD_PRODUCT_TRACKING, FIELD_FINAL_LOT_ID, FIELD_FINISHED_LOT_ID
        };
    }

    public MrpWorkorder(ErpRecord param) {
        super(param);
    }

    public List<ErpId> getTimeId(){
        return getToManyData(FIELD_TIME_IDS);
    }
    public ErpIdPair getProductId(){return getErpIdPair(FIELD_PRODUCT_ID);}

    public ErpIdPair getProductionId(){
        return getErpIdPair(FIELD_PRODUCTION_ID);
    }

    public ErpIdPair getWorkCenterId(){
        return getErpIdPair(FIELD_WORKCENTER_ID);
    }

    public float getDuration(){
        return getFloatValue(FIELD_DURATION);
    }

    public float getQtyProduced(){
        return getFloatValue(FIELD_QTY_PRODUCED);
    }

    public float getQtyProduction(){
        return getFloatValue(FIELD_QTY_PRODUCTION);
    }

    /**
     * Reads finished_lot_id on V13 and final_lot_id elsewhere. Both names are also in the default
     * field list.
     */
    public ErpIdPair getFinalLotId() {
        return getErpIdPair(getLotField());
    }

    public boolean isUserWorking(){
        return getBooleanValue(FIELD_USER_WORKING);
    }

    public String getProductTracking(){
        return getTrackingValue(FIELD_PRODUCT_TRACKING);
    }

    public MrpProductionState getState() {
        String state = getStringValue(FIELD_STATE);
        return MrpProductionState.get(state);
    }

    /**
     * True only for "serial" or "lot". A null or any other tracking value gives false.
     */
    public boolean isProductTracking(){
        return getProductTracking() != null && ( getProductTracking().equals("serial") || getProductTracking().equals("lot") );
    }

    public static String getLotField() {
        if (ErpService.getInstance().isV13()) {
            return FIELD_FINISHED_LOT_ID;
        } else {
            return FIELD_FINAL_LOT_ID;
        }
    }

    /**
     * The unit-of-measure key is decided by UomFields for UomModel.MRP_WORKORDER, not fixed here.
     */
    public static String getProductUomField() {
        return UomFields.of(UomModel.MRP_WORKORDER);
    }

    /**
     * A FieldsProvider entry for MODEL replaces the default list entirely.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return getDefaultFields();
        }
    }

    public static ValueHelper.ErpRecordConverter<MrpWorkorder> converter() {
        return (value) -> new MrpWorkorder(value);
    }

    /**
     * Ascending id order, and equal ids give 0.
     */
    @Override
    public int compareTo(Object o) {
        MrpWorkorder temp = (MrpWorkorder) o;
        if(getId().longValue() == temp.getId().longValue()) {
            return 0;
        } else if(getId().longValue() > temp.getId().longValue()) {
            return 1;
        }
        return -1;
    }
}
