/*
 * Each function asks FieldsProvider whether a model has a given field: barcode_ids or
 * manufacturer_pref on product.product, or product_code on product.supplierinfo. The result is
 * returned as is.
 */
@file:JvmName("FieldsUtilKt")

package com.bririzo.merp.ui.util

import com.bririzo.merp.ui.warehouse.util.FieldsProvider

fun isAdditionalBarcodesInstalled(): Boolean {
    return FieldsProvider.getInstance().isContainsField(
            "product.product",
            "barcode_ids"
    )
}

fun isProductSupplierInfoInstalled(): Boolean {
    return FieldsProvider.getInstance().isContainsField(
            "product.supplierinfo",
            "product_code"
    )
}

fun isManufacturerPrefInstalled(): Boolean {
    return FieldsProvider.getInstance().isContainsField(
            "product.product",
            "manufacturer_pref"
    )
}
