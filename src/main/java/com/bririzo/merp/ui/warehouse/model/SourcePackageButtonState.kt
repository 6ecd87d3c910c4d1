/*
 * Holds everything the source-package button depends on: nullable operation, package, container,
 * level and location records, plus confirmation and permission flags.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class SourcePackageButtonState(
    val packOperation: PackOperation?,
    val sourcePackage: StockQuantPackage?,
    val sourceContainer: StockQuantPackage?,
    val packageLevel: StockPackageLevel?,
    val sourceLocation: ErpRecord?,
    val srcPackageWasConfirmed: Boolean,
    val srcContainerWasConfirmed: Boolean,
    val isAllowCreatePackage: Boolean,
    val isPackageEnable: Boolean,
)
