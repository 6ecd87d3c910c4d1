/*
 * Awaits the deferred Boolean update result and maps it through fmap to the given quality check
 * id, without using the Boolean value.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

internal suspend fun awaitUpdatedQualityCheckId(
  resultAsync: Deferred<Try<Boolean>>,
  qualityCheckId: ErpId
): Try<ErpId> {
  return resultAsync.await().fmap {
    return@fmap Try.from(qualityCheckId)
  }
}
