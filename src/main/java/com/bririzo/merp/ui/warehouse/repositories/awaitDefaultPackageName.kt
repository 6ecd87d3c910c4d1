/*
 * Awaits a deferred map result and takes its "name" entry as a string, returning an error result
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun awaitDefaultPackageName(resultAsync: Deferred<Try<Map<String, Any>>>): Try<String> {
    return when(val result = resultAsync.await()) {
        is Try.Error -> result
        is Try.Success -> result.mapCatching {
            // A missing or non-string value makes this cast throw inside mapCatching.
            it["name"] as String
        }
    }
}
