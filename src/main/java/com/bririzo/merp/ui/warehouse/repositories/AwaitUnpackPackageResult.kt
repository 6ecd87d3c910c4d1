/*
 * Suspends until an unpack-package job finishes and returns its boolean Try result.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

internal suspend fun awaitUnpackPackageResult(resultAsync: Deferred<Try<Boolean>>): Try<Boolean> {
    return resultAsync.await()
}
