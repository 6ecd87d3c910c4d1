/*
 * Awaits the stock-move update supplied by the caller and returns that same result.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend inline fun CachedWarehouseTransferRepositoryImpl.updateStockMove(
    resultAsync: Deferred<Try<Boolean>>
): Try<Boolean> {
    return resultAsync.await()
}
