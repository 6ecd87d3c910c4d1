package com.bririzo.merp.ui.warehouse.viewmodels

/**
 * Private to this file, so no other file can use this key.
 */
private const val RFID_TAG_ITEM_STATE = "rfid_tag_item_state"
