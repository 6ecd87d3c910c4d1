/*
 * Suspends until the lot-creation deferred completes and returns its Try as is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

private suspend fun createLotResult(resultAsync: Deferred<Try<ErpId>>) =
    resultAsync.await()
