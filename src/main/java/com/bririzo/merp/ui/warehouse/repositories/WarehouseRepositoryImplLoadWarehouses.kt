/*
 * Awaits a deferred record fetch, maps each record to a Warehouse, caches that fresh list in
 * WarehouseOperationsCache, then appends the caller's cached warehouses; an error skips both the
 * caching and the appending.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.remote.WarehouseOperationsCache
import kotlinx.coroutines.Deferred

/**
 * Example: two fetched warehouses and one cached warehouse give a three-item list, with the
 * fetched ones first.
 */
internal suspend fun warehousesFromRecords(recordsAsync: Deferred<Try<List<ErpRecord>>>, cachedWarehouses: List<Warehouse>): Try<List<Warehouse>>
  = when (val result = recordsAsync.await()) {
    is Try.Success -> Try { result.value.map { Warehouse(it) } }
      .alsoCacheWarehouses()
    is Try.Error -> result
}.plusCachedWarehouses(cachedWarehouses)

private fun Try<List<Warehouse>>.alsoCacheWarehouses(): Try<List<Warehouse>> =
  also { if (it is Try.Success) WarehouseOperationsCache.cacheWarehouses(it.value) }

// Only the freshly loaded warehouses are cached; the already cached ones are appended afterwards.
private fun Try<List<Warehouse>>.plusCachedWarehouses(cachedWarehouses: List<Warehouse>): Try<List<Warehouse>> {
  // An Error is returned as is, without the cached warehouses.
  return if (this is Try.Success) Try { value + cachedWarehouses }
  else this
}
