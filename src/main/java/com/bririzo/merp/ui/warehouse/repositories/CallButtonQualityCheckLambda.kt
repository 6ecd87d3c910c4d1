/*
 * Suspends until the deferred quality-check button call completes, then hands back its Try result
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try

import kotlinx.coroutines.Deferred

internal suspend fun callButtonQualityCheck(resultAsync: Deferred<Try<BaseAction>>): Try<BaseAction> {
    return resultAsync.await()
}
