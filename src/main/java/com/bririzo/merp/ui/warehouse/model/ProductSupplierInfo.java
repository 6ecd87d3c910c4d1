/*
 * Wraps a product.supplierinfo ErpRecord to read its product code. getFields() returns
 * FieldsProvider's list for that model when one exists, else id and product_code.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ProductSupplierInfo extends ErpRecord {

    public static final String MODEL = "product.supplierinfo";
    public static final String FIELD_PRODUCT_CODE = "product_code";

    public static final String[] FIELDS = {"id", FIELD_PRODUCT_CODE};

    /**
     * The provider is fetched once here and used for both the check and the lookup.
     */
    public static String[] getFields() {
        FieldsProvider fieldsProvider = FieldsProvider.getInstance();
        if(fieldsProvider.isContains(MODEL)) {
            return fieldsProvider.getFields(MODEL);
        }

        return FIELDS;
    }

    public ProductSupplierInfo(ErpRecord other) {
        super(other);
    }

    public String getProductCode(){
        return getStringValue(FIELD_PRODUCT_CODE);
    }
}
