/*
 * Suspends until the deferred ERP record list completes, then returns that Try as is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.Deferred

suspend fun getOngoingRecords(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<ErpRecord>> = recordsAsync.await()
