package com.bririzo.merp.ui.warehouse.util;

/**
 * List type enumeration
 * Use for identifying which kind of list we are currently in
 */
public enum ListType {
    /**
     * ordinal() follows declaration order, so inserting a constant shifts later ordinals.
     */
    STOCK_PICKING,
    BATCH_TRANSFERS,
    BATCH_PICKING,
    PICKING_WAVE,
    CLUSTER_PICKING,
    MANUFACTURING,
    INVENTORY_ODOO_15,
    PACKAGE_MANAGEMENT,
    CHECKING_MODE
}
