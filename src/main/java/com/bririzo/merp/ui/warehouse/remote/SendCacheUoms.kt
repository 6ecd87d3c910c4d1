/*
 * Queues a CacheUoms put action for one transfer on CacheService's cache actor, passing the loader
 * lambda itself rather than its result.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.CoroutineScope

/**
 * The lambda is handed over unrun, so no unit-of-measure loading happens here.
 */
internal suspend fun CoroutineScope.sendCacheUoms(
    transferId: ErpId,
    transferUomsAsync: suspend CoroutineScope.() -> Try<List<UnitOfMeasure>>,
) = CacheService.cacheActor.send(CacheService.CacheAction.PutInCacheAction.CacheUoms(transferId, transferUomsAsync))
