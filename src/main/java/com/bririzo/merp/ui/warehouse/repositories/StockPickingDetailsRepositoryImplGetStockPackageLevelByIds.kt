/*
 * Awaits deferred ERP records and builds one StockPackageLevel per record, in the same order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import kotlinx.coroutines.Deferred

suspend fun getStockPackageLevelByIds(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPackageLevel>> =
    recordsAsync
        .await()
        .flatMap { Try { it.map { record -> StockPackageLevel(record) } } }
