/*
 * Adapter options, compared by value in setSettings.
 */
package com.bririzo.merp.ui.warehouse.adapters

data class RecordInfoAdapterSettings(
    val isShowImageSetting: Boolean,
)
