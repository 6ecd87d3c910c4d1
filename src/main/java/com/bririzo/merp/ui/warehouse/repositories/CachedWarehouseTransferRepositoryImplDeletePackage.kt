/*
 * Waits for the package deletion and returns its boolean Try as is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

private suspend fun deletePackageResult(resultAsync: Deferred<Try<Boolean>>) =
    resultAsync.await()
