package com.bririzo.merp.ui.warehouse.remote.cache

import com.bririzo.merp.remote.dto.response.model.ErpId
import java.util.concurrent.ConcurrentHashMap

object BatchCacheService {
    private val cacheDataMap: ConcurrentHashMap<ErpId, BatchCacheData> = ConcurrentHashMap()

    /**
     * Places BatchCacheData into cache with specific waveId
     */
    @JvmStatic
    fun putInCache(waveId: ErpId, batchCacheData: BatchCacheData) {
        // Replaces any entry already stored for this wave.
        cacheDataMap[waveId] = batchCacheData
    }

    /**
     * Gets a BatchCacheData associated with the specific waveId
     */
    @JvmStatic
    fun getFromCache(waveId: ErpId): BatchCacheData? {
        return cacheDataMap[waveId]
    }

    /**
     * Removes BatchCacheData from cache according to the specific waveId
     */
    @JvmStatic
    fun removeFromCache(waveId: ErpId) {
        cacheDataMap.remove(waveId)
    }

    /**
     * Updates BatchCacheData in cache with specific waveId
     */
    @JvmStatic
    fun updateCache(waveId: ErpId, action: (BatchCacheData) -> BatchCacheData) {
        // Runs atomically for this key and does nothing if no entry exists. The action should not
        // touch cacheDataMap itself, because ConcurrentHashMap does not allow that during a
        // compute.
        cacheDataMap.computeIfPresent(waveId) { _, old -> action(old) }
    }

    @JvmStatic
    fun clearCache() {
        cacheDataMap.clear()
    }
}
