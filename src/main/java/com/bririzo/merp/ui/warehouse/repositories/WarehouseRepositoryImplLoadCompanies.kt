/*
 * Awaits a deferred record fetch, maps each record to a Company and, on success, stores that list
 * in WarehouseOperationsCache before returning it; an error passes through without touching the
 * cache.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.ui.warehouse.remote.WarehouseOperationsCache
import kotlinx.coroutines.Deferred

internal suspend fun companiesFromRecords(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<Company>> =
  when (val result = recordsAsync.await()) {
    is Try.Success -> Try { result.value.map { Company(it) } }
      .alsoCacheCompanies()
    is Try.Error -> result
  }

/**
 * also returns the receiver unchanged, so caching is only a side effect.
 */
private fun Try<List<Company>>.alsoCacheCompanies(): Try<List<Company>> =
  also { if (it is Try.Success) WarehouseOperationsCache.cacheCompanies(it.value) }
