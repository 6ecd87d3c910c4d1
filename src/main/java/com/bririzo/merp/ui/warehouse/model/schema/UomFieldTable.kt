package com.bririzo.merp.ui.warehouse.model.schema

/**
 * The single source for which name each Odoo model's Unit of Measure field carries in which Odoo
 * era. [UomEra] only has to pick which column of a row applies to a server:
 *
 *  - **BEFORE_18_2**: the name used before 18.2.
 *  - **SINCE_18_2**: the name used from 18.2 through 19.
 *  - **SINCE_19_2**: the name used from 19.2 on.
 *
 * [aliasesOf] lists the distinct names of a model in column order.
 */
internal object UomFieldTable {

    private const val PRODUCT_UOM = "product_uom"
    private const val PRODUCT_UOM_ID = "product_uom_id"
    private const val UOM_ID = "uom_id"

    /**
     * distinct keeps the first occurrence. For example, STOCK_MOVE gives [product_uom, uom_id] and
     * MAKE_PROCUREMENT gives [uom_id].
     */
    private class Row(
        private val before18_2: String,
        private val since18_2: String,
        private val since19_2: String
    ) {
        /** The distinct names in column order. */
        val aliases: List<String> = listOf(before18_2, since18_2, since19_2).distinct()

        fun nameOn(era: UomEra): String = when (era) {
            UomEra.BEFORE_18_2 -> before18_2
            UomEra.SINCE_18_2 -> since18_2
            UomEra.SINCE_19_2 -> since19_2
        }
    }

    // One row per model, indexed by ordinal.
    private val rows: Array<Row> = UomModel.entries.map { rowOf(it) }.toTypedArray()

    /**
     * rows is built from UomModel.entries in order, so ordinal is always a valid index. Reordering
     * the enum keeps the two aligned.
     */
    fun fieldOf(model: UomModel, era: UomEra): String = rows[model.ordinal].nameOn(era)

    fun aliasesOf(model: UomModel): List<String> = rows[model.ordinal].aliases

    /**
     * This `when` is exhaustive, so a new UomModel constant needs a row before it compiles.
     */
    private fun rowOf(model: UomModel): Row = when (model) {
        UomModel.SALE_ORDER_LINE -> Row(
            before18_2 = PRODUCT_UOM,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = PRODUCT_UOM_ID
        )

        // This is the only row where all three names differ, so its alias list has three entries.
        UomModel.PURCHASE_ORDER_LINE -> Row(
            before18_2 = PRODUCT_UOM,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        // Stock moves keep product_uom through 19 and change only in 19.2.
        UomModel.STOCK_MOVE -> Row(
            before18_2 = PRODUCT_UOM,
            since18_2 = PRODUCT_UOM,
            since19_2 = UOM_ID
        )

        UomModel.STOCK_MOVE_LINE -> Row(
            before18_2 = PRODUCT_UOM_ID,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        UomModel.STOCK_QUANT -> Row(
            before18_2 = PRODUCT_UOM_ID,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        UomModel.STOCK_LOT -> Row(
            before18_2 = PRODUCT_UOM_ID,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        UomModel.MRP_WORKORDER -> Row(
            before18_2 = PRODUCT_UOM_ID,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        UomModel.MRP_CONSUMPTION_WARNING_LINE -> Row(
            before18_2 = PRODUCT_UOM_ID,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        UomModel.PRODUCT_REPLENISH -> Row(
            before18_2 = PRODUCT_UOM_ID,
            since18_2 = PRODUCT_UOM_ID,
            since19_2 = UOM_ID
        )

        UomModel.MAKE_PROCUREMENT -> Row(
            before18_2 = UOM_ID,
            since18_2 = UOM_ID,
            since19_2 = UOM_ID
        )
    }
}
