package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

/**
 * 1. Await for the records.
 * 2. Map the result to a list of ProductVariants.
 * 3. Return the success or an error.
 */
internal suspend fun CachedWarehouseTransferRepositoryImpl.loadProducts(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<ProductVariant>> {
    return recordsAsync
        .await()
        .handleSuccess { records ->
            catching {
                // Unlike getUomsByDomain, this writes nothing to CacheService. The mapped list is
                // only returned.
                records.map { ProductVariant(it) }
            }
        }
}
