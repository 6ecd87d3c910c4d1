/*
 * Holds one warehouse move's scanned locations, packages, product, units and quantities, and
 * decides from them whether confirming is allowed. confirmEnabled ANDs the checks together; the
 * caller supplies the lot result as isDoneLot.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.viewmodels.ConfirmState

data class ConfirmButtonState(
    val sourceLocation: ErpRecord?,
    val destinationLocation: ErpRecord?,
    val productData: ErpRecord?,
    val packageLevel: StockPackageLevel?,
    val sourcePackage: StockQuantPackage?,
    val sourceContainer: StockQuantPackage?,
    val destinationPackage: StockQuantPackage?,
    val currentUom: UnitOfMeasure?,
    val packOperationUom: UnitOfMeasure?,
    val confirmState: ConfirmState,
    val availableQty: Float,
    val currentQty: Float,
    val isLotTracking: Boolean,
    val isEnableOverFlow: Boolean,
    val isAddNewItem: Boolean,
    val useReusablePackages: Boolean,
    val isNeedScanBox: Boolean,
    val isGroupLine: Boolean
) {

    // Confirm is allowed only when every required location, package and quantity has been provided and confirmed.
    fun confirmEnabled(isDoneLot: Boolean): Boolean {
        // With overflow enabled, any positive quantity passes even above availableQty (current 12,
        // available 10 passes), as does having a package level.
        val isQtyPositive = if (isEnableOverFlow && (currentQty > 0 || packageLevel != null)) {
            true
        } else if (currentQty > 0 && currentQty <= availableQty || packageLevel != null) {
            true
        } else {
            // An add-new-item line falls through here, but its own clause below still requires
            // currentQty > 0 and both locations confirmed.
            isAddNewItem
        }
        // The trailing if-expression is the last operand of this && chain. Needing a box scan is
        // satisfied only by a reusable destination package.
        return sourceLocation != null &&
            (packageLevel == null || confirmState.srcLocationWasConfirmed) &&
            (destinationLocation != null || useReusablePackages && destinationPackage != null)
            && (!isLotTracking || isDoneLot) &&
            (productData != null || packageLevel != null) &&
            isQtyPositive &&
            (!isAddNewItem || (
                productData != null &&
                    confirmState.srcLocationWasConfirmed &&
                    confirmState.destLocationWasConfirmed &&
                    currentQty > 0
                )
            ) &&
            (sourcePackage == null || confirmState.srcPackageWasConfirmed) &&
            (sourceContainer == null || confirmState.srcContainerWasConfirmed) &&
            (useReusablePackages && destinationPackage != null || !isNeedScanBox) &&
            if (isGroupLine) {
                // Grouped lines need exact float equality, so 5.0 of 5.0 passes and 4.9 of 5.0
                // fails.
                currentQty > 0 && currentQty == availableQty
            } else {
                true
            }
    }
}
