/*
 * Awaits a rereserve request the caller already started and returns the caller's picking id in
 * place of the resulting action.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

internal suspend inline fun CachedWarehouseTransferRepositoryImpl.rereservePick(
    resultAsync: Deferred<Try<BaseAction>>,
    pickingId: ErpId,
): Try<ErpId> {
    // The BaseAction value is ignored, so the caller gets back the same pickingId it passed in.
    return resultAsync.await().map {
        pickingId
    }
}
