/*
 * Awaits a pack-operation update started elsewhere and returns its Try<Boolean> as is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend inline fun CachedWarehouseTransferRepositoryImpl.updatePackOperation(
    resultAsync:Deferred<Try<Boolean>>
): Try<Boolean> {
    return resultAsync.await()
}
