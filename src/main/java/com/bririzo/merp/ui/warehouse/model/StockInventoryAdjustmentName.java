/*
 * Name constants for the inventory adjustment naming model: its two fields and the action_apply
 * method name, with no getters of its own.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class StockInventoryAdjustmentName extends ErpRecord {
    public static final String MODEL = "stock.inventory.adjustment.name";

    public static final String FIELD_INVENTORY_ADJUSTMENT_NAME = "inventory_adjustment_name";
    public static final String FIELD_SHOW_INFO = "show_info";

    public static final String ACTION_APPLY = "action_apply";

}
