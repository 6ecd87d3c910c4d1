/*
 * Requests the cached units of measure for one transfer from CacheService's cache actor. The reply
 * is meant to arrive through the passed deferred.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendGetCachedUoms(
    transferId: ErpId,
    completableUoms: CompletableDeferred<List<UnitOfMeasure>?>,
) = CacheService.cacheActor.send(CacheService.CacheAction.GetFromCacheAction.GetCachedUoms(transferId, completableUoms))
