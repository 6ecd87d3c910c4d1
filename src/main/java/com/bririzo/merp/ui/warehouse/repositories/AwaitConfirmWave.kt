/*
 * Suspends until the deferred confirm-wave action completes, returning its Try unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun awaitConfirmWave(
    resultAsync: Deferred<Try<BaseAction>>,
): Try<BaseAction> = resultAsync.await()
