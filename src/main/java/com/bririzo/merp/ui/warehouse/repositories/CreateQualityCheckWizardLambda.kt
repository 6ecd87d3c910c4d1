/*
 * Awaits the deferred wizard creation call and returns its Try of ErpId exactly as completed.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId

import kotlinx.coroutines.Deferred

internal suspend fun createQualityCheckWizard(resultAsync: Deferred<Try<ErpId>>): Try<ErpId> {
    return resultAsync.await()
}
