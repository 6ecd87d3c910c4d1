/*
 * Awaits deferred ERP records and maps each to a StockPicking, returning an upstream error
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

internal suspend fun Deferred<Try<List<ErpRecord>>>.mapToPickings(): Try<List<StockPicking>> =
  when (val t = await()) {
    is Try.Success -> try {
      Try.Success(t.value.map { StockPicking(it) })
    } catch (e: Throwable) {
      Try.Error(e)
    }
    is Try.Error -> t
  }
