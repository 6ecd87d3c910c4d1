/*
 * Awaits a started request for picking type records and converts each one into a StockPickingType,
 * with the conversion inside tryOf so the result stays a Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import kotlinx.coroutines.Deferred

suspend fun loadStockPickingTypes(
    stockPickingTypes: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPickingType>> =
    stockPickingTypes.await().flatMapValues {
        tryOf {
            it.map { StockPickingType(it) }
        }
    }
