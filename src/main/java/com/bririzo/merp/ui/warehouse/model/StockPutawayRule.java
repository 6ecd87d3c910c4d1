/*
 * Wraps putaway-rule records, reading the outgoing location and product as id pairs. The field
 * list is the fixed FIELDS array, with no FieldsProvider lookup, and converter() supplies the
 * delegate constructor for ValueHelper conversion.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class StockPutawayRule extends ErpRecord {
    public static final String MODEL = "stock.putaway.rule";

    public static final String PRODUCT_ID = "product_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String LOCATION_OUT_ID = "location_out_id";
    public static final String LOCATION_IN_ID = "location_in_id";

    /**
     * Requests the incoming location and category too, although this class has no getters for
     * them.
     */
    public static String[] FIELDS = new String[]{ERP_ID, ERP_DISPLAY_NAME, LOCATION_IN_ID, LOCATION_OUT_ID, PRODUCT_ID, CATEGORY_ID};

    public StockPutawayRule(ErpRecord delegate) {
        super(delegate);
    }

    public ErpIdPair getOutLocation() {
        return getErpIdPair(LOCATION_OUT_ID);
    }
    public ErpIdPair getProduct() {
        return getErpIdPair(PRODUCT_ID);
    }

    public static ValueHelper.ErpRecordConverter<StockPutawayRule> converter(){
        return StockPutawayRule::new;
    }
}
