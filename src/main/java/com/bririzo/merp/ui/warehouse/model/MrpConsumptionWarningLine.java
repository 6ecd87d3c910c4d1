/*
 * Only holds field names for consumption warning lines and cannot be instantiated. The field for
 * the product unit of measure is resolved at run time by UomFields for this model.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;

public final class MrpConsumptionWarningLine {
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_PRODUCTION_ID = "mrp_production_id";
    public static final String FIELD_EXPECTED_QTY = "product_expected_qty_uom";
    public static final String FIELD_CONSUMED_QTY = "product_consumed_qty_uom";
    public static final String FIELD_CONSUMPTION = "consumption";

    private MrpConsumptionWarningLine() {}

    public static String getProductUomField() {
        // UomFields resolves the name from the MRP_CONSUMPTION_WARNING_LINE model entry.
        return UomFields.of(UomModel.MRP_CONSUMPTION_WARNING_LINE);
    }
}
