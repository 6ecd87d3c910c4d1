/*
 * Handles a put-product-variants action by running its fetch and storing the variants for the
 * transfer when a result comes back. It removes the action from the pending put map, then
 * completes every queued product request for that transfer and takes those requests off the queue.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.remote.CacheService.CacheAction

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun CoroutineScope.handleCacheProductVariants(
    cacheAction: CacheAction,
    putInCacheMap: ConcurrentHashMap<CacheAction.PutInCacheAction, Job>,
    getFromCacheList: ConcurrentLinkedQueue<CacheAction.GetFromCacheAction>
) {
    val products = (cacheAction as CacheAction.PutInCacheAction.CacheProductVariants)
        .productsAsync
        .invoke(this)
        .getOrNull()

    if (products != null) {
        CacheService.cacheProducts(
            transferId = cacheAction.transferId,
            products = products
        )
    }
    putInCacheMap.remove(cacheAction)

    // Unlike lot requests, any product request for the same transfer is served here, with no check
    // on individual ids.
    val completableGetFromCacheActions = getFromCacheList
        .filter { it.transferId == cacheAction.transferId }
        .filterIsInstance<CacheAction.GetFromCacheAction.GetCachedProducts>()
    // When products is null, the waiters are completed with null.
    completableGetFromCacheActions.forEach { getFromCacheAction ->
        getFromCacheAction.productsCompletable.complete(products)
    }

    getFromCacheList.removeAll(completableGetFromCacheActions.toSet())
}
