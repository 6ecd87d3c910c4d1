/*
 * Awaits deferred ERP records and builds one StockPickingWave from the first record, ignoring any
 * others.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import kotlinx.coroutines.Deferred

internal suspend fun  Deferred<Try<List<ErpRecord>>>.mapToWaveById() : Try<StockPickingWave> {
  return when (val t = await()) {
    is Try.Success -> try {
      // On an empty list first() throws NoSuchElementException, which the catch below turns into
      // an error.
      Try.Success(StockPickingWave(t.value.first()))
    } catch (e : Throwable) {
      Try.Error(e)
    }
    is Try.Error -> t
  }
}
