/*
 * Awaits deferred ERP records and maps each to a Warehouse, returning an upstream error as is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Warehouse
import kotlinx.coroutines.Deferred

internal suspend fun Deferred<Try<List<ErpRecord>>>.mapToWarehouses(): Try<List<Warehouse>> =
  when (val t = await()) {
    is Try.Success -> try {
      Try.Success(t.value.map { Warehouse(it) })
    } catch (e: Throwable) {
      Try.Error(e)
    }
    is Try.Error -> t
  }
