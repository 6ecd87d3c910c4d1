/*
 * Awaits a deferred ERP response and maps it to the picking id supplied by the caller.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

suspend fun callPickingAction(
    result: Deferred<Try<ErpBaseResponse>>,
    pickingId: ErpId
): Try<ErpId> =
    result
        .await()
        .flatMap { Try { pickingId } }
