/*
 * Wraps a product.uom ErpRecord and reads its unit and product links as id pairs.
 * getFields(modelName) returns FieldsProvider's list for whichever model name is passed, falling
 * back to FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ProductUoM extends ErpRecord {

    public static final String MODEL = "product.uom";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_UOM_ID = "uom_id";
    public static final String FIELD_BARCODE = "barcode";

    /**
     * FIELD_BARCODE is defined but is not part of this default list.
     */
    public static String[] FIELDS = {"id", "display_name", FIELD_PRODUCT_ID, FIELD_UOM_ID};

    /**
     * The fallback does not depend on modelName, so any model the provider does not know gets this
     * class's four fields.
     */
    public static String[] getFields(String modelName) {
        if(FieldsProvider.getInstance().isContains(modelName)) {
            return FieldsProvider.getInstance().getFields(modelName);
        }
        return FIELDS;
    }

    public ProductUoM(ErpRecord other) {
        super(other);
    }

    public ErpIdPair getUoMid() {
        return getErpIdPair(FIELD_UOM_ID);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT_ID);
    }
}
