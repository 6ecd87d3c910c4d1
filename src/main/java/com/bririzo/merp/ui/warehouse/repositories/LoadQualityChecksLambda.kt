/*
 * Awaits the records and wraps each one in a QualityCheck, keeping their order, inside the Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.map
import com.bririzo.merp.ui.warehouse.model.QualityCheck

import kotlinx.coroutines.Deferred

internal suspend fun loadQualityChecks(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<QualityCheck>> {
    return recordsAsync.await()
            .map { checks -> checks.map { QualityCheck(it) } }
}
