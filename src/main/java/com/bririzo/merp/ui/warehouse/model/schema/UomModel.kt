package com.bririzo.merp.ui.warehouse.model.schema

/**
 * The Odoo models whose Unit of Measure field name differs between Odoo versions. Call sites read
 * the name through [UomFields].
 */
enum class UomModel {
    /**
     * Ordinals index the arrays in UomFieldTable and UomFields. Every constant needs its own row
     * in UomFieldTable.rowOf.
     */
    SALE_ORDER_LINE,
    PURCHASE_ORDER_LINE,
    STOCK_MOVE,
    STOCK_MOVE_LINE,
    STOCK_QUANT,
    STOCK_LOT,
    MRP_WORKORDER,
    MRP_CONSUMPTION_WARNING_LINE,
    PRODUCT_REPLENISH,
    MAKE_PROCUREMENT
}
