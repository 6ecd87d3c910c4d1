package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * Result for applying destination package.
 *
 * @param destinationPackage Destination package.
 */
sealed class ApplyDestinationPackageResult(val destinationPackage: StockQuantPackage) {

    /**
     * Update destination package.
     */
    class UpdateDestinationPackage(destinationPackage: StockQuantPackage) : ApplyDestinationPackageResult(destinationPackage)

    /**
     * Confirm and update destination package.
     */
    class ConfirmAndUpdateDestinationPackage(destinationPackage: StockQuantPackage) : ApplyDestinationPackageResult(destinationPackage)
}
