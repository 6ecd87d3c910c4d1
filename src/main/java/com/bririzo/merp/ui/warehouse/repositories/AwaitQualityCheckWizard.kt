/*
 * Awaits the deferred onchange result and maps it through fmap into a Try holding a
 * QualityCheckWizard built from the result's value.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.ui.warehouse.model.QualityCheckWizard
import kotlinx.coroutines.Deferred

internal suspend fun awaitQualityCheckWizard(resultAsync: Deferred<Try<ErpOnChangeResult>>): Try<QualityCheckWizard> {
  return resultAsync.await().fmap {
    return@fmap Try.from(QualityCheckWizard(it.value))
  }
}
