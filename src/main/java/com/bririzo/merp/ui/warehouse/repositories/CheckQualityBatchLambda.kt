/*
 * Suspends on the deferred batch quality check and returns whatever Try it completes with,
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try

import kotlinx.coroutines.Deferred

internal suspend fun checkQualityBatch(resultAsync: Deferred<Try<BaseAction>>): Try<BaseAction> {
    return resultAsync.await()
}
