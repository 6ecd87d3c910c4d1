/*
 * Wraps one line of a bill of materials, giving the component product as an id pair and its
 * quantity as a float read from product_qty.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class MrpBomLine extends ErpRecord{
    public static final String MODEL = "mrp.bom.line";
    /**
     * Both this constant and FIELD_BOM_ID hold product_id, so FIELDS names that field twice.
     */
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_BOM_ID = "product_id";
    public static final String FIELD_PRODUCT_QTY = "product_qty";

    public static String[] FIELDS = {"id",
            FIELD_PRODUCT_QTY,
            FIELD_PRODUCT_ID,
            FIELD_BOM_ID
    };

    public MrpBomLine(ErpRecord data) {
        super(data);
    }

    public ErpIdPair getProduct(){
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    public float getProductQty(){
        return getFloatValue(FIELD_PRODUCT_QTY);
    }
}
