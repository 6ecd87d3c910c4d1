/*
 * Lists the warehouse zones and menu sections, each with an identifier string and a title string
 * resource. The enum has no lookup by value. Identifiers keep their case, such as "SO", "PO" and
 * "RFID_inventory_adjustment", so a case-sensitive comparison must use them exactly as written.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;

public enum  StockPickingZone {

    INPUT("input", R.string.input),
    OUTPUT("output", R.string.output),
    PICK("pick", R.string.pick),
    PACK("pack", R.string.pack),
    INTERNAL("internal", R.string.internal),
    /**
     * PICKING_WAVE and WAVE_PICKING are separate zones with different identifiers and title
     * resources; PICKING_WAVE shows the batch picking title.
     */
    PICKING_WAVE("picking_wave", R.string.batch_picking_zone),
    WAVE_PICKING("wave_picking", R.string.picking_wave_zone),
    CLUSTER_PICKING("cluster_picking", R.string.cluster_picking_zone),
    INTERNAL_TRANSFER("internal_transfer", R.string.internal_transfer_menu),
    INSTANT_INVENTORY("instant_inventory", R.string.instant_inventory),
    INVENTORY("inventory", R.string.title_location_type_inventory),
    INVENTORY_ADJUSTMENT("inventory_adjustment", R.string.title_inventory_adjustments),
    RFID_INVENTORY_ADJUSTMENT("RFID_inventory_adjustment", R.string.title_inventory_adjustments_RFID),
    PACKING("packing", R.string.title_package_management),
    PUTAWAY("putaway", R.string.title_putaway),
    INFO("quick_info", R.string.title_quick_info),
    SCRAP("scrap", R.string.scrap_management),
    SO("SO", R.string.sale_orders),
    PO("PO", R.string.purchase_order),
    ORDER_RECHECK("order_recheck", R.string.checking_mode_menu),
    ALL("all", R.string.all);

    private String mValue;
    private int mStringResource;

    StockPickingZone(String value, int stringResource) {
        mValue = value;
        mStringResource = stringResource;
    }

    public String getValue() {
        return mValue;
    }

    public int getStringResource() {
        return mStringResource;
    }
}
