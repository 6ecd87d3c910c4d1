package com.bririzo.merp.ui.warehouse.viewmodels

/**
 * Key name for the product image states.
 */
private const val PRODUCT_IMAGE_STATES = "product_images_states"

private const val RFID_TAG_ITEM_STATES = "rfid_tag_item_states"
