/*
 * Sends a GetCachedProducts request for one transfer to CacheService's cache actor. The caller
 * keeps the deferred it passes in and awaits it.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * completableProducts is typed to carry null as well as a product list.
 */
internal suspend fun CoroutineScope.sendGetCachedProducts(
    transferId: ErpId,
    completableProducts: CompletableDeferred<List<ProductVariant>?>,
) = CacheService.cacheActor.send(CacheService.CacheAction.GetFromCacheAction.GetCachedProducts(transferId, completableProducts))
