/*
 * Suspends until an unreserve job completes and hands back its Try-wrapped BaseAction result
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun awaitUnreserveResult(resultAsync: Deferred<Try<BaseAction>>): Try<BaseAction>{
    return resultAsync.await()
}
