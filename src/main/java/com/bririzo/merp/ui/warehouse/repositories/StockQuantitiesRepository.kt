/*
 * Contract for loading stock quantities as StockQuantity objects and for resetting their counted
 * quantity to zero.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockQuantity

interface StockQuantitiesRepository {
    /**
     * Calls through the implementation keep these defaults, because Kotlin overrides inherit
     * default arguments and cannot redeclare them.
     */
    suspend fun getStockQuantities(
        domain: List<Any?>,
        fields: Set<String> = StockQuantity.fields(StockQuantity.getFields()),
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted()
    ): Try<List<StockQuantity>>

    suspend fun setCountedQuantityToZero(quantIds: Collection<ErpId>): Try<Boolean>
}
