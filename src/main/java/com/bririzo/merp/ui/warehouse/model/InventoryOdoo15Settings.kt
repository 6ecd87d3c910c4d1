/*
 * Flags for inventory counting screens: hide quantity, hide apply, and count from zero.
 */
package com.bririzo.merp.ui.warehouse.model

data class InventoryOdoo15Settings(
    val isHideProductQuantity: Boolean,
    val isHideApplyButton: Boolean,
    val isStartCountFromZero: Boolean
)
