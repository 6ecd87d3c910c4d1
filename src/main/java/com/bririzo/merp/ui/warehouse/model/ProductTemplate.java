/*
 * Holds product template field keys and reads the case, row and rack location strings from the
 * record by key. getFields() prefers FieldsProvider's list for product.template and falls back to
 * FIELDS. No constructor is declared, so only the implicit no-argument one exists.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ProductTemplate extends ErpRecord {

    public static final String MODEL = "product.template";

    public static final String FIELD_CASE = "loc_case";
    public static final String FIELD_ROW = "loc_row";
    public static final String FIELD_RACK = "loc_rack";
    public static final String FIELD_BULK = "bulk";
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_PROCUREMENT_LOCATION = "property_stock_procurement";

    /**
     * The default list also asks for bulk and the procurement location, which have no getters
     * here; FIELD_BARCODE is not part of it.
     */
    public static String[] FIELDS = {"id", "name", "display_name", FIELD_CASE, FIELD_RACK, FIELD_ROW, FIELD_PROCUREMENT_LOCATION, FIELD_BULK};

    public String getCase() {
        return getStringValue(FIELD_CASE);
    }
    public String getRow() {
        return getStringValue(FIELD_ROW);
    }
    public String getRack() {
        return getStringValue(FIELD_RACK);
    }


    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(ProductTemplate.MODEL)) {
            return FieldsProvider.getInstance().getFields(ProductTemplate.MODEL);
        }

        return FIELDS;
    }
}
