/*
 * Stock settings record whose model name depends on the server: getModel asks ErpService and picks
 * res.config.settings on version 11 and higher, stock.config.settings before that.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class StockConfigSettings extends ErpRecord {
    private static final String MODEL = "stock.config.settings";
    public static final String MODEL_V11 = "res.config.settings";

    public static final String FIELD_STOCK_PRODUCTION_LOT = "group_stock_production_lot";
    public static final String FIELD_STOCK_TRACKING_OWNER = "group_stock_tracking_owner";
    public static final String FIELD_PRINT_LABELS_FORMAT = "print_labels_format";

    private static final String FIELD_MANAGE_PICKING_WAVE = "module_stock_picking_wave";

    /**
     * Includes the private picking-wave flag but not print_labels_format, which has to be
     * requested separately.
     */
    public static String[] FIELDS = {"id", "name", "display_name", FIELD_MANAGE_PICKING_WAVE,
            FIELD_STOCK_TRACKING_OWNER, FIELD_STOCK_PRODUCTION_LOT};

    public static String getModel() {
        if (ErpService.getInstance().isV11AndHigher()) {
            return MODEL_V11;
        }
        return MODEL;
    }
}
