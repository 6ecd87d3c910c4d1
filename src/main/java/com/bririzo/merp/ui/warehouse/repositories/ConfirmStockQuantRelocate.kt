/*
 * Awaits a deferred confirm result and passes it back, but first, when it succeeds with a
 * non-window action that has an id, runs that action through dataService.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.requests.ActionRequest
import kotlinx.coroutines.Deferred

internal suspend fun InfoRepositoryImpl.confirmStockQuantRelocate(
    resultAsync: Deferred<Try<BaseAction?>>,
): Try<BaseAction?> {
    when (val result = resultAsync.await()) {
        is Try.Error -> return result
        is Try.Success -> {
            val actionData = result.value
            // Window actions are handed back unchanged; any other action with an id is run first
            val baseAction = actionData?.takeIf { it !is WindowAction }
                ?: return Try.Success(actionData)
            val actionId = baseAction.actionId ?: return Try.Success(actionData)

            val actionRequest = ActionRequest(actionId)
            // A non-null value awaited from runAction becomes this function's result; null falls
            // through to returning the original action.
            dataService.runAction(actionRequest).await()?.let { return it }

            return Try.Success(actionData)
        }
    }
}
