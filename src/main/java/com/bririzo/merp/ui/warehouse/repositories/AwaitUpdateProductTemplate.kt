/*
 * Awaits the product template update and returns its Try<Boolean> unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

suspend fun awaitUpdateProductTemplate(resultAsync: Deferred<Try<Boolean>>): Try<Boolean> {
    return resultAsync.await()
}
