/*
 * Suspends until the deferred create-wave id completes, returning its Try unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

internal suspend fun awaitCreateWave(
    resultAsync: Deferred<Try<ErpId>>,
): Try<ErpId> = resultAsync.await()
