/*
 * Wraps a currency record and exposes its symbol, with a fixed model name and field list.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class Currency extends ErpRecord {
    public static final String FIELD_SYMBOL = "symbol";

    public static final String MODEL = "res.currency";

    public static String[] FIELDS = new String[]{FIELD_SYMBOL, "name"};

    public static String getModel() {
        return MODEL;
    }

    public Currency(ErpRecord src) {
        super(src);
    }

    /**
     * Returns the value of the symbol field, not the name field.
     */
    public String getCurrencySymbol() {
        return getStringValue(FIELD_SYMBOL);
    }

    public static String[] getFields() {
        return FIELDS;
    }
}
