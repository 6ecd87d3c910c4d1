/*
 * Awaits the deferred stock-picking quality check and passes its Try result straight through to
 * the caller.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try

import kotlinx.coroutines.Deferred

internal suspend fun checkQualityStockPicking(resultAsync: Deferred<Try<BaseAction>>): Try<BaseAction> {
    return resultAsync.await()
}
