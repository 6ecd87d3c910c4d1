/*
 * Wraps one produce-wizard record and picks version-specific field names for its lot, quantity and
 * line fields. The static FIELDS array calls the three name helpers once, when the class is
 * initialized, so it holds the names for the version ErpService reported at that moment.
 * getProductQty, by contrast, checks the version again on each call.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class MrpProductProduce extends ErpRecord implements Comparable {

    public static final String MODEL = "mrp.product.produce";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_PRODUCT_QTY       = "product_qty";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_SERIAL = "serial";
    public static final String FIELD_PRODUCTION_ID = "production_id";

    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_QTY_PRODUCING = "qty_producing";
    public static final String FIELD_FINISHED_LOT_ID = "finished_lot_id";

    public static final String FIELD_PRODUCE_LINE_IDS = "produce_line_ids";
    public static final String FIELD_CONSUME_LINE_IDS = "consume_line_ids";
    public static final String FIELD_RAW_WORKORDER_LINE_IDS = "raw_workorder_line_ids";

    /**
     * Evaluated during class initialization, so the ErpService version checks inside getLotField,
     * getProductQtyField and getProduceLineField run then. The array does not follow any later
     * change.
     */
    public static final String[] FIELDS = {
            "id", FIELD_REFERENCE, getLotField(), FIELD_PRODUCT_TRACKING, getProductQtyField(), FIELD_PRODUCT_ID,
            FIELD_PRODUCT_UOM_ID, getProduceLineField(), FIELD_PRODUCTION_ID, FIELD_SERIAL };

    public MrpProductProduce(ErpRecord param) {
        super(param);
    }

    public float getProductQty(){
        return getFloatValue(getProductQtyField());
    }

    /**
     * V13 is tested before isV11AndHigher, so it gets raw_workorder_line_ids even if both checks
     * hold. Other V11+ servers get produce_line_ids, and older ones get consume_line_ids.
     */
    public static String getProduceLineField() {
        if (ErpService.getInstance().isV13()) {
            return FIELD_RAW_WORKORDER_LINE_IDS;
        } else if (ErpService.getInstance().isV11AndHigher()) {
            return FIELD_PRODUCE_LINE_IDS;
        } else {
            return FIELD_CONSUME_LINE_IDS;
        }
    }

    public static String getProductQtyField() {
        if (ErpService.getInstance().isV13()) {
            return FIELD_QTY_PRODUCING;
        } else {
            return FIELD_PRODUCT_QTY;
        }
    }

    public static String getLotField() {
        if (ErpService.getInstance().isV13()) {
            return FIELD_FINISHED_LOT_ID;
        } else {
            return FIELD_LOT_ID;
        }
    }

    /**
     * Ascending id order. The cast throws ClassCastException for any other type.
     */
    @Override
    public int compareTo(Object o) {
        MrpProductProduce temp = (MrpProductProduce) o;
        if(getId().longValue() == temp.getId().longValue()) {
            return 0;
        } else if(getId().longValue() > temp.getId().longValue()) {
            return 1;
        }
        return -1;
    }
}
