/*
 * Awaits the deferred record query and converts every returned record into a PackOperation,
 * keeping list order, within the flatMap chain.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

suspend fun getPackOperations(packOperations: Deferred<Try<List<ErpRecord>>>): Try<List<PackOperation>> = packOperations
    .await()
    .flatMap { Try { it.map { record -> PackOperation(record) } } }
