/*
 * Waits for an action result and narrows it to a WindowAction; a success holding any other action
 * type becomes an empty Try.Error, while errors are passed through.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun callActionViewPickingResult(
    resultAsync: Deferred<Try<BaseAction>>
): Try<WindowAction> = when (val result = resultAsync.await()) {
    is Try.Success -> (result.value as? WindowAction)
        ?.let { Try.Success(it) }
        ?: Try.Error()
    is Try.Error -> result
}
