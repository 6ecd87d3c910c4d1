/*
 * Awaits a deferred record query and builds a ProductPackaging from its first record; a failed
 * query result is returned unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import kotlinx.coroutines.Deferred

internal suspend fun CachedWarehouseTransferRepositoryImpl.cachedWarehouseTransferRepositoryImplGetProductPackaging(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<ProductPackaging> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> Try.wrap {
            // Records after the first are ignored, and an empty list makes first() throw inside
            // Try.wrap.
            ProductPackaging(result.value.first())
        }

        is Try.Error -> result
    }
}
