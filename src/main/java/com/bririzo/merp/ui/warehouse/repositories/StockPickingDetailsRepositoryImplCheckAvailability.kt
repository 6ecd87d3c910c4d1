/*
 * Suspends until the deferred action result completes and returns that Try unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

suspend fun checkAvailability(
    resultAsync: Deferred<Try<BaseAction>>
): Try<BaseAction> =
    resultAsync.await()
