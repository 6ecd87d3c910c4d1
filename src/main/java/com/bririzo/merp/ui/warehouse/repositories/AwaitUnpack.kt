package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

// The returned action is not inspected; a successful call yields the pack id.
suspend fun awaitUnpack(actionAsync: Deferred<Try<BaseAction>>, packId: ErpId): Try<ErpId> {
    // The result carries the caller's packId, never data from the action; fetch failures pass
    // through unchanged.
    return actionAsync.await().flatMap { action -> Try.runCatching { packId } }
}
