/*
 * Suspends until the deferred picking validation finishes and returns its BaseAction result
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun awaitValidatePicking(
    resultAsync: Deferred<Try<BaseAction>>
): Try<BaseAction> {
    return resultAsync.await()
}
