/*
 * Awaits the deferred query, converts all records to StockPicking, then returns the responsible
 * user of the first one.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

/**
 * An empty list throws at first() in the second Try block.
 */
suspend fun getPickingUser(responsible: Deferred<Try<List<ErpRecord>>>): Try<ErpIdPair> = responsible
    .await()
    .flatMap { Try { it.map { StockPicking(it) } } }
    .flatMap { Try { it.first().responsibleUser } }
