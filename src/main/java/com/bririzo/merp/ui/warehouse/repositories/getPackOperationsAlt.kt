/*
 * Awaits the deferred record query and maps each record one-to-one to a PackOperation inside a
 * Try, preserving the list's order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

suspend fun getPackOperationsAlt(packOperations: Deferred<Try<List<ErpRecord>>>): Try<List<PackOperation>> = packOperations
    .await()
    .flatMap { Try { it.map { record -> PackOperation(record) } } }
