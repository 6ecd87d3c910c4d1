/*
 * Suspends until the deferred name lookup completes and returns its Try result untouched.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun awaitDefaultSerialName(resultAsync: Deferred<Try<String>>): Try<String> {
    return resultAsync.await()
}
