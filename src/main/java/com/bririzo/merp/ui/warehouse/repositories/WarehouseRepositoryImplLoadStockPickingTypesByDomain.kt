/*
 * Awaits a deferred record fetch and maps each record to a StockPickingType, returning an error
 * from the fetch unchanged; nothing is cached here.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import kotlinx.coroutines.Deferred

internal suspend fun stockPickingTypesByDomainFromRecords(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockPickingType>> =
  when (val result = recordsAsync.await()) {
    is Try.Success -> Try { result.value.map { StockPickingType(it) } }
    is Try.Error -> result
  }
