package com.bririzo.merp.ui.scan.capabilities

import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

/**
 * Which optional barcode-resolution features the connected Odoo exposes, probed via
 * [FieldsProvider]:
 *
 * - [additionalBarcodes] — `product.product.barcode_ids` and the [ProductBarcodeMulti] model, so one
 *   product can carry several barcodes.
 * - [vendorCode] — `product.product.seller_ids` and `product.supplierinfo.product_code`, so a barcode
 *   can resolve a product by the vendor's own code.
 * - [manufacturerPref] — `product.product.manufacturer_pref`.
 */
data class ProductScanCapabilities(
    val additionalBarcodes: Boolean,
    val vendorCode: Boolean,
    val manufacturerPref: Boolean,
) {
    companion object {

        /**
         * A flag is true only when every field it relies on exists. For example, `barcode_ids`
         * present but the multi-barcode model lacking `name` gives additionalBarcodes = false.
         * Each call probes again, and the resulting flags are fixed vals.
         */
        fun from(fieldsProvider: FieldsProvider): ProductScanCapabilities = ProductScanCapabilities(
            additionalBarcodes = fieldsProvider.isContainsField(
                "product.product",
                "barcode_ids",
            ) && fieldsProvider.isContainsField(
                ProductBarcodeMulti.getModel(),
                "name",
            ),
            vendorCode = fieldsProvider.isContainsField(
                "product.product",
                "seller_ids",
            ) && fieldsProvider.isContainsField(
                "product.supplierinfo",
                "product_code",
            ),
            manufacturerPref = fieldsProvider.isContainsField(
                "product.product",
                "manufacturer_pref",
            ),
        )
    }
}
