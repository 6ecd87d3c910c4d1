/*
 * Waits for a pending wave validation and hands back its result, success or error, unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try

import kotlinx.coroutines.Deferred

internal class ValidateWaveTask(
    private val resultAsync: Deferred<Try<BaseAction>>
) {
    suspend fun run(): Try<BaseAction> = resultAsync.await()
}
