/*
 * Queues the caching of a transfer's product variants by sending a CacheProductVariants action to
 * CacheService.cacheActor. The fetch lambda is handed over without being run.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.remote.CacheService.CacheAction

import kotlinx.coroutines.CoroutineScope

internal suspend fun sendCacheProductVariants(
    transferId: ErpId,
    transferProductsAsync: suspend CoroutineScope.() -> Try<List<ProductVariant>>
) {
    CacheService.cacheActor.send(
        element = CacheAction.PutInCacheAction.CacheProductVariants(
            transferId = transferId,
            productsAsync = transferProductsAsync
        )
    )
}
