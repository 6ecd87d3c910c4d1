/*
 * Loads the stock package levels of the given pickings through the use case's repository,
 * returning them wrapped in a Try.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

internal class PackageLevelsAsyncLoader(
    private val useCase: GetPickingWaveOperationItemsUseCase,
    private val pickingIds: List<ErpId>
) {
    /**
     * Filters with an "in" domain on picking_id, so only levels of the listed pickings match.
     */
    suspend operator fun invoke(): Try<List<StockPackageLevel>> =
        useCase.packOperationsRepository.loadStockPackageLevels(
            OEDomain.`in`("picking_id", pickingIds)
        )
}
