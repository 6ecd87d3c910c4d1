/*
 * Awaits deferred ERP records and wraps only the first one as a StockPickingWave, dropping any
 * later records.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import kotlinx.coroutines.Deferred

internal suspend fun  Deferred<Try<List<ErpRecord>>>.mapToWave() : Try<StockPickingWave> {
  return when (val t = await()) {
    is Try.Success -> try {
      // An empty result makes first() throw, and the catch returns that as an error.
      Try.Success(StockPickingWave(t.value.first()))
    } catch (e : Throwable) {
      Try.Error(e)
    }
    is Try.Error -> t
  }
}
