/*
 * Suspends until the given deferred request completes, then returns its Try result unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import kotlinx.coroutines.Deferred

suspend fun getCarrierPackageTypes(resultAsync: Deferred<Try<List<ErpIdPair>>>): Try<List<ErpIdPair>> {
    return resultAsync.await()
}
