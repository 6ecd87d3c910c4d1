/*
 * Waits for an already started product load and keeps only the variants whose id is in productIds.
 * An error result is passed through as it is.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * await() runs outside the try, so cancellation or failure while waiting propagates instead of
 * becoming Try.Error.
 */
internal suspend fun CoroutineScope.transferProductsAsync(
    products: Deferred<Try<List<ProductVariant>>>,
    productIds: Iterable<ErpId>
): Try<List<ProductVariant>> =
    when (val t = products.await()) {
        is Try.Success -> try {
            // Iterable.contains scans productIds for each variant, so with ids 1, 2, 3 and
            // productIds [2] the result is [2].
            Try.Success(t.value.filter { it.id in productIds })
        } catch (e: Throwable) {
            Try.Error(e)
        }
        is Try.Error -> t
    }
