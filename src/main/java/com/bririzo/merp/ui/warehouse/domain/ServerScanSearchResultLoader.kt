package com.bririzo.merp.ui.warehouse.domain

private const val GS1_MIN_BARCODE_LENGTH = 15

/**
 * Dotted path that reaches product_code through the seller_ids relation, not a field on the
 * product itself.
 */
private const val SELLER_PRODUCT_CODE_PATH = "seller_ids.product_code"

/** Product fields matched against a scanned barcode. */
internal val PRODUCT_BARCODE_FIELDS = listOf("name", "default_code", "barcode", "manufacturer_pref")
