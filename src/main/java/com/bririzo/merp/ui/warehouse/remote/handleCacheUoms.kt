/*
 * Handles a put-UOMs action by running its fetch and caching the units of measure for the transfer
 * when a result comes back. It then clears the action from the pending put map and completes all
 * queued UOM requests for the same transfer before removing them from the queue.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.remote.CacheService.CacheAction

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun CoroutineScope.handleCacheUoms(
    cacheAction: CacheAction,
    putInCacheMap: ConcurrentHashMap<CacheAction.PutInCacheAction, Job>,
    getFromCacheList: ConcurrentLinkedQueue<CacheAction.GetFromCacheAction>
) {
    // The cast throws ClassCastException if any other action type is passed in.
    val uoms = (cacheAction as CacheAction.PutInCacheAction.CacheUoms)
        .uomsAsync
        .invoke(this)
        .getOrNull()

    if (uoms != null) {
        CacheService.cacheUoms(
            transferId = cacheAction.transferId,
            uoms = uoms
        )
    }
    putInCacheMap.remove(cacheAction)

    val completableGetFromCacheActions = getFromCacheList
        .filter { it.transferId == cacheAction.transferId }
        .filterIsInstance<CacheAction.GetFromCacheAction.GetCachedUoms>()
    // When uoms is null, the waiters are completed with null.
    completableGetFromCacheActions.forEach { getFromCacheAction ->
        getFromCacheAction.uomsCompletable.complete(uoms)
    }

    getFromCacheList.removeAll(completableGetFromCacheActions.toSet())
}
