/*
 * Handles a put-lots action by running its lot fetch and storing the lots for the transfer when a
 * result comes back. It then drops the action from the pending put map and completes the queued
 * lot requests it can serve.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.remote.CacheService.CacheAction
import com.bririzo.merp.util.ValueHelper

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun CoroutineScope.handleCacheLots(
    cacheAction: CacheAction,
    putInCacheMap: ConcurrentHashMap<CacheAction.PutInCacheAction, Job>,
    getFromCacheList: ConcurrentLinkedQueue<CacheAction.GetFromCacheAction>
) {
    // The cast throws ClassCastException if any other action type is passed in.
    val lots = (cacheAction as CacheAction.PutInCacheAction.CacheLots)
        .lotsAsync
        .invoke(this)
        .getOrNull()

    if (lots != null) {
        CacheService.cacheLots(
            transferId = cacheAction.transferId,
            lots = lots
        )
    }
    // The action is removed even when no lots came back, so it no longer counts as pending.
    putInCacheMap.remove(cacheAction)

    // For example, a request for lots 3 and 7 is served by an action caching 3, 7 and 9, while a
    // request for 3 and 8 stays queued.
    val completableGetFromCacheActions = getFromCacheList
        .filterIsInstance<CacheAction.GetFromCacheAction.GetCachedLots>()
        .filter { it.transferId == cacheAction.transferId }
        // A request is served only when every lot it asks for is among the cached lots
        .filter { getCachedLots ->
            getCachedLots.lotIds.all { lotId -> cacheAction.lotIds.any { ValueHelper.eq(it, lotId) } }
        }
    // When lots is null, the waiters are completed with null.
    completableGetFromCacheActions.forEach { getFromCacheAction ->
        getFromCacheAction.lotsCompletable.complete(lots)
    }

    // Only the completed requests leave the queue, and the others wait for a later put.
    getFromCacheList.removeAll(completableGetFromCacheActions.toSet())
}
