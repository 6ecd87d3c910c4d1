/*
 * Suspends until the deferred stock-picking update completes, returning its Try<Boolean>
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

suspend fun Deferred<Try<Boolean>>.awaitUpdateStockPicking() = await()
