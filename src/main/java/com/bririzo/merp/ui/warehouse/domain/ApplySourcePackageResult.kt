package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * Result of applying a scanned source package.
 */
sealed interface ApplySourcePackageResult {
    /**
     * The updated source package that should replace the previous `sourcePackage` state.
     */
    val sourcePackage: StockQuantPackage

    /**
     * Result that only updates the source package.
     */
    @JvmInline
    value class UpdateSourcePackage(
        override val sourcePackage: StockQuantPackage
    ) : ApplySourcePackageResult

    /**
     * Result for cases where a matching package level was found for the scanned source package.
     */
    data class SetPackageLevel(
        val packageLevel: StockPackageLevel,
        override val sourcePackage: StockQuantPackage,
        val sourceLocation: ErpRecord,
        val destinationLocation: ErpRecord?,
        val stockPicking: StockPicking?
    ) : ApplySourcePackageResult

    /**
     * Result for cases that should be processed as a single pack operation.
     *
     * Carries the [packOperation], the [sourcePackage] and the [product] to apply.
     */
    data class ProcessPackOperation(
        val packOperation: PackOperation,
        override val sourcePackage: StockQuantPackage,
        val product: ProductVariant
    ) : ApplySourcePackageResult
}
