/*
 * Builds a QualityCheckWizard from the first awaited record, converted with toMap.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.map
import com.bririzo.merp.ui.warehouse.model.QualityCheckWizard

import kotlinx.coroutines.Deferred

internal suspend fun loadQualityCheckWizard(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<QualityCheckWizard> {
    return recordsAsync.await()
            .map { wizard -> QualityCheckWizard(wizard.first().toMap()) }
}
