package com.bririzo.merp.ui.warehouse.viewmodels

private const val COMPANY_PREFIX_LENGTH = "company_prefix_length"
private const val FILTER = "filter"
/**
 * The key string differs from the constant name, so lookups by string must use "custom_serials".
 */
private const val MANUAL_SERIALS = "custom_serials"
private const val RFID_TAG_ITEMS = "rfid_tag_items"
private const val SELECTED_TAGS = "selected_tags"
private const val WRITE_RFID_PRODUCT_DATA = "write_rfid_product_data"
