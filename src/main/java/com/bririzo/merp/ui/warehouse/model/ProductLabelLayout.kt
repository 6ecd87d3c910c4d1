/*
 * Describes the product label printing wizard as an ErpRecord built from another record, or from a
 * fresh empty ErpRecord by default, with its model name and field keys kept as constants in the
 * companion object.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Wizard to print the label for a product.
 */
class ProductLabelLayout constructor(record: ErpRecord = ErpRecord()) : ErpRecord(record) {
    companion object {
        const val MODEL = "product.label.layout"

        const val FIELD_PRODUCT_IDS = "product_ids"
        const val FIELD_PRODUCT_TMPL_IDS = "product_tmpl_ids"

        // Used for constructing products in wizard
        const val FIELD_PRODUCT_LINE_IDS = "product_line_ids"
        const val FIELD_PRODUCT_TMPL_LINE_IDS = "product_tmpl_line_ids"

        const val FIELD_PRINT_FORMAT = "print_format"
        const val FIELD_CUSTOM_QUANTITY = "custom_quantity"
        const val FIELD_ACTIVE_MODEL = "active_model"
        const val FIELD_SOURCE_DOCUMENT = "source_document"
        const val FIELD_IS_DPC_ENABLE = "is_dpc_enabled"

        const val FIELD_ZLD_LABEL = "zld_label_id"

        const val FIELD_PICKING_QUANTITY = "picking_quantity"

        @JvmField
        val FIELDS = arrayOf(
            "name",
            "id",
            FIELD_ACTIVE_MODEL,
            FIELD_CUSTOM_QUANTITY,
            FIELD_IS_DPC_ENABLE,
            FIELD_PRINT_FORMAT,
            FIELD_PRODUCT_IDS,
            FIELD_PRODUCT_LINE_IDS,
            FIELD_PRODUCT_TMPL_IDS,
            FIELD_PRODUCT_TMPL_LINE_IDS,
            FIELD_ZLD_LABEL,
            FIELD_PICKING_QUANTITY
        )
    }
}
