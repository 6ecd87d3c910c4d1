/*
 * Awaits deferred ERP records and maps each to a StockPickingType, returning an upstream error
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import kotlinx.coroutines.Deferred

internal suspend fun Deferred<Try<List<ErpRecord>>>.mapToStockPickingTypes(): Try<List<StockPickingType>> =
  when (val t = await()) {
    is Try.Success -> try {
      val list = t.value.map { StockPickingType(it) }
      Try.Success(list)
    } catch (e: Throwable) {
      Try.Error(e)
    }
    is Try.Error -> t
  }
