/*
 * Reuses the sale order settings unchanged, so it offers the same quantity dialog flag.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class PurchaseOrderSettings extends SaleOrderSettings{


    public PurchaseOrderSettings(Map<String, Boolean> settings) {
        super(settings);
    }
}
