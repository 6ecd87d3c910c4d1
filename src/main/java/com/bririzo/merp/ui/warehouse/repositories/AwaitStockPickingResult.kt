/*
 * Suspends until the deferred Try<Boolean> completes, then returns it unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

/**
 * If the deferred failed or was cancelled, await rethrows instead of returning.
 */
internal suspend fun awaitStockPickingResult(
    resultAsync: Deferred<Try<Boolean>>,
): Try<Boolean> = resultAsync.await()
