/*
 * Route record whose model name changes with the server version: getModel returns stock.route when
 * ErpService reports version 16 or higher, and stock.location.route otherwise.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class StockLocationRoute extends ErpRecord {
    public static final String MODEL = "stock.location.route";
    public static final String MODEL_V16 = "stock.route";
    public static String[] FIELDS = {"name", "product_selectable"};

    public static final String FIELD_PRODUCT_SELECTABLE = "product_selectable";

    /**
     * Returns the static FIELDS with no FieldsProvider lookup, unlike getFields in the other
     * models; FIELDS holds no id.
     */
    public static String[] getFields() {
        return FIELDS;
    }

    public static String getModel() {
        if (ErpService.getInstance().isV16AndHigher()) {
            return MODEL_V16;
        }
        return MODEL;
    }

    public boolean getProductSelectable() {
        return getBooleanValue(FIELD_PRODUCT_SELECTABLE);
    }
}
