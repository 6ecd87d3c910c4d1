/*
 * Holds two on/off switches, owner and package, for a multi-product list adapter.
 */
package com.bririzo.merp.ui.warehouse.model

data class MultiProductAdapterSettings(
    val isOwnerEnabled: Boolean,
    val isPackageEnabled: Boolean,
)
