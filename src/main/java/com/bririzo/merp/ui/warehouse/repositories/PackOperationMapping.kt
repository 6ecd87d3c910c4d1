/*
 * Awaits deferred ERP records and converts each to a PackOperation, passing any upstream error
 * through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

internal suspend fun Deferred<Try<List<ErpRecord>>>.mapToPackOperations(): Try<List<PackOperation>> =
  when (val t = await()) {
    is Try.Success -> try {
      val list = t.value.map { PackOperation(it) }
      Try.Success(list)
    } catch (e: Throwable) {
      Try.Error(e)
    }
    is Try.Error -> t
  }
