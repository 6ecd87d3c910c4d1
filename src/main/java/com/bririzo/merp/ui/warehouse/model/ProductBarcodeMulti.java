/*
 * Wraps an ErpRecord of the product.barcode.multi model. The static getModel() and getFields()
 * give the model name and the two fields for that model, and getProduct() reads the product link.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class ProductBarcodeMulti extends ErpRecord {

    public static final String MODEL = "product.barcode.multi";
    public static final String FIELD_PRODUCT = "product_id";

    public static String[] FIELDS = {"name", FIELD_PRODUCT};

    public ProductBarcodeMulti(ErpRecord other) {
        super(other);
    }

    public static String getModel() {
        return MODEL;
    }

    public static String[] getFields() {
        return FIELDS;
    }

    /**
     * Returns the product_id value as an id pair, using the lookup that ErpRecord provides.
     */
    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }
}
