/*
 * Awaits a started request for package level records and builds a StockPackageLevel from each one
 * through its constructor reference, inside tryOf.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import kotlinx.coroutines.Deferred

suspend fun loadStockPackageLevels(
    packageLevels: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPackageLevel>> =
    packageLevels.await().flatMapValues {
        tryOf { it.map(::StockPackageLevel) }
    }
