/*
 * Awaits the deferred wizard button call and returns its Try result as is, adding no handling.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try

import kotlinx.coroutines.Deferred

internal suspend fun callButtonQualityCheckWizard(resultAsync: Deferred<Try<BaseAction>>): Try<BaseAction> {
    return resultAsync.await()
}
