/*
 * Bundles every input for the destination package button into one immutable data class with no
 * behaviour. Changes come from copy() or a new instance.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class DestinationPackageButtonState(
    val destinationPackage: StockQuantPackage?,
    val packOperation: PackOperation?,
    val productData: ErpRecord?,
    val sourceLocation: ErpRecord?,
    val destPackageWasConfirmed: Boolean,
    val isAllowCreatePackage: Boolean,
    val isConfirmDestinationPackage: Boolean,
    val isPackageEnable: Boolean,
    val isAddNewItem: Boolean,
    val srcLocationWasConfirmed: Boolean,
    val destinationContainer: StockQuantPackage?,
)
