/*
 * Awaits the deferred record list and maps it through fmap, turning each ErpRecord into a
 * QualityCheck in the same order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import kotlinx.coroutines.Deferred

internal suspend fun awaitQualityChecks(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<QualityCheck>> {
  return recordsAsync.await().fmap {
    return@fmap Try.from(it.map(::QualityCheck))
  }
}
