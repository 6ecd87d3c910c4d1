/*
 * Display options for inventory line rows; equality lets setSettings skip unchanged values.
 */
package com.bririzo.merp.ui.warehouse.adapters

data class InventoryLineAdapterSettings(val isBlindInventory: Boolean)
