/*
 * Asks CacheService's cache actor for the cached lots of one transfer, limited to the given lot
 * IDs. No value comes back from this call.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * The caller keeps completableLots and awaits it for the answer, a list or null.
 */
internal suspend fun CoroutineScope.sendGetCachedLots(
    transferId: ErpId,
    lotIds: List<ErpId>,
    completableLots: CompletableDeferred<List<StockProductionLot>?>,
) = CacheService.cacheActor.send(CacheService.CacheAction.GetFromCacheAction.GetCachedLots(transferId, lotIds, completableLots))
