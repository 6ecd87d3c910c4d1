/*
 * Suspends until the deferred assign-wave result completes, then returns its Try unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import kotlinx.coroutines.Deferred

internal suspend fun awaitAssignWave(
    resultAsync: Deferred<Try<ErpBaseResponse>>,
): Try<ErpBaseResponse> = resultAsync.await()
